/*
 * Registers a back-invoked handler at overlay priority and casts objects to the platform callback
 * type; the cast throws ClassCastException for any other object.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Helpers for the OnBackInvokedDispatcher API.
 */
public abstract class BackCallbackCompat
{
   public static void registerBackCallback(OnBackInvokedDispatcher d, BackInvokedHandler c)
    {
        d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, c);
    }

    public static OnBackInvokedCallback asBackCallback(Object callback)
    {
        return (OnBackInvokedCallback)callback;
    }

}
