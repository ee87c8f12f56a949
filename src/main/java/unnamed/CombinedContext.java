package unnamed;

/**
 * Pairs one element with a left key. That key is never itself a CombinedContext.
 */
public final class CombinedContext implements ContextKey {

    public final ContextElement2 element;
    public final ContextKey left;

    public CombinedContext(ContextKey key, ContextElement2 element) {
        this.element = element;
        // Nested keys are unwrapped to their innermost base key
        this.left = key instanceof CombinedContext ? ((CombinedContext) key).left : key;

    }

}
