/*
 * Coroutine context element that is its own key, with a single shared INSTANCE.
 */
package unnamed;

public final class IdentityContextElement implements ContextElement, ContextKey {
    public static final IdentityContextElement INSTANCE = new IdentityContextElement();

    @Override
    public final Object fold(Object obj, FoldOperation foldOperation) {
        // Applies the operation once, to the accumulator and this element.
        return foldOperation.invoke(obj, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return AnimatorUtils.plusContext(this, coroutineContext);
    }

    @Override
    public final ContextElement get(ContextKey contextKey) {
        // Only its own key finds it, and any other key gives null.
        if (CalcTapeUtils.equalObjects(this, contextKey)) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey contextKey) {
        // Removing its own key leaves the empty context, while other keys leave it unchanged.
        return CalcTapeUtils.equalObjects(this, contextKey) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }
}
