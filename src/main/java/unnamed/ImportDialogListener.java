package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

import java.util.ArrayList;
import de.welvelia.calctape.R;

/**
 * OK of the restore dialog: restores the ticked parts and documents of the backup, then
 * recreates the screen so it shows the restored state.
 */
public final class ImportDialogListener implements DialogInterface.OnClickListener {
    public final boolean[] selection;
    public final RestoreOptions options;
    public final ArrayList<Boolean> documentSelection;
    public final CalcTapeActivity activity;
    public final CalcTapeActivity mainActivity;
    public final Uri backupUri;

    public ImportDialogListener(boolean[] selection, RestoreOptions options, ArrayList<Boolean> documentSelection,
                                CalcTapeActivity activity, CalcTapeActivity mainActivity, Uri backupUri) {
        this.selection = selection;
        this.options = options;
        this.documentSelection = documentSelection;
        this.activity = activity;
        this.mainActivity = mainActivity;
        this.backupUri = backupUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < documentSelection.size(); i++)
            if (documentSelection.get(i))
                names.add(options.documentNames.get(i));
        // The guard keeps onPause from writing the old document and keyboard state over the
        // restored ones while the screen is recreated.
        PreferencesBackup.restoreRunning = true;
        try {
            PreferencesBackup.restoreBackup(activity, activity.getContentResolver().openInputStream(backupUri), options, selection, names);
        } catch (Exception e) {
            PreferencesBackup.restoreRunning = false;
            CommonUtils.logErrorWithThrowable("Restoring backup failed", e);
            ColorUtilsBase.showToast(R.color.toast_error, activity.getString(R.string.restore_failed));
            return;
        }
        // The engine keeps the open document while its name stays; a cleared name makes the
        // recreated screen load the restored file.
        mainActivity.editor.getCalcPad().setFileName("");
        mainActivity.recreate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PreferencesBackup.restoreRunning = false;
            }
        });
    }
}
