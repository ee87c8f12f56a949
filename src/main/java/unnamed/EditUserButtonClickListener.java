package unnamed;

import android.view.View;

import de.welvelia.calctape.activities.buttons.EditUserButton;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Controls of the user button editor: 0 the apply icon, 1 the title bar and 2 Save store the
 * caption, insertion text and new-line flag (a new button in create mode, else the picked one),
 * and the button becomes the key's pick; 3 restores a built-in user button's default or deletes
 * the user button.
 */
public final class EditUserButtonClickListener implements View.OnClickListener {
    public final EditUserButton activity;
    public final byte kind;

    public EditUserButtonClickListener(EditUserButton activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 3) {
            CustomKeyClickListener.restoreOrDelete(activity, KeyboardHelper.selectedButton);
            activity.finish();
            return;
        }
        CalcTapeButton button = activity.getIntent().getBooleanExtra("Button_CreateMode", false)
                ? CalcTapeButtons.addUserButton() : KeyboardHelper.selectedButton;
        char group = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault()))
                .getDecimalFormatSymbols().getGroupingSeparator();
        button.setCaption(activity.captionEdit.getText().toString());
        button.setInsertionText(activity.insertionEdit.getText().toString(), KeyboardHelper.getDecimalSeparator2(), group);
        button.setAppendNewLine(activity.newLineSwitch.isChecked());
        File file = new File(AppStorage.getUserButtonsDir() + "/" + button.getId() + ".btn");
        try (OutputStream out = new FileOutputStream(file)) {
            button.save(out);
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Saving Userbutton failed", e);
        }
        KeyboardHelper.selectedButton = button;
        activity.finish();
    }
}
