/*
 * Turns the parallel name and check-state lists into the shared pending file list, then starts the
 * system save picker.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.welvelia.calctape.editor.Editor;

import java.util.List;

/**
 * OK of the backup dialog: keeps the ticked documents for the backup and asks the user where to
 * save the ZIP (request 5, written by PreferencesBackup.createBackup).
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final List<String> fileNames;
    public final List fileCheckStates;
    public final Editor editor;
    public final Activity activity;

    public ConfirmListener(List<String> fileNames, List fileCheckStates, Editor editor, Activity activity) {
        this.fileNames = fileNames;
        this.fileCheckStates = fileCheckStates;
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared first, so names from an earlier backup do not carry into this one.
        PreferencesBackup.pendingFileNames.clear();
        // Both lists pair by index, so fileCheckStates must be at least as long as fileNames; only
        // Boolean.TRUE counts as ticked, and null does not.
        for (int i = 0; i < fileNames.size(); i++)
            if (Boolean.TRUE.equals(fileCheckStates.get(i)))
                PreferencesBackup.pendingFileNames.add(fileNames.get(i));
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, "CalcTape-Backup.zip");
        // The chosen location comes back under request code 5, and the pending list must keep
        // these names until then.
        activity.startActivityForResult(intent, 5);
    }
}
