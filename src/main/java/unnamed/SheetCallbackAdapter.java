package unnamed;

/**
 * Turns many animator callbacks into one start and one end for the sheet's listener.
 */
public final class SheetCallbackAdapter extends AnimatorUtils {
    public final BottomSheet owner;
    public int openCount;
    public boolean started;

    public SheetCallbackAdapter(BottomSheet owner) {
        this.owner = owner;
        this.started = false;
        this.openCount = 0;
    }

    // Notifies the listener once all animations of the owner have ended.
    @Override
    public final void onEnd() {
        openCount++;
        if (openCount == owner.animations.size()) {
            SheetCallback callback = owner.listener;
            if (callback != null) {
                callback.onEnd();
            }
            // Clearing the counter and both started flags lets the next run report start and end
            // again.
            openCount = 0;
            started = false;
            owner.started = false;
        }
    }

    // Notifies the listener only for the first started animation.
    @Override
    public final void onStart() {
        if (!started) {
            started = true;
            SheetCallback callback = owner.listener;
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
