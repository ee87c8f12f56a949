package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * The items of an overflow popup (the menu of an appcompat PopupMenu).
 */
public final class PopupMenuItems {
    public final Menu menu;
    public final ArrayList<MenuItem> itemList = new ArrayList<>();
    /** Applied through MenuCompat when the popup is shown. */
    public boolean groupDividerEnabled = false;

    public PopupMenuItems(Menu menu) {
        this.menu = menu;
    }

    public MenuItem findItem(int id) {
        return menu.findItem(id);
    }

    public MenuItem getItem(int index) {
        return menu.getItem(index);
    }
}
