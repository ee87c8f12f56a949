/*
 * Drives the settings activity, the About screen and the keyboard and view layout lists under
 * Robolectric, then checks that the main screen picks up what they changed. A settings change
 * reaches a running main screen only through the sequence pause, onActivityResult with request
 * code 1, resume, followed by idling the main looper so that posted work runs. Layout choices go
 * into global stores (KeyboardHelper and the layout registry), so a main screen or list started
 * later in the same test sees them. The helpers reach preferences through the fragment in
 * android.R.id.content and reach views and rows by walking the view tree or the adapter.
 */
package de.welvelia.calctape.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.about.CalcTapeAboutPreference;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import unnamed.AppStorage;
import unnamed.KeyboardHelper;

/** The settings screen, About and the layout lists as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup runs create, start and resume; idling the looper afterwards lets work posted during
     * startup finish before a test reads the editor.
     */
    private static ActivityController<CalcTapeActivity> startMain() {
        ActivityController<CalcTapeActivity> controller = Robolectric.buildActivity(CalcTapeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Returns the preference fragment that the host places in the content container; the cast
     * assumes the host puts a PreferenceFragmentCompat there.
     */
    private static PreferenceFragmentCompat fragment(Class<? extends FragmentActivity> host) {
        FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The first view of this type in the tree (whose text contains text, unless null). */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // The node is tested before its children, so the search is depth-first and returns the
        // outermost match; the TextView cast is reached only when text is non-null, so a caller
        // passing text must ask for a TextView type.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void decimalsChangedInSettingsChangeTheTapeResults() {
        ActivityController<CalcTapeActivity> main = startMain();
        // One third at the default precision gives 0.33; the same tape must read 0.3333 after the
        // change.
        main.get().editor.insertText("1/3=\n");
        assertEquals("0.33", main.get().editor.calcLib.getGrandTotalText());

        ListPreference decimals = fragment(CalcTapePreferencesActivity.class).findPreference("decimal_place_preference");
        // callChangeListener runs the preference's listener as a tap would and must accept "4";
        // setValue then stores the value, because calling the listener alone does not persist it.
        assertTrue(decimals.callChangeListener("4"));
        decimals.setValue("4");

        // back from the settings (request code 1)
        main.pause();
        main.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        main.resume();
        // Idling lets the recalculation posted on resume finish, so both the grand total and the
        // sum line inside the tape text show four places.
        ShadowLooper.idleMainLooper();
        assertEquals("0.3333", main.get().editor.calcLib.getGrandTotalText());
        // the tape's sum line too, not only the total
        assertTrue(main.get().editor.getText().toString().contains("\n0.3333\n"));
    }

    @Test
    public void keyFontSizeChosenInSettingsShowsOnTheKeysWhenTheEditorComesBack() {
        ActivityController<CalcTapeActivity> main = startMain();
        main.get().findViewById(R.id.toolbar_btn_switch).performClick();
        // The clock is advanced 600 ms so that delayed work posted by the switch button has run
        // before the settings activity is opened.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        ListPreference size = fragment(CalcTapePreferencesActivity.class).findPreference("pref_key_keyboard_font_size");
        size.setValue("28");

        main.pause();
        main.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        main.resume();
        ShadowLooper.idleMainLooper();
        TextView key = (TextView) main.get().editor.keyboardRenderer.keyboard.getChildAt(0);
        // The stored "28" shows up as the auto-size maximum of the first key once the main screen
        // has gone through the return sequence.
        assertEquals(28, androidx.core.widget.TextViewCompat.getAutoSizeMaxTextSize(key));
    }

    @Test
    public void languageChosenInSettingsRecreatesTheMainScreenInIt() {
        ActivityController<CalcTapeActivity> main = startMain();
        CalcTapeActivity before = main.get();
        ListPreference language = fragment(CalcTapePreferencesActivity.class).findPreference(before.getString(R.string.prefs_key_language));
        // The listener is only called and the value is never set, so the listener call by itself
        // must be enough for the main screen to change language on return.
        assertTrue(language.callChangeListener("de"));

        main.pause();
        main.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        main.resume();
        ShadowLooper.idleMainLooper();
        // A different instance from the controller proves that the main screen was recreated
        // rather than updated in place.
        assertNotSame(before, main.get());
        assertEquals("de", main.get().currentLanguage);
    }

    @Test
    public void aboutListsTheEngineVersions() {
        Preference core = fragment(CalcTapeAboutPreference.class).findPreference("calcCoreVersion");
        assertTrue(core.isVisible());
        // The summary joins the two engine version strings with a middle dot.
        assertEquals("CalcTapeLib (stand-in) 1.0-standin · CalcTapeRes (stand-in) 1.0-standin", core.getSummary().toString());
    }

    @Test
    public void aboutActionsWriteTheSupportMailAndShowTheNotices() {
        PreferenceFragmentCompat about = fragment(CalcTapeAboutPreference.class);
        about.findPreference("support").performClick();
        // Robolectric records the intent instead of launching it; the mail must use ACTION_SENDTO
        // and carry a body that includes a "Keyboard: " line.
        Intent mail = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Keyboard: "));

        about.findPreference("open_source_licenses").performClick();
        // The licenses entry opens a dialog, and its text is found by walking the dialog window's
        // decor view.
        Dialog notices = ShadowDialog.getLatestDialog();
        assertTrue(notices.isShowing());
        assertNotNull(find(notices.getWindow().getDecorView(), TextView.class, "stand-in replacement"));
    }

    @Test
    public void keyboardLayoutIsRenamedAndDeleted() {
        startMain();
        // The duplicate is saved through KeyboardHelper, so a file named after its id exists in
        // the keyboards directory; the delete step later checks that this file is gone.
        CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.duplicate(CalcTapeKeyboardLayouts.getLayoutById("_system_phone_4x5"));
        layout.setCaption("Copy");
        KeyboardHelper.saveKeyboard(layout);
        String id = layout.getId();
        // The list activity is built after the save, so its adapter already holds the copy.
        KeyboardLayoutListView list = Robolectric.buildActivity(KeyboardLayoutListView.class).setup().get();

        popup(list, id, R.id.menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class, null).setText("Mine");
        // The positive button commits the name typed into the dialog's first EditText; idling lets
        // the list refresh before the row is read.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mine", CalcTapeKeyboardLayouts.getLayoutById(id).getCaption());
        // The new caption must appear both in the registry and in the list's own row object.
        assertEquals("Mine", ((CalcTapeKeyboardLayout) list.listView.getItemAtPosition(row(list, id))).getCaption());

        popup(list, id, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CalcTapeKeyboardLayouts.getLayoutById(id));
        // Deleting removes the registry entry, the file id + ".phone" and the list row, for which
        // row returns -1.
        assertFalse(new File(AppStorage.getKeyboardsDir(), id + ".phone").exists());
        assertEquals(-1, row(list, id));
    }

    @Test
    public void tappedKeyboardLayoutBecomesTheSegmentsLayoutAndItsSettingsRowSaysSo() {
        startMain();
        ActivityController<CalcTapePreferencesActivity> settings = Robolectric.buildActivity(CalcTapePreferencesActivity.class).setup();
        Preference k1 = ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("keyboard_layout_K1");
        // Clicking the K1 row before building the list makes the next pick apply to that segment.
        k1.performClick();
        KeyboardLayoutListView list = Robolectric.buildActivity(KeyboardLayoutListView.class).setup().get();
        int pos = row(list, "_system_phone_function_4x5");
        // performItemClick needs a row view, so one is built from the adapter at the found
        // position.
        list.listView.performItemClick(list.layoutAdapter.getView(pos, null, list.listView), pos, pos);
        assertTrue(list.isFinishing());
        assertEquals("_system_phone_function_4x5", KeyboardHelper.getKeyboardIdForSegment("K1"));
        // Cycling the settings activity through stop and restart makes the row reread its summary,
        // which then shows the caption of the chosen layout.
        settings.pause().stop().restart().start().resume();
        assertEquals("Functions", k1.getSummary().toString());
    }

    /**
     * Linear scan by layout id over the list's items; it returns -1 when the id is absent, and the
     * delete check relies on that.
     */
    private static int row(KeyboardLayoutListView list, String id) {
        for (int i = 0; i < list.listView.getCount(); i++) {
            if (((CalcTapeKeyboardLayout) list.listView.getItemAtPosition(i)).getId().equals(id)) return i;
        }
        return -1;
    }

    /** Long-presses a layout row and picks an entry of its popup. */
    private static void popup(KeyboardLayoutListView list, String id, int entry) {
        ListView view = list.listView;
        int pos = row(list, id);
        // The long-click listener is called directly, with a freshly built row view, instead of
        // simulating a touch.
        view.getOnItemLongClickListener().onItemLongClick(view, list.layoutAdapter.getView(pos, null, view), pos, pos);
        // The popup is the latest one Robolectric recorded, and the entry is found by its menu id
        // inside the popup's content view.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call starts a new picker and taps the given grid cell; the tap must finish the picker
     * after storing the choice.
     */
    private static void pickViewLayout(int position) {
        ViewLayoutListView grid = Robolectric.buildActivity(ViewLayoutListView.class).setup().get();
        grid.gridView.performItemClick(grid.gridAdapter.getView(position, null, grid.gridView), position, position);
        assertTrue(grid.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void pickedViewLayoutArrangesTheMainScreen() {
        // In landscape, cell 0 leaves the keyboard container at height 0 inside its LinearLayout,
        // while cell 1 makes it match the parent; a main screen started after each pick reads the
        // stored choice.
        pickViewLayout(0);
        View keyboard = startMain().get().findViewById(R.id.keyboardLayout);
        assertEquals(0, ((LinearLayout.LayoutParams) keyboard.getLayoutParams()).height);

        pickViewLayout(1);
        keyboard = startMain().get().findViewById(R.id.keyboardLayout);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, ((LinearLayout.LayoutParams) keyboard.getLayoutParams()).height);
    }
}
