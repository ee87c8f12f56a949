/*
 * Runs the editor inside a real main activity, with its tape engine behind it, and checks typing,
 * error marking, undo and redo, memory, pasting and read-only mode. Each check goes through a
 * public entry point (insertText, toolbar buttons, a key click listener, the context-menu paste,
 * onKeyDown) and then reads the engine's text through text(), which also asserts that the view and
 * the engine agree.
 */
package de.welvelia.calctape.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;

import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.jni.CalcTapeErrorType;
import de.welvelia.calctape.keyboard.KeyboardButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CalcKeyClickListener;

/** The editor as the main screen joins it, with the tape engine behind it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private CalcTapeActivity activity;
    private Editor editor;

    @Before
    public void openMainScreen() {
        // A fresh activity is built for each test, so the tape, memory and undo history start
        // empty.
        activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        editor = activity.editor;
    }

    private String text() {
        // the view always shows the engine's text
        assertEquals(editor.calcLib.getText(), editor.getText().toString());
        return editor.getText().toString();
    }

    /**
     * Builds a throwaway key carrying only a primary code and passes it to a new listener bound to
     * this editor, so a key press can be exercised without a keyboard layout.
     */
    private void press(int primaryCode) {
        KeyboardButton key = new KeyboardButton(activity);
        key.setPrimaryCode(primaryCode);
        CalcKeyClickListener keys = new CalcKeyClickListener();
        keys.editor = editor;
        keys.onClick(key);
    }

    @Test
    public void typedTapeShowsRunningResultsAndTotal() {
        editor.insertText("1234+50-10%*2=\n");

        // Trace: 1234 + 50 = 1284; 10% of 1284 is 128.40, which 1284 − 128.40 turns into 1155.60;
        // times 2 gives 2311.20, shown after the divider.
        assertEquals("1,234.00\n+50.00\n-10% | 128.40\n*2\n══════════\n2,311.20\n", text());
        assertEquals("2,311.20", editor.calcLib.getGrandTotalText());
    }

    @Test
    public void errorLineIsMarked() {
        editor.insertText("10\n/0\n+5\n");

        assertEquals(CalcTapeErrorType.ERR_DivideByZero, editor.errorTypes.get(1));
        assertFalse(editor.errorTypes.containsKey(0));
        assertTrue(editor.gutter.highlightedLines.contains(1));
    }

    @Test
    public void undoAndRedoButtons() {
        editor.insertText("5\n+7\n");
        String typed = text();
        assertTrue(editor.calcLib.canUndo());

        // an inserted text is one undo step
        activity.findViewById(2131361947).performClick();
        // A single click empties the whole tape, which shows that the insert was recorded as one
        // step, and it makes redo available.
        assertEquals("", text());
        assertTrue(editor.calcLib.canRedo());

        activity.findViewById(2131361943).performClick();
        // The second button restores exactly the typed text and uses up the only redo step.
        assertEquals(typed, text());
        assertFalse(editor.calcLib.canRedo());
    }

    @Test
    public void memoryPlusThenRecall() {
        editor.insertText("40\n+2\n");
        press(-22);
        // After the first key, memory holds the running result 40 + 2 = 42.
        assertEquals("42.00", editor.calcLib.getCurrentMemoryValue());

        press(-24);
        // The second key appends the memory value as the last line of the tape.
        assertTrue(text().endsWith("\n42.00"));
    }

    @Test
    public void pastedNumberGetsTheCurrentDecimalSeparator() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds a comma decimal, and the tape uses '.' as its decimal separator.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "1234,5"));

        editor.onTextContextMenuItem(android.R.id.paste);

        // The paste is converted to 1234.5 and inserted without grouping.
        assertEquals("1234.5", text());
    }

    @Test
    public void pastedWholeNumberIsInsertedAsItIs() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "12"));

        press(-13);

        // The key pastes the clipboard's "12" with no change, since there is no separator to
        // convert.
        assertEquals("12", text());
    }

    @Test
    public void readOnlyRefusesInput() {
        editor.setReadOnlyMode(true);
        // The input filters must be reapplied after switching the mode so that they see read-only.
        activity.applyInputFilters(false);

        editor.insertText("5");
        // onKeyDown returns true, so the key is consumed, yet nothing is inserted.
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_6, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6)));

        assertEquals("", text());
    }
}
