/*
 * Cancelling undoes one back-callback registration: it takes the callback out of the dispatcher,
 * drops this object from the callback's registrations, and runs the callback's stored cancel
 * action once.
 */
package unnamed;

/**
 * {@code Cancellable} that unregisters a back callback from its dispatcher.
 */
public final class BackCallbackCancellable implements Cancellable {
    public final androidx.activity.a dispatcher;
    public final LifecycleListener callback;

    public BackCallbackCancellable(androidx.activity.a dispatcher,
                                   LifecycleListener callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        final androidx.activity.a dispatcher = this.dispatcher;
        final LifecycleListener callback = this.callback;
        dispatcher.b.remove(callback);
        if (TextBlock.equalObjects(dispatcher.c, callback)) {
            dispatcher.c = null;
        }
        callback.registrations.remove(this);
        // The action is read, run if present, then nulled, so a repeat cancel runs nothing.
        final CancelAction onCancellable = callback.handle;
        if (onCancellable != null) {
            onCancellable.run();
        }
        callback.handle = null;
    }
}
