/*
 * Forwards configuration changes of one activity to the SidecarCompat extension callback,
 * recomputing that activity's window layout info each time; low-memory events are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import androidx.window.layout.SidecarCompat;

public final class WindowLayoutConfigListener
implements ComponentCallbacks {

    public final SidecarCompat layoutComponent;
    public final Activity activity;

    public WindowLayoutConfigListener(SidecarCompat layoutComponent, Activity activity) {
        this.layoutComponent = layoutComponent;
        this.activity = activity;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        SidecarCompat layout = this.layoutComponent;
        AppStorage callback = layout.extensionCallback;
        // With no callback registered there is nobody to notify, so the change is dropped without
        // computing layout info.
        if (callback == null) {
            return;
        }
        Activity activity = this.activity;
        callback.onWindowLayoutChanged(activity, layout.getWindowLayoutInfo(activity));
    }

    @Override
    public final void onLowMemory() {
    }
}
