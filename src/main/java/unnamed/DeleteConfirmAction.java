package unnamed;

import android.content.DialogInterface;

import java.io.File;

import de.welvelia.calctape.activities.settings.KeyboardLayoutListView;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;

/**
 * OK of the delete prompt of a keyboard layout: removes the layout and its file and refreshes the
 * list.
 */
public final class DeleteConfirmAction implements DialogInterface.OnClickListener {
    public final KeyboardLayoutListView activity;
    public final int position;

    public DeleteConfirmAction(KeyboardLayoutListView activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CalcTapeKeyboardLayout layout = activity.layoutAdapter.getItem(position);
        new File(AppStorage.getKeyboardsDir(), layout.getId() + ".phone").delete();
        CalcTapeKeyboardLayouts.remove(layout);
        activity.reloadLayouts();
    }
}
