/*
 * Routes a click to one of five behaviours chosen by the action byte, casting the stored target
 * and extra to the types that branch expects. Action 0 sets the UI style preference to "classic"
 * and rebuilds the activity. Action 1 syncs a layout picker's list and grid to its preference
 * value, and action 2 moves the editor caret to a dropdown item and hides the item. Action 3
 * toggles a text view with its label, and any other value sets a row's expanded state. If the
 * action and the objects do not match, the casts throw ClassCastException when the view is
 * clicked.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.activities.settings.ConfirmableListPreference;
import de.welvelia.calctape.editor.Editor;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value outside 0 to 3 falls to the row-expand default.
     */
    public final byte action;
    public final Object extra;
    public final Object target;

    /**
     * Arguments arrive as target, extra, action, not in field order; swapping the first two makes
     * the casts in onClick fail.
     */
    public ActionClickListener(Object obj, Object obj2, byte b) {
        this.action = b;
        this.target = obj;
        this.extra = obj2;
    }

    @Override
    public final void onClick(View view) {
        boolean visible;
        byte action = this.action;
        Object extra = this.extra;
        Object target = this.target;
        boolean wasVisible = false;
        switch (action) {
            case 0:
                CalcTapeActivity calcTapeActivity = (CalcTapeActivity) target;
                PopupWindow popupWindow = (PopupWindow) extra;
                String cachedPrice = CalcTapeActivity.priceCache;
                popupWindow.dismiss();
                // The style is stored and the theme state reloaded before recreate(), so the
                // rebuilt activity reads the new style.
                AppSettings.getPreferences().edit().putString(AppSettings.prefKey(R.string.prefs_key_uistyle), "classic").apply();
                CalcTapeApp.reloadThemeState();
                calcTapeActivity.recreate();
                return;
            case 1:
                LayoutPickerDialog layoutPickerDialog = (LayoutPickerDialog) target;
                AlertDialog dialogWrapper = (AlertDialog) extra;
                ConfirmableListPreference confirmableListPreference = (ConfirmableListPreference) layoutPickerDialog.getPreference();
                // A pending, unconfirmed value wins over the stored raw value; when both are null
                // nothing changes.
                String value = confirmableListPreference.pendingValue;
                if (value == null) {
                    value = confirmableListPreference.rawValue;
                }
                if (value != null) {
                    int index = confirmableListPreference.findIndexOfValue(value);
                    // A negative index leaves the dialog, grid and selection untouched.
                    if (index >= 0) {
                        layoutPickerDialog.checkedIndex = index;
                        ListView alertController$RecycleListView = dialogWrapper.getListView();
                        if (alertController$RecycleListView != null) {
                            alertController$RecycleListView.setItemChecked(index, true);
                            alertController$RecycleListView.smoothScrollToPosition(index);
                        }
                        GridView gridView = layoutPickerDialog.themeGrid;
                        if (gridView != null && (gridView.getAdapter() instanceof ThemeAdapter)) {
                            ThemeAdapter themeAdapter = (ThemeAdapter) gridView.getAdapter();
                            // Notifying only on a real change avoids redrawing the grid when its
                            // selection already matches.
                            if (index != themeAdapter.selectedIndex) {
                                themeAdapter.selectedIndex = index;
                                themeAdapter.notifyDataSetChanged();
                            }
                        }
                        layoutPickerDialog.refreshSelection();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Editor editor = (Editor) target;
                DropdownItem dropdownItem = (DropdownItem) extra;
                int flags = Editor.DEFAULT_FLAGS;
                editor.requestFocus();
                int position = dropdownItem.position;
                // A negative position skips the caret move, but focus, keyboard restore and hiding
                // still happen.
                if (position >= 0) {
                    // calcLib and the editor view both get the same position, so they agree on
                    // where the caret is.
                    editor.calcLib.setCaretPos(position);
                    editor.setCaretQuietly(dropdownItem.position);
                }
                editor.restoreKeyboard();
                // Clearing the title and hiding the view dismiss the item; a null view is simply
                // skipped.
                dropdownItem.title = null;
                View view2 = dropdownItem.view;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 3:
                TextView textView = (TextView) target;
                TextView textView2 = (TextView) extra;
                // Example: a VISIBLE textView becomes GONE and the label shows barcode_type_show;
                // an INVISIBLE or GONE one becomes VISIBLE and the label shows barcode_type_hide.
                if (textView.getVisibility() == 0) {
                    wasVisible = true;
                    visible = true;
                } else {
                    visible = false;
                }
                textView.setVisibility(true ^ wasVisible ? 0 : 8);
                textView2.setText((wasVisible || visible) ? R.string.barcode_type_show : R.string.barcode_type_hide);
                return;
            default:
                // Passes true when the extra text view is not VISIBLE and false when it is.
                DragCallback.setRowExpanded((View) target, ((TextView) extra).getVisibility() != 0);
                return;
        }
    }
}
