/*
 * Tests backup and restore through the main activity. Robolectric's content-resolver shadow maps a
 * file URI onto a temporary ZIP, so the backup can write it and the restore can read it back. The
 * first test fills the app, backs it up, empties it and restores with one document unticked. The
 * second builds a ZIP with one entry whose path climbs out of its folder, and expects the restore
 * to fail with an IOException mentioning "traversal" and leave the files as they were.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.activities.settings.SettingsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PanelBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backupThenRestoreIntoAnEmptyAppGivesBackWhatWasTicked() throws Exception {
        File docs = AppStorage.getDocumentsDir();
        // Two documents in the app's documents folder, so one can be unticked at restore.
        File keep = PanelFilesTest.write(new File(docs, "Keep.calc"), "1+1\n");
        File drop = PanelFilesTest.write(new File(docs, "Drop.calc"), "2+2\n");
        ActivityController<CalcTapeActivity> screen = Robolectric.buildActivity(CalcTapeActivity.class).setup();
        CalcTapeActivity activity = screen.get();
        activity.editor.insertText("7\n");
        SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(activity);
        String decimals = activity.getString(R.string.const_pref_decimal_place_preference);
        // commit() writes at once, so the decimal setting is stored before the backup reads the
        // preferences.
        prefs.edit().putString(decimals, "4").commit();
        File zip = tmp.newFile("backup.zip");
        Uri zipUri = Uri.fromFile(zip);
        // Writes to zipUri now land in the temporary file; the offer() on the next line lets the
        // same URI be read back for the restore.
        shadowOf(activity.getContentResolver()).registerOutputStream(zipUri, new FileOutputStream(zip));
        PanelFilesTest.offer(activity, zip);

        // backup: the dialog's OK asks where to save, the answer writes the ZIP
        PreferencesBackup.showBackupDialog(activity, activity.editor, activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        // The save picker is started with request code 5, and its answer is delivered under the
        // same code.
        assertEquals(5, save.requestCode);
        screen.pause().resume(); // the picker's turn
        // Passing the picked URI back is what writes the ZIP.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(zipUri));

        // an empty app
        activity.editor.insertText("8\n");
        keep.delete();
        drop.delete();
        prefs.edit().clear().commit();

        // restore with one document unticked
        activity.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(zipUri));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // each box names what it restores, as the backup dialog does
        for (int part : new int[]{R.string.add_calc_options_backup_keyboards, R.string.add_calc_options_backup_prefs}) {
            String label = activity.getString(part);
            assertEquals(label, SettingsTest.find(dialog.getWindow().getDecorView(), MaterialCheckBox.class, label).getText().toString());
        }
        // With Drop unticked, only Keep should come back.
        SettingsTest.find(dialog.getWindow().getDecorView(), MaterialCheckBox.class, "Drop").setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1+1\n", PanelFilesTest.read(keep));
        // the open scratchpad shows what the backup holds
        assertEquals("7.00\n", screen.get().editor.getText().toString());
        assertFalse(drop.exists());
        // "4" is the backed-up value; the default "2" would mean the preferences were not
        // restored.
        assertEquals("4", prefs.getString(decimals, "2"));
        // The running flag is cleared once the restore has finished.
        assertFalse(PreferencesBackup.restoreRunning);
    }

    @Test
    public void aBackupEntryPointingOutsideItsFolderStopsTheRestoreAndChangesNothing() throws Exception {
        File docs = AppStorage.getDocumentsDir();
        File keep = PanelFilesTest.write(new File(docs, "Keep.calc"), "old\n");
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        File zip = tmp.newFile("evil.zip");
        // Keep.calc comes before the bad entry, so the test also requires that no entry is written
        // until the whole archive has been checked.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Keep.calc"));
            out.write("new\n".getBytes());
            // The ".." parts climb three levels from app-settings/keyboards, out of the folder the
            // entry belongs to.
            out.putNextEntry(new ZipEntry("app-settings/keyboards/../../../escape.phone"));
            out.write("x".getBytes());
        }
        RestoreOptions options = new RestoreOptions();
        options.hasKeyboards = true;
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        names.add("Keep.calc");
        try {
            // Every part is ticked and Keep.calc is in the name list, so only the bad path can
            // stop the restore.
            PreferencesBackup.restoreBackup(activity, new java.io.FileInputStream(zip), options,
                    new boolean[]{true, true, true, true}, names);
            fail("path traversal must stop the restore");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("traversal"));
        }
        assertEquals("old\n", PanelFilesTest.read(keep));
        // The keyboards folder is still there after the failed restore.
        assertTrue(AppStorage.getKeyboardsDir().exists());
    }
}
