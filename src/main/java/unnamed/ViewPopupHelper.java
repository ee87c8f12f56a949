/*
 * Popup-forwarding listener whose behavior depends on kind: 0 for an action menu item view, 1 for
 * an overflow button, and any other value for an activity chooser view. getPopup follows each
 * view's presenter or helper chain to its popup and returns null whenever a link is missing.
 * Forwarding start and stop call into the matching view or presenter, and kinds without special
 * handling fall back to the base listener.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActivityChooserView;

public final class ViewPopupHelper extends PopupForwardingListener {
    public final byte kind;
    public final View view;

    /**
     * view is the target that kind decides how to cast; v2 goes to the base listener as its source
     * view.
     */
    public ViewPopupHelper(View v, View v2, byte kind) {
        super(v2);
        this.kind = kind;
        view = v;
    }

    /**
     * For an action menu item view, the same view serves as both target and source.
     */
    public ViewPopupHelper(ActionMenuItemView view) {
        super(view);
        kind = 0;
        this.view = view;
    }

    @Override
    public final ShowablePopup getPopup() {
        switch(kind) {
            case 0:
                ItemPopupCallback callback = ((ActionMenuItemView)view).o;
                if (callback == null)
                    return null;
                PopupHelper helper = ((ActionPopupCallback)callback).presenter.w;
                return helper == null ? null : helper.getPopup();
            case 1:
                PopupHelper act = ((OverflowButton)view).presenter.v;
                return act == null ? null : act.getPopup();
            default:
                return ((ActivityChooserView)view).getListPopupWindow();
        }
    }

    @Override
    public final boolean onForwardingStarted() {
        switch(kind) {
            case 0:
                ActionMenuItemView fc = (ActionMenuItemView)view;
                MenuItemInvoker tmpFc;
                // The item is invoked through its invoker, and forwarding counts as started only
                // if a popup then exists and is showing.
                if (((tmpFc = fc.m) != null) && tmpFc.invokeItem(fc.j)) {
                    ShowablePopup pw = getPopup();
                    return (pw != null) && pw.isShowing();
                }
                return false;
            case 1:
                ((OverflowButton)view).presenter.n();
                return true;
            default:
                ActivityChooserView fd = (ActivityChooserView)view;
                // When b() is false and m is set, the missing-data-model error goes through
                // ErrorHelper, and false is returned if that call returns.
                if (!fd.b() && fd.m) {
                    ErrorHelper.illegalState("No data model. Did you call #setDataModel?");
                    return false;
                }
                return true;
        }
    }

    @Override
    public boolean onForwardingStopped() {
        switch(kind) {
            case 1:
                // While presenter.x is non-null, the result is false and d() is not called.
                if(((OverflowButton)view).presenter.x != null)
                    return false;
                ((OverflowButton)view).presenter.d();
                return true;
            case 2:
                ((ActivityChooserView)view).a();
                return true;
            default:
                // Kind 0, and any kind other than 1 or 2, uses the base listener's behavior.
                return super.onForwardingStopped();
        }
    }
}
