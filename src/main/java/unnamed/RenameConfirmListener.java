package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import de.welvelia.calctape.activities.settings.KeyboardLayoutListView;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;

/**
 * OK of the rename dialog of a keyboard layout: stores the new caption in the layout's file and
 * refreshes the list.
 */
public final class RenameConfirmListener implements DialogInterface.OnClickListener {
    public final KeyboardLayoutListView activity;
    public final CalcTapeKeyboardLayout layout;
    public final EditText editText;

    public RenameConfirmListener(KeyboardLayoutListView activity, CalcTapeKeyboardLayout layout, EditText editText) {
        this.activity = activity;
        this.layout = layout;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.setCaption(editText.getText().toString().trim());
        KeyboardHelper.saveKeyboard(layout);
        activity.reloadLayouts();
    }
}
