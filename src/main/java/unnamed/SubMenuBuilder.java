/*
 * Menu builder whose addSubMenu adds an item and attaches a new submenu to it, titled after that
 * item.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

public final class SubMenuBuilder extends MenuBuilder2 {
    public SubMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        MenuItem2 item = addInternal(group, id, categoryOrder, title);
        SubMenuImpl subMenu = new SubMenuImpl(context, this, item, (byte) 1);
        // The item is linked back to its submenu, so each refers to the other.
        item.subMenu = subMenu;
        subMenu.setHeaderTitle(item.title);
        return subMenu;
    }
}
