/*
 * Cancels the held continuation with the job's cancellation exception when invoked. The exception
 * is used unless the continuation is already completed and its child job accepts it through
 * childCancelled. apply is a function-style entry point that forwards to invoke and returns
 * VoidResult.INSTANCE.
 */
package unnamed;

import java.util.concurrent.CancellationException;

// Cancels the continuation when its parent job is cancelled
public final class CancelHandler extends JobNodeBase {
    public final CancellableContinuation continuation;

    public CancelHandler(final CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object apply(final Object cause) {
        // invoke ignores this argument and reads the cause from getJob() instead, but the cast
        // still fails for a non-Throwable value.
        invoke((Throwable) cause);
        return VoidResult.INSTANCE;
    }

    @Override
    public final void invoke(final Throwable ignored) {
        CancellationException cause = this.getJob().getCancellationException();
        CancellableContinuation continuation = this.continuation;
        boolean child;
        if (!continuation.isCompleted()) {
            child = false;
        } else {
            // The child job may take over the cancellation
            child = ((ChildJob) continuation.childJob).childCancelled(cause);
        }
        if (!child) {
            continuation.cancel(cause);
            // If cancel did not complete the continuation, its handle is disposed and replaced
            // with HandleState.NONE so the continuation no longer holds the disposed handle.
            if (!continuation.isCompleted()) {
                DisposableHandle handle = continuation.handle;
                if (handle != null) {
                    handle.dispose();
                    continuation.handle = HandleState.NONE;
                }
            }
        }
    }
}
