/*
 * Counts activity pauses and stops down on the shared ProcessLifecycleOwner. Before each activity
 * is created, it registers ProcessPostCallbacks on that activity, and those count starts up after
 * they happen. When the resumed count drops to zero, the owner's pause runnable is posted with a
 * delay. When the started count drops to zero and stop dispatch is enabled, ON_STOP goes to the
 * registry and stopDispatched is set, so the next first start can send ON_START.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

/** Activity lifecycle callbacks that feed activity state changes into the process lifecycle owner. */
public final class ProcessLifecycleCallbacks extends ActivityCallbacks {

    final ProcessLifecycleOwner owner;

    public ProcessLifecycleCallbacks(ProcessLifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The getClass() call throws NullPointerException on a null activity.
        activity.getClass();
        // Below API 29 the owner's report callback is attached to the report fragment found by its
        // tag. If that fragment is missing, getClass() throws.
        if (Build.VERSION.SDK_INT < 29) {
            Fragment fragment =
                    activity.getFragmentManager()
                            .findFragmentByTag(
                                    "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            fragment.getClass();
            ((LifecycleReportFragment) fragment).callback = owner.reportCallback;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getClass();
        var proc = owner;
        --proc.resumedCount;
        // Only the step from one resumed activity to zero schedules the pause; further decrements
        // do nothing.
        if (proc.resumedCount == 0) {
            Handler handler2 = proc.handler;
            handler2.getClass();
            // Pause is dispatched with a delay so quick activity switches don't trigger it
            handler2.postDelayed(proc.delayedPauseRunnable, 700L);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        activity.getClass();
        ActivityCallbackRegistrar.registerActivityLifecycleCallbacks(
                activity, new ProcessPostCallbacks(owner));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activity.getClass();
        var proc = owner;
        --proc.startedCount;
        if (proc.startedCount != 0) {
            return;
        }
        if (!proc.stopDispatchEnabled) {
            return;
        }
        proc.registry.handleEvent(LifecycleEvent.ON_STOP);
        // This flag lets ProcessPostCallbacks send ON_START only after a stop was really
        // dispatched.
        proc.stopDispatched = true;
    }
}
