package unnamed;

import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreferenceDialogFragmentCompat;

/**
 * The dialog of the settings' list preferences (key in the arguments, the settings fragment as
 * target). checkedIndex is the row to show checked; themeGrid, when set, is a theme tile grid
 * shown with the list.
 */
public class LayoutPickerDialog extends ListPreferenceDialogFragmentCompat {
    public int checkedIndex = -1;
    public GridView themeGrid;

    /** Checks the row of checkedIndex in the shown list. */
    public void refreshSelection() {
        if (getDialog() instanceof AlertDialog && checkedIndex >= 0) {
            ((AlertDialog) getDialog()).getListView().setItemChecked(checkedIndex, true);
        }
    }
}
