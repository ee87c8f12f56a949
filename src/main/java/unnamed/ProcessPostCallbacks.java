/*
 * Counts activity starts up after they happen and passes each post-resume to the owner's
 * dispatchResumed.
 */
package unnamed;

import android.app.Activity;

public final class ProcessPostCallbacks extends ActivityCallbacks {

    final ProcessLifecycleOwner owner;

    public ProcessPostCallbacks(ProcessLifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        activity.getClass();
        owner.dispatchResumed();
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        activity.getClass();
        var proc = owner;
        proc.startedCount++;
        // The first started activity sends ON_START only if a stop was dispatched before, then
        // clears the flag.
        if (proc.startedCount == 1) {
            if (proc.stopDispatched) {
                proc.registry.handleEvent(LifecycleEvent.ON_START);
                proc.stopDispatched = false;
            }
        }
    }
}
