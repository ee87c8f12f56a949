package unnamed;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;

/**
 * Shows an overflow popup built by MenuState, with its icons, group dividers and listeners.
 */
public final class MenuPopupController implements PopupMenu.OnDismissListener {
    public final MenuState state;
    public final MenuPopupView popupView;
    public final View anchorView;
    public boolean forceShowIcon = false;
    public boolean showing = false;

    public MenuPopupController(MenuState state, View anchorView) {
        this.state = state;
        this.anchorView = anchorView;
        this.popupView = new MenuPopupView(state.popup);
    }

    public boolean isShowing() {
        return showing;
    }

    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        PopupMenu popup = state.popup;
        popup.setForceShowIcon(forceShowIcon);
        MenuCompat.setGroupDividerEnabled(popup.getMenu(), ((PopupMenuItems) state.items).groupDividerEnabled);
        popup.setOnMenuItemClickListener(state.itemClickListener);
        popup.setOnDismissListener(this);
        showing = true;
        popup.show();
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        showing = false;
        if (state.dismissListener != null) state.dismissListener.onDismiss(menu);
    }
}
