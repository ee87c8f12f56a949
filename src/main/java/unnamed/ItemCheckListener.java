/*
 * Mirrors a master checkbox onto a group of items. When it becomes checked or unchecked, a shared
 * flag, a list of Boolean values and each child checkbox are set to match.
 */
package unnamed;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

public final class ItemCheckListener implements MaterialCheckBox.OnCheckedStateChangedListener {
    public final boolean[] checked;
    public final boolean[] selection;
    public final ArrayList checkboxes;
    public final ArrayList checkboxViews;

    public ItemCheckListener(boolean[] checked, boolean[] selection, ArrayList checkboxes, ArrayList checkboxViews) {
        this.checked = checked;
        this.selection = selection;
        this.checkboxes = checkboxes;
        this.checkboxViews = checkboxViews;
    }

    @Override
    public final void onCheckedStateChangedListener(MaterialCheckBox checkBox, int state) {
        // While checked[0] is true, every state change is ignored and the group is left untouched.
        if (this.checked[0]) {
            return;
        }
        ArrayList list = this.checkboxes;
        ArrayList views = this.checkboxViews;
        // Only states 1 (checked) and 0 (unchecked) are handled, so the indeterminate state
        // changes nothing.
        if (state == 1) {
            // selection[1] records the new all-or-nothing state for other code holding the same
            // array.
            this.selection[1] = true;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, Boolean.TRUE);
            }
            int size = views.size();
            for (int i = 0; i < size; i++) {
                ((MaterialCheckBox) views.get(i)).setChecked(true);
            }
        } else if (state == 0) {
            this.selection[1] = false;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, Boolean.FALSE);
            }
            int size = views.size();
            for (int i = 0; i < size; i++) {
                ((MaterialCheckBox) views.get(i)).setChecked(false);
            }
        }
    }
}
