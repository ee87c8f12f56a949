/*
 * Runs the main activity through Robolectric to check the editor, keyboard and file drawer, saving
 * and reopening tapes, the read-only rule for documents without a licence, the drawer popup's
 * rename and delete, and documents arriving by VIEW and SEND intents. Input tapes come from
 * savedTape, which types into the scratchpad and reads the file written when the activity is
 * paused and destroyed. Drawer rows are found by path and driven through the list's click and
 * long-click listeners, and dialogs are answered through their positive button. Each helper idles
 * the main looper so posted work has run before the next assertion. endPurchase clears
 * featuresUnlocked after each test.
 */
package de.welvelia.calctape.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.settings.SettingsTest;
import de.welvelia.calctape.filemanager.FileItem;
import de.welvelia.calctape.filemanager.FileManagerList;
import unnamed.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeActivityTest {

    @After
    public void endPurchase() {
        CalcTapeApp.featuresUnlocked = false;
    }

    /** Another app's documents: each one's display name is its URI's last segment. */
    public static class SharingApp extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static ActivityController<CalcTapeActivity> start(Intent intent) {
        // A null intent means a plain launch; setup takes the activity through create, start and
        // resume, and the looper is then idled.
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), CalcTapeActivity.class);
        ActivityController<CalcTapeActivity> controller = Robolectric.buildActivity(CalcTapeActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** A tape written by the app itself: typed into the scratchpad and saved on pause. */
    private static byte[] savedTape(String text) throws Exception {
        ActivityController<CalcTapeActivity> controller = start(null);
        // Appending text and then running pause, stop and destroy makes the activity save the
        // scratchpad, and that file's bytes are returned.
        controller.get().editor.getText().append(text);
        controller.pause().stop().destroy();
        return Files.readAllBytes(new File(AppStorage.getDocumentsDir(), "ScratchPad.calc").toPath());
    }

    private static int row(FileManagerList list, String path) {
        for (int i = 0; i < list.adapter.getCount(); i++) {
            // Compares each row's path, such as "/Other.calc", in adapter order; a missing path
            // fails the test.
            if (list.adapter.getPathAt(i).path.equals(path)) return i;
        }
        throw new AssertionError(path + " not in the drawer");
    }

    private static void tap(FileManagerList list, String path) {
        int pos = row(list, path);
        // The row's view is built from the adapter and passed in with its position as both the
        // position and the id.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a drawer row and picks an entry of the file popup. */
    private static void popup(FileManagerList list, String path, int entry) {
        int pos = row(list, path);
        list.getOnItemLongClickListener().onItemLongClick(list, list.adapter.getView(pos, null, list), pos, pos);
        // The latest popup window is the file popup just opened by the long press; entry is the
        // view id of the menu item clicked inside it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a name, the dialog's first EditText gets it before the positive button is pressed;
        // null only confirms.
        if (name != null) SettingsTest.find(dialog.getWindow().getDecorView(), EditText.class, null).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsEditorKeyboardAndDrawerList() {
        CalcTapeActivity activity = start(null).get();
        assertNotNull(activity.editor);
        assertTrue(activity.editor.isShown());
        assertNotNull(activity.editor.keyboardRenderer);
        assertTrue(activity.findViewById(2131362432).isShown());
        // On a fresh start, row 0 of the drawer is the scratchpad.
        assertEquals("/ScratchPad.calc", activity.fileList.adapter.getPathAt(0).path);
    }

    @Test
    public void textsColouredFromTheThemeAreOpaqueAndThePanelHasASurface() {
        CalcTapeActivity activity = start(null).get();
        FileItem open = (FileItem) activity.fileList.adapter.getView(0, null, activity.fileList);
        TextView name = open.findViewById(R.id.FileManagerItemPrimary);
        // Alpha 0xff means fully opaque. Both the drawer item's name and the second row of the
        // templates panel opened by the fab are checked.
        assertEquals(0xff, Color.alpha(name.getCurrentTextColor()));
        activity.fab.performClick();
        ViewGroup rows = activity.hintPopup.panelView.findViewById(R.id.templates_panel_content);
        assertEquals(0xff, Color.alpha(((TextView) rows.getChildAt(1)).getCurrentTextColor()));
        assertNotNull(activity.hintPopup.panelView.getBackground());
    }

    @Test
    public void typedTapeIsSavedOnPauseAndReopenedFromTheDrawer() throws Exception {
        // Other.calc is a copy of a tape the app saved, so the drawer lists a second document.
        Files.write(new File(AppStorage.getDocumentsDir(), "Other.calc").toPath(), savedTape("7\n"));
        ActivityController<CalcTapeActivity> controller = start(null);
        CalcTapeActivity activity = controller.get();
        activity.editor.setText("");
        activity.editor.getText().append("12+30\n");
        String typed = activity.editor.getText().toString();
        // Pausing saves the typed text. Tapping Other.calc and then ScratchPad.calc reloads the
        // scratchpad, and its text must match what was typed.
        controller.pause().resume();
        tap(activity.fileList, "/Other.calc");
        assertEquals("/Other.calc", activity.editor.getDocumentPath().path);
        tap(activity.fileList, "/ScratchPad.calc");
        assertEquals(typed, activity.editor.getText().toString());
    }

    @Test
    public void undoHistoryOutlivesATripAwayFromTheScreen() {
        ActivityController<CalcTapeActivity> controller = start(null);
        CalcTapeActivity activity = controller.get();
        activity.editor.insertText("12\n");
        // A full stop, restart and resume cycle on the same activity keeps the calc pad's undo
        // history.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.editor.getCalcPad().canUndo());
    }

    @Test
    public void scratchpadStaysEditableOtherDocumentsReadOnlyWithoutLicence() throws Exception {
        Files.write(new File(AppStorage.getDocumentsDir(), "Other.calc").toPath(), savedTape("7\n"));
        CalcTapeActivity activity = start(null).get();
        // Without a licence, the scratchpad is editable, Other.calc opens read-only with the fab
        // hidden, and going back makes the scratchpad editable again.
        assertFalse(activity.editor.readOnly);
        tap(activity.fileList, "/Other.calc");
        assertTrue(activity.editor.readOnly);
        assertEquals(View.GONE, activity.fab.getVisibility());
        tap(activity.fileList, "/ScratchPad.calc");
        assertFalse(activity.editor.readOnly);
    }

    @Test
    public void drawerPopupRenamesAndDeletes() throws Exception {
        byte[] tape = savedTape("5\n");
        CalcTapeApp.featuresUnlocked = true; // the test's own purchase
        File docs = AppStorage.getDocumentsDir();
        Files.write(new File(docs, "A.calc").toPath(), tape);
        CalcTapeActivity activity = start(null).get();
        popup(activity.fileList, "/A.calc", R.id.menu_rename);
        // A name with two dots in a row is refused: the dialog stays open with the file_name_dots
        // error on its field. The next confirm with "B" renames A.calc to B.calc.
        confirm("A..B");
        EditText name = SettingsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null);
        assertEquals(activity.getString(R.string.file_name_dots), name.getError().toString());
        confirm("B");
        assertFalse(new File(docs, "A.calc").exists());
        assertTrue(new File(docs, "B.calc").exists());
        // Deleting B.calc leaves one drawer row, the scratchpad.
        popup(activity.fileList, "/B.calc", R.id.menu_delete);
        confirm(null);
        assertFalse(new File(docs, "B.calc").exists());
        assertEquals(1, activity.fileList.adapter.getCount());
    }

    @Test
    public void incomingCalcDocumentIsCopiedInWithNumberingAndOpened() throws Exception {
        File incoming = new File(Files.createTempDirectory("in").toFile(), "Tape.calc");
        Files.write(incoming.toPath(), savedTape("9\n"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(incoming), RuntimeEnvironment.getApplication(), CalcTapeActivity.class);
        // Without a licence the document is not taken in and the scratchpad opens.
        assertEquals("/ScratchPad.calc", start(new Intent(view)).get().editor.getDocumentPath().path);
        assertFalse(new File(AppStorage.getDocumentsDir(), "Tape.calc").exists());
        CalcTapeApp.featuresUnlocked = true; // the test's own purchase
        // With the licence, the first copy keeps its name. A second VIEW of the same file gets the
        // next free name, "Tape (1).calc", which is editable and written to the documents
        // directory.
        assertEquals("/Tape.calc", start(new Intent(view)).get().editor.getDocumentPath().path);
        CalcTapeActivity second = start(new Intent(view)).get();
        assertEquals("/Tape (1).calc", second.editor.getDocumentPath().path);
        assertFalse(second.editor.readOnly);
        assertTrue(new File(AppStorage.getDocumentsDir(), "Tape (1).calc").exists());
    }

    @Test
    public void sentCalcDocumentIsCopiedInAndOpened() throws Exception {
        File incoming = new File(Files.createTempDirectory("in").toFile(), "Sent.calc");
        Files.write(incoming.toPath(), savedTape("8\n"));
        CalcTapeApp.featuresUnlocked = true; // the test's own purchase
        // SEND carries the document in EXTRA_STREAM, not as the intent's data; a file URI is
        // copied in under its file name.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), CalcTapeActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(incoming));
        assertEquals("/Sent.calc", start(send).get().editor.getDocumentPath().path);
        // Another app's content URI: the provider's display name is the name, '#' and all.
        Robolectric.buildContentProvider(SharingApp.class).create("other.app");
        Uri content = Uri.parse("content://other.app/Sent%20%232.calc");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content, new ByteArrayInputStream(savedTape("7\n")));
        // new Intent(send) copies the SEND intent, and putExtra replaces its stream with the
        // content URI registered above.
        assertEquals("/Sent #2.calc", start(new Intent(send).putExtra(Intent.EXTRA_STREAM, content)).get().editor.getDocumentPath().path);
    }

    @Test
    public void periodicTaskShowsOneStartupPromptPerStart() {
        CalcTapeActivity activity = start(null).get();
        // Setting whats_new_unseen makes a startup prompt due. The first run of the periodic task
        // shows a popup; the second run in the same start shows none, so the latest popup is still
        // the same object.
        activity.preferences.edit().putBoolean("whats_new_unseen", true).commit();
        activity.periodicTask.run();
        PopupWindow tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        activity.periodicTask.run();
        assertSame(tip, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
