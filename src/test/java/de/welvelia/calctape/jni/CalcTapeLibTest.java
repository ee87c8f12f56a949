/*
 * Drives the tape engine through CalcTapeLib with a Mirror editor, repeating the call sequences of
 * typing, whole-tape recalculation, undo, save and load, memory and backspace. Each test gets a
 * new engine wired to the mirror, with '.' as the decimal separator, ',' for grouping and degree
 * mode, and close runs after each test. The engine pushes its edits into the mirror through the
 * (start, length) callbacks, so several tests assert that the mirror's text equals getText. type
 * follows each typed character with the recalculation of a line that the caret has left; tape sets
 * the text in one go and recalculates every line.
 */
package de.welvelia.calctape.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tape engine (the native CalcTapeLibJni stand-in) driven through CalcTapeLib the way
 * TextInputWatcher and Editor drive it.
 * It runs in Robolectric's sandbox like every other test: the JNI library loads in one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcTapeLibTest {

	/** Keeps a copy of the text from the (start, length) callbacks, as ExternalEditor does. */
	static class Mirror extends CalcTapeExternalEditor {
		/**
		 * Holds the mirrored text; each override maps a (start, length) callback onto
		 * StringBuilder offsets start to start + length.
		 */
		final StringBuilder text = new StringBuilder();
		@Override public int getLength() { return text.length(); }
		@Override public String getText(int start, int length) { return text.substring(start, start + length); }
		@Override public void insert(int position, String str) { text.insert(position, str); }
		@Override public void remove(int start, int length) { text.delete(start, start + length); }
		@Override public void clear() { text.setLength(0); }
	}

	private final Mirror mirror = new Mirror();
	/**
	 * '.' is the decimal and ',' the grouping separator, which is why the results read 1,234.00.
	 */
	private final CalcTapeLib lib = new CalcTapeLib(mirror, '.', ',', CalcTapeMode.DEG);

	@After
	public void close() {
		// Runs after every test, so each engine is released even when an assertion fails.
		lib.close();
	}

	/** Types char by char like TextInputWatcher; a line change runs Editor's line-leave recalculation. */
	private void type(String s) {
		for (char c : s.toCharArray()) {
			// The caret line is recorded before the insert, so a newline or an operator that
			// starts a new line can be detected afterwards.
			int previousLine = lib.getCaretLineIndex();
			lib.beginUndoTransaction();
			// Characters the engine refuses at the caret, such as a digit inside a sum, are
			// skipped, but the empty undo transaction is still closed.
			if (lib.canModifyTextAtCurrentPosition(String.valueOf(c))) {
				lib.insertTextAtCurrentPosition(String.valueOf(c), true);
			}
			lib.endUndoTransaction();
			// Nothing more happens while the caret stays on the same line, or when the line just
			// left is plain text.
			if (previousLine == lib.getCaretLineIndex() || lib.getLineType(previousLine) == CalcTapeLineType.LT_Text) {
				continue;
			}
			lib.setExternalEditorNeedsSync(false);
			// The recalculation merges into the step of the typed character, so one undo reverts
			// the newline and the formatting of the line it left together.
			lib.beginUndoTransactionMergingIntoPrevious();
			if (lib.isSumLine(previousLine)) {
				// A sum line sits two lines below the last value, past the divider, so the
				// recalculation starts at previousLine - 2; a divider starts it at the line just
				// above.
				lib.reCalc(previousLine - 2);
			} else if (lib.getLineType(previousLine) == CalcTapeLineType.LT_Divider) {
				lib.reCalc(previousLine - 1);
			} else if (lib.isCompleteCalculation(previousLine)) {
				lib.reCalc(previousLine);
			} else if (lib.getLineType(previousLine) == CalcTapeLineType.LT_Number) {
				// A bare number is only formatted, for example 5 becomes 5.00, without any
				// recalculation.
				lib.formatLine(previousLine, false);
			}
			lib.endUndoTransaction();
		}
	}

	/** Sets the text and recalculates every line, as Editor.recalculateAll does. */
	private void tape(String s) {
		lib.setText(s);
		// The caret is moved to the start before each line is recalculated in order.
		lib.setCaretPos(0);
		for (int i = 0; i < lib.getLineCount(); i++) {
			lib.reCalc(i);
		}
	}

	private String line(int i) {
		// A limit of -1 keeps trailing empty strings, so the index of an empty last line still
		// exists.
		return lib.getText("\n").split("\n", -1)[i];
	}

	@Test
	public void typedTapeGivesResultsSumAndGrandTotal() {
		// keypad input: an operator or '=' behind a value starts the next line of the tape
		type("1234+50-10%*2=\n");

		assertEquals("1,234.00\n+50.00\n-10% | 128.40\n*2\n══════════\n2,311.20\n", lib.getText("\n"));
		assertEquals(mirror.text.toString(), lib.getText("\n"));
		assertEquals("1,284.00", lib.getLineNumberText(1));
		assertEquals(CalcTapeLineType.LT_Divider, lib.getLineType(4));
		assertTrue(lib.isSumLine(5));
		assertEquals("2,311.20", lib.getCurrentResult());
		assertEquals("2,311.20", lib.getGrandTotalText());
		// The mirror was updated through callbacks, so the engine still reports that the external
		// editor needs syncing.
		assertTrue(lib.getExternalEditorNeedsSync());
	}

	@Test
	public void lineWithErrorIsMarked() {
		tape("10\n/0\n5 + rent\n+ +3\n(2\n)\nc = 1\nc = 2\n+1\n=");

		assertEquals(CalcTapeErrorType.ERR_None, lib.getLineError(0));
		assertEquals(CalcTapeErrorType.ERR_DivideByZero, lib.getLineError(1));
		assertEquals(CalcTapeErrorType.ERR_VariableUndefined, lib.getLineError(2));
		assertEquals(CalcTapeErrorType.ERR_DoubleOperator, lib.getLineError(3));
		assertEquals(CalcTapeErrorType.ERR_BracketNotClosed, lib.getLineError(4));
		assertEquals(CalcTapeErrorType.ERR_BracketWithoutOpening, lib.getLineError(5));
		assertEquals(CalcTapeErrorType.ERR_VariableAlreadyDefined, lib.getLineError(7));
		assertTrue(lib.containsErrors());
		// lines with errors leave the running result alone: 10 + 1
		assertEquals("11.00", line(10));
	}

	@Test
	public void undoThenRedo() {
		type("5\n+7\n");
		String typed = lib.getText("\n");

		lib.undo();
		// the formatting done on leaving "+7" went into the step of the typed newline
		assertEquals("5.00\n+7", lib.getText("\n"));
		assertEquals(mirror.text.toString(), lib.getText("\n"));
		assertTrue(lib.canRedo());
		lib.redo();
		assertEquals(typed, lib.getText("\n"));
		assertFalse(lib.canRedo());

		// a block insert, recalculated outside the transaction, undoes to the snapshot in one step
		String before = lib.getText("\n");
		// The transaction covers only the insert; the recalculations after it are recorded
		// separately until the snapshot replaces the last step.
		lib.beginUndoTransaction();
		lib.insertTextAtCurrentPosition("1\n=\n", true);
		lib.endUndoTransaction();
		for (int i = 0; i < lib.getLineCount(); i++) {
			lib.reCalc(i);
		}
		lib.replaceLastUndoTransactionWithSnapshot(before);
		lib.undo();
		// After the snapshot replaces the last step, one undo returns exactly to the text taken
		// before the insert.
		assertEquals(before, lib.getText("\n"));
	}

	@Test
	public void saveThenLoadGivesSameText() throws Exception {
		type("12\n+3 coffee\n=\n");
		// Memory is filled before saving, but after loading it reads 0.00.
		lib.addMemoryValue();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		lib.save(out);

		lib.load(new ByteArrayInputStream(out.toByteArray()), "Budget.calc");

		// Loading keeps the formatted lines, the comment "coffee", the divider and the sum 12 + 3
		// = 15.
		assertEquals("12.00\n+3.00 coffee\n══════════\n15.00\n", lib.getText("\n"));
		assertEquals(lib.getText("\n"), mirror.text.toString());
		assertEquals("Budget.calc", lib.getFileName());
		// A loaded file starts with an empty undo history.
		assertFalse(lib.canUndo());
		assertEquals("0.00", lib.getCurrentMemoryValue());
	}

	@Test
	public void closedInstanceRefusesCalls() {
		// No external editor is given, so the instance works without a mirror.
		CalcTapeLib other = new CalcTapeLib(null, '.', ',', CalcTapeMode.DEG);
		other.setText("1");
		other.close();
		// A second close must not throw; only later calls are refused.
		other.close();
		try {
			other.getText();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void percentBracketsSubtotalAndComments() {
		// Lines: 200, "+ (", 10, "+10% tip", ")", "--", empty line, "x 2", "=". The bracket gives
		// 10 + 10% = 11, so 200 + 11 = 211.
		tape("200\n+ (\n10\n+10% tip\n)\n--\n\nx 2\n=");

		// The percentage line shows its computed amount, 10% of 10 = 1.00, after the bar.
		assertEquals("+10% tip | 1.00", line(3));
		int[] comment = {lib.getLineCommentRange(3).start, lib.getLineCommentRange(3).end};
		// The comment range is given as start and end offsets into the "\n"-joined text; the
		// trimmed text in that range is the comment word.
		assertEquals("tip", lib.getText("\n").substring(comment[0], comment[1]).trim());
		assertEquals("211.00", lib.getLineNumberText(4));
		// "--" becomes a subtotal divider, and the empty line after it becomes the sum line that
		// holds 211.
		assertEquals("─────────", line(5).substring(0, 9));
		assertTrue(lib.isSumLine(6));
		assertEquals("211.00", line(6));
		// a subtotal keeps the running result
		assertEquals("422.00", line(9));
		CalcTapeBracketSpan[] spans = lib.getBracketSpans(0, lib.getLineCount() - 1);
		assertEquals(1, spans.length);
		assertEquals(1, spans[0].openLine);
		assertEquals(4, spans[0].closeLine);
		assertEquals(CalcTapeBracketSpan.STATE_CLOSED, spans[0].state);
	}

	@Test
	public void separatorsRoundingAndGrouping() {
		lib.setNewSeparators(',', '.');
		// With ',' as the decimal and '.' for grouping: 1234567.891 + 0.333… = 1234568.224…,
		// rounded to 1.234.568,22 on the sum line.
		tape("1234567,891\n+1/3\n=");
		assertEquals("1.234.567,891", line(0));
		assertEquals("1.234.568,22", line(3));
		lib.setDigitalGrouping(true);
		tape(lib.getText("\n"));
		// Digital grouping puts groups of two above the last three digits, giving 12.34.568,22.
		assertEquals("12.34.568,22", line(3));
		lib.setDigitalGrouping(false);
		lib.setNewSeparators('.', ',');
		tape(lib.getText("\n"));
		assertEquals("1,234,567.891", line(0));

		// rounding modes as Editor sets them: 0 none, 3 final sums only, 2 lines and results
		lib.setRoundResults(false);
		tape("10.005\n+1/3\n=");
		// Unrounded: 10.005 + 0.3333333333 = 10.3383333333, shown to ten places.
		assertEquals("10.3383333333", line(3));
		lib.setRoundFinalSumsOnly(true);
		tape(lib.getText("\n"));
		assertEquals("10.34", line(3));
		// Only the final sum is rounded, to 10.34, while the line's own number text keeps full
		// precision.
		assertEquals("10.3383333333", lib.getLineNumberText(1));
		lib.setRoundFinalSumsOnly(false);
		lib.setRoundLines(true);
		lib.setRoundResults(true);
		tape("10.005\n+1/3\n=");
		// With line rounding on, 10.005 shows as 10.01, and the sum rounds to 10.34.
		assertEquals("10.01", line(0));
		assertEquals("10.34", line(3));
	}

	@Test
	public void variablesAndTheirLimit() {
		tape("a = 2\nb = a x 3\nc = 4\na + b = d\nd\n=");
		assertEquals(CalcTapeLineType.LT_VarDef, lib.getLineType(0));
		assertEquals(CalcTapeErrorType.ERR_VariableLimitReached, lib.getLineError(2));
		assertEquals(2, lib.getVariableCount());

		// A limit of -1 lifts the cap, so after recalculation all four variables exist.
		lib.setMaxVariables(-1);
		tape(lib.getText("\n"));
		assertEquals(4, lib.getVariableCount());
		assertEquals("8.00", lib.getAllVariables().get(3).getValueString());
		assertEquals(3, lib.getAllVariables().get(3).getLineNumber());
		assertEquals("16.00", line(6));
	}

	@Test
	public void memoryKeys() {
		type("40\n+2\n");
		lib.addMemoryValue();
		// Each add stores the current result 42, so two adds make 84.
		lib.addMemoryValue();
		assertEquals("84.00", lib.getCurrentMemoryValue());
		// The hint shows what the next add would store, the current result 42.
		assertEquals("42.00", lib.getAddMemoryHint());
		lib.subtractMemoryValue();
		assertEquals("42.00", lib.getCurrentMemoryValue());
		lib.clearMemory();
		assertEquals("0.00", lib.getCurrentMemoryValue());
	}

	@Test
	public void sumIsProtectedAndBackspaceRemovesDividerAndSum() {
		lib.setDeleteDividerAndSumOnBackspace(true);
		type("10\n+5\n=\n");
		int sumStart = lib.getText("\n").indexOf("15.00");
		lib.setCaretPos(sumStart + 1);
		// With the caret inside the sum 15.00, no text may be inserted there.
		assertFalse(lib.canModifyTextAtCurrentPosition("3"));

		// Backspace is passed as "\b"; with the flag set, it deletes the divider and the sum
		// together, leaving the two value lines.
		lib.insertTextAtCurrentPosition("\b", true);

		assertEquals("10.00\n+5.00\n", lib.getText("\n"));
		assertEquals(mirror.text.toString(), lib.getText("\n"));
	}
}
