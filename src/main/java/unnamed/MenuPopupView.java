package unnamed;

import androidx.appcompat.widget.PopupMenu;

/**
 * The shown part of an overflow popup.
 */
public final class MenuPopupView {
    public final PopupMenu popup;

    public MenuPopupView(PopupMenu popup) {
        this.popup = popup;
    }

    public void setForceShowIcon(boolean force) {
        popup.setForceShowIcon(force);
    }
}
