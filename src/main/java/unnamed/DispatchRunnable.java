/*
 * Runnable that branches on kind. Kind 0 passes the stored byte to AnimatorUtils.apply. Any other
 * kind treats the object as a SideSheetBehavior and calls z with the View taken from its Reference
 * field r, the byte and false.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class DispatchRunnable implements Runnable {

    public final byte kind;
    public final Object declaringObject;
    public final byte byteValue;

    public DispatchRunnable(Object declaringObject, int intValue, byte kind) {
        this.kind = kind;
        this.declaringObject = declaringObject;
        // The int is narrowed to a byte, so 300 becomes 44.
        this.byteValue = (byte)intValue;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ((AnimatorUtils)this.declaringObject).apply(this.byteValue);
                return;
            default:
                SideSheetBehavior behavior = (SideSheetBehavior)this.declaringObject;
                Reference viewRef = behavior.r;
                View view = null;
                if (viewRef != null) {
                    view = (View)viewRef.get();
                }

                // Nothing runs when the reference is null or no longer holds a view.
                if (view != null) {
                    behavior.z(view, byteValue, false);
                }
        }
    }
}
