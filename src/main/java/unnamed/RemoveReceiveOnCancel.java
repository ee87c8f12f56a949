/*
 * Cancellation handler that removes its receive node when invoked with the cancellation cause. The
 * channel argument is accepted but not stored, and invoke always returns the unit instance.
 */
package unnamed;

public final class RemoveReceiveOnCancel implements UnaryFunction, ContextElement2 {
    public final ReceiveNode continuation;

    public final void onCancellation(Throwable cause) {
        continuation.remove();
    }

    public RemoveReceiveOnCancel(ReceiveNode c, AbstractReceiveChannel o) {
        continuation = c;
    }

    @Override
    public String toString() {
        return "RemoveReceiveOnCancel[" + continuation + ']';
    }

    @Override
    public final Object invoke(Object receiver0) {
        onCancellation((Throwable) receiver0);
        return UnitResult.INSTANCE;
    }
}
