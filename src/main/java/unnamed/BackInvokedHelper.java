/*
 * Keeps at most one OnBackInvokedCallback registered, found through a view's dispatcher and
 * wrapping a BackHandler. The callback field is both the registered instance and the flag that
 * blocks a second register until unregister clears it.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public class BackInvokedHelper {

    public OnBackInvokedCallback callback;

    public void register(BackHandler handler, View view, boolean depressed) {
        // Later register calls are ignored while a callback is held, so a new handler or priority
        // needs unregister first.
        if (callback != null) return;

        OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
        if (dispatcher == null) return;

        final int priority;
        // PRIORITY_OVERLAY callbacks are dispatched ahead of PRIORITY_DEFAULT ones.
        if (depressed) priority = OnBackInvokedDispatcher.PRIORITY_OVERLAY;
        else priority = OnBackInvokedDispatcher.PRIORITY_DEFAULT;
        this.callback = createCallback(handler);

        dispatcher.registerOnBackInvokedCallback(priority, this.callback);
    }

    public void unregister(View view) {
        if (callback == null) return;

        OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
        if (dispatcher == null) return;

        dispatcher.unregisterOnBackInvokedCallback(this.callback);
        // Cleared only after a dispatcher accepted the unregister; with no dispatcher the field
        // stays set and register keeps refusing.
        this.callback = null;
    }

    public OnBackInvokedCallback createCallback(BackHandler handler) {
        // A null handler fails here with NullPointerException.
        Objects.requireNonNull(handler);
        return new BackCallbackAdapter(handler, (byte) 1);
    }
}
