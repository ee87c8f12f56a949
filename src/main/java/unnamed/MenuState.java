package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * An overflow popup on an appcompat PopupMenu: its items, its controller and the listeners the
 * controller sets when it shows the popup.
 */
public final class MenuState {
    public final PopupMenu popup;
    public final MenuPopupController popupController;
    public final PopupMenuItems items;
    public PopupMenu.OnMenuItemClickListener itemClickListener;
    public PopupMenu.OnDismissListener dismissListener;

    public MenuState(Context context, View anchor, int gravity, int styleRes) {
        this.popup = new PopupMenu(context, anchor, gravity, 0, styleRes);
        this.items = new PopupMenuItems(popup.getMenu());
        this.popupController = new MenuPopupController(this, anchor);
    }
}
