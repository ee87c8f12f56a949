/*
 * Watches the rename field; only afterTextChanged acts, switching the positive button of the
 * AlertDialog held in MessageDialog.dialog.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rename dialog of a keyboard layout: OK is enabled only while the name is not blank.
 */
public final class NameTextWatcher implements TextWatcher {
    public final Activity activity;
    public final MessageDialog dialog;

    public NameTextWatcher(Activity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field is null until the dialog is built, so edits before that change nothing; input
        // of only spaces trims to empty and disables OK.
        if (dialog.dialog != null) {
            dialog.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
        }
    }
}
