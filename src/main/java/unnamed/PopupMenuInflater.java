package unnamed;

import android.content.Context;

import androidx.appcompat.view.SupportMenuInflater;

/**
 * Fills overflow popup items from a menu resource.
 */
public final class PopupMenuInflater {
    public final Context context;

    public PopupMenuInflater(Context context) {
        this.context = context;
    }

    public void inflate(int menuRes, PopupMenuItems items) {
        new SupportMenuInflater(context).inflate(menuRes, items.menu);
        items.itemList.clear();
        for (int i = 0; i < items.menu.size(); i++)
            items.itemList.add(items.menu.getItem(i));
    }
}
