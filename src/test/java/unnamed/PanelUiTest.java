/*
 * Robolectric tests drive the main calculator screen through its touch and menu paths: the
 * floating button and snippet panel, every overflow action with and without the unlocked-features
 * flag, the changelog dialog, the language picker and the theme toggle. Each test builds a fresh
 * activity with setup(), which runs it to the resumed state, then acts on real views or listeners
 * and checks the shown state, started intents, dialogs or stored preferences. The unlocked flag is
 * a static on the application class, so the @After hook resets it to keep one test's unlock from
 * leaking into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PanelUiTest {
    @After
    public void unlicense() {
        CalcTapeApp.featuresUnlocked = false;
    }

    /**
     * Sends a down and then an up event at (5,5), 50 ms apart and sharing the down time t, so the
     * view's own touch handling sees a whole tap instead of a direct performClick call.
     */
    static void tap(android.view.View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theFloatingButtonOpensThePanelAndASnippetLandsInTheTape() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        tap(activity.fab);
        // The tap alone must flip the popup into its expanded state before any snippet row exists
        // to click.
        assertTrue(activity.hintPopup.expanded);

        LinearLayout content = activity.hintPopup.panelView.findViewById(R.id.templates_panel_content);
        // child 0 is the snippets header, child 1 the first snippet ("Shopping")
        content.getChildAt(1).performClick();

        // Inserting a snippet both puts its text into the editor and collapses the panel again.
        assertTrue(activity.editor.getText().toString().contains("apples"));
        assertFalse(activity.hintPopup.expanded);
    }

    @Test
    @Config(shadows = PanelFilesTest.PrintableWebView.class)
    public void eachOverflowItemReachesItsAction() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        // The PopupMenu only supplies an empty Menu; inflating the overflow resource into it gives
        // real items to hand to the listener without showing any popup.
        Menu menu = new PopupMenu(activity, activity.fab).getMenu();
        new androidx.appcompat.view.SupportMenuInflater(activity).inflate(R.menu.overflow, menu);
        MenuListener listener = new MenuListener(activity);
        ShadowActivity shadow = shadowOf(activity);

        // without a licence the file actions stay closed, from the overflow and the backup rows
        assertTrue(listener.onMenuItemClick(menu.findItem(R.id.action_import)));
        activity.findViewById(R.id.backup_row_restore).performClick();
        // getNextStartedActivityForResult gives null when nothing was started for a result, so
        // neither the import item nor the restore row opened a picker.
        assertNull(shadow.getNextStartedActivityForResult());

        CalcTapeApp.featuresUnlocked = true;
        listener.onMenuItemClick(menu.findItem(R.id.action_import));
        // Each getNext call removes the intent it returns, so every later check sees only the
        // intent started by the item just clicked.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The request codes checked here (3 for import, 6 for restore, 1 for settings) are the
        // ones the activity passes when starting each screen; changing them there breaks these
        // asserts.
        assertEquals(3, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        listener.onMenuItemClick(menu.findItem(R.id.action_restore));
        assertEquals(6, shadow.getNextStartedActivityForResult().requestCode);
        listener.onMenuItemClick(menu.findItem(R.id.action_backup));
        // Backup opens a dialog rather than starting an activity, so the dialog record is checked
        // instead.
        assertNotNull(ShadowDialog.getLatestDialog());
        listener.onMenuItemClick(menu.findItem(R.id.action_settings));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals("de.welvelia.calctape.activities.settings.CalcTapePreferencesActivity",
                settings.intent.getComponent().getClassName());
        listener.onMenuItemClick(menu.findItem(R.id.action_about));
        // About is started with a plain startActivity, which is why getNextStartedActivity is used
        // here and not the for-result queue.
        assertEquals("de.welvelia.calctape.activities.about.CalcTapeAboutPreference",
                shadow.getNextStartedActivity().getComponent().getClassName());
        // Printing is captured before the print item is clicked, so the job it starts is recorded.
        PanelFilesTest.CapturedPrints prints = PanelFilesTest.capturePrinting(activity);
        listener.onMenuItemClick(menu.findItem(R.id.action_print));
        assertNotNull(prints.jobName);
        for (int id : new int[]{R.id.action_whats_new, R.id.action_buy, R.id.action_pro_features}) {
            // Clearing the latest-dialog record first means each assert sees a dialog opened by
            // this item, not one left from the backup step or the previous loop pass.
            ShadowDialog.reset();
            listener.onMenuItemClick(menu.findItem(id));
            assertNotNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void whatsNewListsEachVersionWithTheNewestOpen() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        activity.showChangelogDialog();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.changelog_list);
        // One row is expected per changelog entry, with row 1 being 7.2.0, so the entries are
        // listed newest first.
        assertEquals(DragCallback.changelogEntries.length, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Version 7.2.0", ((TextView) second.findViewById(R.id.changelog_version)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.changelog_message).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.changelog_message).getVisibility());
        // Clicking a collapsed row's header must reveal its message while the first row stays as
        // it was.
        second.findViewById(R.id.changelog_header).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.changelog_message).getVisibility());
    }

    /** The centre colour of the language item's flag (the image span in its title). */
    static int flagColor(CalcTapeActivity activity) {
        CharSequence title = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_language).getTitle();
        // The title must be a Spanned carrying an ImageSpan whose drawable is a BitmapDrawable;
        // the first span is taken as the flag, so these casts fail if the title is plain text.
        ImageSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ImageSpan.class);
        Bitmap flag = ((BitmapDrawable) spans[0].getDrawable()).getBitmap();
        // Only the centre pixel is sampled, e.g. (20,15) for a 40x30 bitmap, which is enough to
        // tell two flags apart.
        return flag.getPixel(flag.getWidth() / 2, flag.getHeight() / 2);
    }

    @Test
    public void choosingALanguageRecreatesTheScreenInIt() {
        ActivityController<CalcTapeActivity> controller = Robolectric.buildActivity(CalcTapeActivity.class).setup();
        CalcTapeActivity activity = controller.get();
        int englishFlag = flagColor(activity);
        activity.showLanguagePicker(null);
        // The picker is a PopupWindow, which Robolectric records on the application's shadow.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The grid is taken as child 3 of the window's LinearLayout, so reordering that layout
        // breaks this lookup.
        GridView grid = (GridView) ((LinearLayout) window.getContentView()).getChildAt(3);
        // The clicked position is the index of "de" in LanguageList.codes, so the grid must list
        // languages in that array's order.
        int german = Arrays.asList(LanguageList.codes).indexOf("de");

        grid.performItemClick(null, german, german);
        // Idling the main looper runs the work posted by the click, including the recreation,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(window.isShowing());
        // The controller follows the recreation, so get() now returns a new instance, which is the
        // one checked for the language and flag.
        assertNotSame(activity, controller.get());
        assertEquals("de", controller.get().currentLanguage);
        assertNotEquals(englishFlag, flagColor(controller.get()));
    }

    @Test
    public void theThemeToggleStoresAndAppliesTheOtherTheme() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        // The current theme is read first, so the test holds whichever theme the run starts in.
        boolean wasDark = CalcTapeApp.isDarkTheme();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_theme_toggle));

        // The toggle must both store "light" or "dark" under the day/night key and set AppCompat's
        // default night mode to match.
        assertEquals(wasDark ? "light" : "dark", AppPrefs.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.prefs_key_daynight), null));
        assertEquals(wasDark ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.getDefaultNightMode());
    }
}
