package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Long press on a drawer row (kind 0): shows the file popup (open, rename, delete, export, save
 * as) whose entries MenuClickListener handles for that row. Kind 1, on a row of the keyboard
 * layout list: shows the layout popup (rename, delete), handled by MenuClickListener kind 1.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final Object target;
    public final byte kind;

    public ItemLongClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 1) {
            View content = LayoutInflater.from(view.getContext()).inflate(R.layout.keyboard_layout_popup, null);
            PopupWindow popup = new PopupWindow(content, -2, -2, true);
            TaskDispatcher list = new TaskDispatcher(target, (byte) 1);
            for (int entry : new int[]{R.id.menu_rename, R.id.menu_delete}) {
                content.findViewById(entry).setOnClickListener(new MenuClickListener(popup, list, position, (byte) 1));
            }
            popup.setOutsideTouchable(true);
            popup.showAsDropDown(view);
            return true;
        }
        CalcTapeActivity activity = (CalcTapeActivity) target;
        View content = LayoutInflater.from(view.getContext()).inflate(R.layout.file_popup, null);
        PopupWindow popup = new PopupWindow(content, -2, -2, true);
        int[] ids = {R.id.menu_load, R.id.menu_rename, R.id.menu_delete, R.id.menu_export, R.id.menu_import};
        for (int entry : ids) {
            content.findViewById(entry).setOnClickListener(new MenuClickListener(popup, activity, position, (byte) 0));
        }
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(view);
        return true;
    }
}
