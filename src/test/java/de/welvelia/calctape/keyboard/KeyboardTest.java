/*
 * Drives the main screen's calculator keyboard under Robolectric. Before each test a fresh
 * activity is built and the switch button opens the stored segment. Each test then sends clicks or
 * hand-built MotionEvents and advances the main looper with idle(), so that delayed work such as
 * key repeats, swipes and segment changes runs before the asserts. Keys are found by button id
 * among the children of editor.keyboardRenderer.keyboard: find() returns null for an absent key,
 * and key() fails the test instead. KeyboardState values and KeyboardHelper.switchKeyboard set up
 * the segment where a test needs one other than the first.
 */
package de.welvelia.calctape.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.KeyboardHelper;
import unnamed.KeyboardState;

/**
 * The calculator keyboard as the main screen shows it: keys typed on the tape, hold-to-repeat,
 * segment swipe and the keyboard size dragged on the middle toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private CalcTapeActivity activity;
    private Editor editor;

    @Before
    public void showKeyboard() {
        activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        editor = activity.findViewById(R.id.editor);
        // The switch button opens the stored segment, K1 on a fresh start.
        activity.findViewById(R.id.toolbar_btn_switch).performClick();
        // Runs the work the switch click posted, up to 600 ms ahead, so the keyboard's keys exist
        // before a test looks for them.
        idle(600);
    }

    @Test
    public void keysOfTwelvePlusThirtyEqualsPutFortyTwoOnTheTape() {
        press("AC", "1", "2", "PLUS", "3", "0", "EQUALS");
        assertTrue(editor.getText().toString(), editor.getText().toString().contains("42"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRunningResultFitsTheMiddleToolbarOfAPhone() {
        // The expected caption traced: 1234 + 50 = 1284, minus 10 percent gives 1284 − 128.4 =
        // 1155.6, times 2 gives 2311.2, shown grouped with two decimals as "2,311.20".
        press("AC", "1", "2", "3", "4", "PLUS", "5", "0", "MINUS", "1", "0", "PERCENT", "MUL", "2", "EQUALS");
        idle(600);
        TextView caption = activity.findViewById(R.id.toolbar_caption);
        assertEquals("2,311.20", caption.getText().toString());
        // One line, and a line width within the width less the right padding, means the caption
        // neither wraps nor runs under its right edge on a 360dp-wide phone.
        assertEquals(1, caption.getLineCount());
        assertTrue(caption.getLayout().getLineWidth(0) <= caption.getWidth() - caption.getTotalPaddingRight());
    }

    @Test
    public void backspaceDeletesOnceOnTapAndRepeatsWhileHeld() {
        press("AC", "1", "2", "3", "4", "5");
        KeyboardButton back = key(editor, "BACK");
        // Down and up with no looper time between them are a plain tap, which removes one
        // character: "12345" becomes "1234".
        touch(back, MotionEvent.ACTION_DOWN, 1, 1);
        touch(back, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
        assertEquals("1234", editor.getText().toString());
        // Held for a second: repeats start after 750 ms, every 100 ms; the release adds none.
        touch(back, MotionEvent.ACTION_DOWN, 1, 1);
        // Repeats fall at 750, 850 and 950 ms, removing three characters, "1234" to "1"; the next
        // one would come at 1050 ms, after the release.
        idle(1000);
        touch(back, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
        assertEquals("1", editor.getText().toString());
    }

    @Test
    public void swipingTheKeyboardLeftShowsTheNextSegmentsKeys() {
        assertNotNull(find(editor, "MPLUS"));
        Keyboard keyboard = keyboard();
        // A leftward swipe from 10 px inside the right edge to x = 10, across the keyboard at half
        // its height.
        swipe(keyboard, keyboard.getWidth() - 10, 10, keyboard.getHeight() / 2f);
        idle(1000);
        // The memory key MPLUS is gone and SIN is present, so the whole key set was replaced by
        // the next segment's keys.
        assertNull(find(editor, "MPLUS"));
        assertNotNull(find(editor, "SIN"));
    }

    @Test
    public void swipingTheKeysRightChangesTheSegmentAndLeavesTheDrawerShut() {
        DrawerLayout drawer = activity.findViewById(R.id.FileManagerView);
        // A one-element array, so the anonymous listener can count into a local that stays
        // effectively final.
        int[] drawerStates = {0};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerStates[0]++;
            }
        });
        int[] at = new int[2];
        keyboard().getLocationOnScreen(at);
        // through the whole window, as a finger's touch comes
        swipe(activity.getWindow().getDecorView(), at[0] + 20, at[0] + 260, at[1] + keyboard().getHeight() / 2f);
        idle(1000);
        // No drawer state change at all means the drawer never began to open, though the motion
        // went right.
        assertEquals(0, drawerStates[0]);
        assertNull(find(editor, "MPLUS"));
    }

    @Test
    public void draggingTheToolbarStoresTheRatioAndTheNextKeyboardUsesIt() {
        CalcTapeToolbar toolbar = activity.findViewById(2131362432);
        View button = toolbar.findViewById(R.id.toolbar_btn_switch);
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        // All events of the drag carry this one down time, so the toolbar reads them as a single
        // gesture.
        long down = SystemClock.uptimeMillis();
        toolbar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A slow drag (300 ms or more) starts the resize; dragging up grows the keyboard.
        idle(350);
        long now = SystemClock.uptimeMillis();
        // Two moves, 40 and then 70 px upward, both stamped with the same event time after the
        // wait.
        toolbar.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y - 70, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y - 70, 0));
        idle(0);

        SharedPreferences prefs = activity.preferences;
        int ratio = prefs.getInt(activity.getString(R.string.pref_key_keyboard_ratio_portrait), -1);
        // The ratio is read with a default of −1, so a missing key fails here; a drag upward must
        // leave it above 45 and at most 80.
        assertTrue(String.valueOf(ratio), ratio > 45 && ratio <= 80);
        // Only the key for the current orientation may be written; the landscape key stays absent.
        assertFalse(prefs.contains(activity.getString(R.string.pref_key_keyboard_ratio_landscape)));

        editor.hideKeyboard();
        activity.findViewById(R.id.toolbar_btn_switch).performClick();
        idle(0);
        // The reopened keyboard's layout weight must equal ratio / (100 − ratio), e.g. a ratio of
        // 60 gives 60 / 40 = 1.5.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) activity.findViewById(R.id.keyboardLayout).getLayoutParams();
        assertEquals(ratio / (100f - ratio), params.weight, 1e-4f);
    }

    @Test
    public void theKeyboardShownAtStartHidesOnTheToggleAndTheLastOneComesBackOnTheNextStart() {
        // A fresh start with no stored choice shows segment K1.
        assertEquals(KeyboardState.KEYBOARD_K1_VISIBLE, editor.getKeyboardState());
        // the toggle's label is an icon glyph
        assertSame(CalcTapeApp.getIconTypeface(), ((TextView) activity.findViewById(R.id.toolbar_btn_icon)).getTypeface());
        activity.findViewById(R.id.toolbar_btn_icon).performClick();
        idle(600);
        assertEquals(KeyboardState.NO_KEYBOARD_VISIBLE, editor.getKeyboardState());
        // NAV is recorded as the last keyboard after the toggle has hidden K1; a second activity
        // built afterwards must start with NAV, so the choice outlives the activity.
        KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
        Editor next = Robolectric.buildActivity(CalcTapeActivity.class).setup().get().editor;
        assertEquals(KeyboardState.KEYBOARD_NAV_VISIBLE, next.getKeyboardState());
    }

    @Test
    public void swipingTheToolbarBackFromTheSystemKeyboardReopensTheSegmentItLeft() {
        KeyboardHelper.switchKeyboard(editor, "K2", KeyboardState.KEYBOARD_K2_VISIBLE, "_system_phone_function_4x5");
        idle(600);
        // The first toolbar swipe leaves the custom segment for the system keyboard; the second
        // must return to K2, not to K1.
        swipeToolbar();
        assertEquals(KeyboardState.SYSTEM_KEYBOARD_VISIBLE, editor.getKeyboardState());
        swipeToolbar();
        assertEquals(KeyboardState.KEYBOARD_K2_VISIBLE, editor.getKeyboardState());
    }

    @Test
    public void eachKeyOfTheNavigationKeyboardHasAnAction() {
        KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
        idle(600);
        Keyboard keyboard = keyboard();
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            KeyboardButton key = (KeyboardButton) keyboard.getChildAt(i);
            // A key passes if its id is empty or it does something: it has a primary code, it has
            // text to insert, or its layout appends a new line.
            assertTrue(key.getButtonId(), key.getButtonId().isEmpty() || key.getPrimaryCode() != 0
                    || !key.getInsertionData().isEmpty() || key.getLibraryLayout().getButton().isAppendNewLine());
        }
    }

    @Test
    public void lineStartAndEndKeysMoveTheCaretOutsideSelectMode() {
        editor.insertText("12\n+30\n");
        KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
        idle(600);
        editor.setSelection(4);
        press("LINE_START");
        assertEquals(0, editor.getSelectionStart());
        assertEquals(0, editor.getSelectionEnd());
        press("LINE_END");
        assertEquals(5, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());
        // On an empty last line both keys leave the caret where it is.
        int end = editor.getText().length();
        editor.setSelection(end);
        press("LINE_START");
        assertEquals(end, editor.getSelectionStart());
        press("LINE_END");
        assertEquals(end, editor.getSelectionEnd());
        // So they do on an empty first line.
        editor.setSelection(0);
        // Inserting a newline at the start makes the first line empty; the caret is then put back
        // on it.
        editor.insertText("\n");
        editor.setSelection(0);
        press("LINE_START");
        assertEquals(0, editor.getSelectionStart());
    }

    @Test
    @Config(qualifiers = "land")
    public void hidingTheKeyboardBesideTheTapeInLandscapeGivesTheTapeTheWidth() {
        activity.findViewById(R.id.toolbar_btn_icon).performClick();
        idle(600);
        View frame = activity.findViewById(R.id.keyboardLayout);
        // In landscape the keyboard sits beside the tape, so once it is hidden its frame must
        // shrink below a tenth of the editor's width.
        assertTrue(editor.getWidth() > 10 * frame.getWidth());
    }

    @Test
    public void copyResultKeyCopiesTheResultOfTheToolbar() {
        editor.insertText("12\n+30\n");
        KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
        idle(600);
        press("COPY_RESULT");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 12 + 30 = 42, copied in the two-decimal form "42.00".
        assertEquals("42.00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Taps the keys; AC first empties the tape. */
    private void press(String... buttonIds) {
        for (String id : buttonIds) {
            // The looper is run after each key so that work a click posts is done before the next
            // key.
            key(editor, id).performClick();
            idle(0);
        }
    }

    private void swipeToolbar() {
        View toolbar = activity.findViewById(R.id.toolbar);
        // Runs 190 px right at the toolbar's half height, then gives the keyboard change 600 ms.
        swipe(toolbar, 10, 200, toolbar.getHeight() / 2f);
        idle(600);
    }

    /** A quick sideways swipe on the view: down, four moves 10 ms apart, up. */
    private static void swipe(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Move n sits n/4 of the way: for 10 to 200 that is 57.5, 105, 152.5 and 200. The events
        // are only time-stamped ahead; they are dispatched at once, without running the looper.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, y, 0));
        }
        // The up arrives 50 ms after the down, one step after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    public static void idle(long millis) {
        // Advances Robolectric's clock by millis and runs each main-looper task due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, so a later event from another call is not tied to
        // an earlier down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private Keyboard keyboard() {
        // Always the keyboard being shown now, so a reference taken before a segment change can be
        // out of date.
        return editor.keyboardRenderer.keyboard;
    }

    /**
     * Searches the direct children in order and returns the first match, or null so a test can
     * assert a key is absent.
     */
    private static KeyboardButton find(Editor editor, String buttonId) {
        Keyboard keyboard = editor.keyboardRenderer.keyboard;
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            KeyboardButton button = (KeyboardButton) keyboard.getChildAt(i);
            if (buttonId.equals(button.getButtonId())) {
                return button;
            }
        }
        return null;
    }

    /** The key with this button id on the editor's keyboard. */
    public static KeyboardButton key(Editor editor, String buttonId) {
        KeyboardButton button = find(editor, buttonId);
        assertNotNull(buttonId, button);
        return button;
    }
}
