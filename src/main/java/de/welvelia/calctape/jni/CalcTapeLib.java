package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ThrowHelper;

/**
 * Java side of one native calculation tape document. The native object is reached only through
 * nativePointer, and destroy is called only from close, so use try-with-resources or call close
 * explicitly. Every instance method that calls native code goes through checkValidPointer first.
 * The static methods need no instance.
 */
public class CalcTapeLib extends LibraryLoader implements AutoCloseable {

	/**
	 * Every instance entry point takes the handle as its first argument. They are private, so code
	 * outside this class can reach them only through the wrappers below, which check the handle
	 * first.
	 */
	private static native long create(CalcTapeExternalEditor editor, char decimalSeparator, char thousandsSeparator, int externalEditorNeedsSyncMode);
	private static native void destroy(long pointer);

	private static native void load(long pointer, byte[] bytes, String defaultNewFileName);
	private static native byte[] save(long pointer, String defaultSaveFileName);

	private static native void setDecimals(long pointer, int decimals);
	private static native void setMaxVariables(long pointer, int maxVariableCount);
	private static native boolean isValidVariableName(long pointer, String name);
	private static native int getVariableCount(long pointer);
	private static native String getVariableNameByIndex(long pointer, int variableIndex);
	private static native String getVariableValueByName(long pointer, String name);
	private static native int getVariableDefinedInLine(long pointer, String name);
	private static native int getVariableShortcut(long pointer, String name);
	private static native int getVariableEditCaretOffset(long pointer, String name);
	private static native char getDecimalSeparator(long pointer);
	private static native char getThousandsSeparator(long pointer);
	private static native boolean getShowThousandsSeparator(long pointer);
	private static native boolean getDeleteWhitespaceOnBackspace(long pointer);
	private static native boolean getDeleteDividerAndSumOnBackspace(long pointer);
	private static native boolean getBracketsEnabled(long pointer);
	private static native boolean getExtendedSyntaxEnabled(long pointer);
	private static native boolean getCalculatorModeEnabled(long pointer);
	private static native void setNewSeparators(long pointer, char decimalSeparator, char thousandsSeparator);
	private static native void setShowThousandsSeparator(long pointer, boolean value);
	private static native void setDeleteWhitespaceOnBackspace(long pointer, boolean value);
	private static native void setDeleteDividerAndSumOnBackspace(long pointer, boolean value);
	private static native void setBracketsEnabled(long pointer, boolean value);
	private static native void setDigitalGrouping(long pointer, boolean value);
	private static native void setExtendedSyntaxEnabled(long pointer, boolean value);
	private static native void setCalculatorModeEnabled(long pointer, boolean value);
	private static native String getFileName(long pointer);

	private static native void setFileName(long pointer, String fileName);
	private static native int getFeed(long pointer);
	private static native void setFeed(long pointer, int feed);
	private static native boolean getRoundResults(long pointer);
	private static native void setRoundResults(long pointer, boolean value);
	private static native boolean getRoundLines(long pointer);
	private static native void setRoundLines(long pointer, boolean value);
	private static native boolean getRoundFinalSumsOnly(long pointer);
	private static native void setRoundFinalSumsOnly(long pointer, boolean value);

	private static native boolean containsErrors(long pointer);
	private static native boolean getExternalEditorNeedsSync(long pointer);
	private static native void setExternalEditorNeedsSync(long pointer, boolean value);

	private static native boolean isSumLine(long pointer, int lineIndex);
	private static native boolean isCompleteCalculation(long pointer, int lineIndex);
	private static native String getCurrentResult(long pointer);
	private static native void reCalc(long pointer, int localFeed);
	private static native String getGrandTotalText(long pointer);

	private static native String getHtmlText(long pointer);
	private static native String getRtfText(long pointer, int indentTwip);
	private static native char[] getTextMarkup(long pointer);
	private static native char[] getTextStyle(long pointer);
	private static native String getText(long pointer, String newLine);
	private static native char[] getMarkupForRange(long pointer, int from, int to);
	private static native char[] getLineTextStyle(long pointer, int lineIndex);
	private static native void refreshBracketHints(long pointer, int selpos);
	private static native void formatLine(long pointer, int lineIndex, boolean allowPrintNewLine);
	private static native String getLineNumberText(long pointer, int lineIndex);
	private static native int getLineCount(long pointer);

	private static native void beginUndoTransaction(long pointer);
	private static native void endUndoTransaction(long pointer);
	private static native void beginUndoTransactionMergingIntoPrevious(long pointer);
	private static native void clearUndoTransactions(long pointer);
	private static native boolean canUndo(long pointer);
	private static native boolean canRedo(long pointer);

	private static native void undo(long pointer);
	private static native void redo(long pointer);
	private static native void replaceLastUndoTransactionWithSnapshot(long pointer, String snapshotText);
	private static native int getCaretLineIndex(long pointer);
	private static native int getCaretPos(long pointer);
	private static native boolean setCaretPos(long pointer, int selposCandidate, boolean moveLeft);
	private static native void caretMoveLeft(long pointer);
	private static native void caretMoveRight(long pointer);
	private static native void caretMoveUp(long pointer);
	private static native void caretMoveDown(long pointer);
	private static native void caretMoveLineStart(long pointer);
	private static native void caretMoveLineEnd(long pointer);
	private static native void insertTextAtCurrentPosition(long pointer, String text, boolean sameVariableRename);
	private static native void insertOperatorAsText(long pointer, String operatorText);
	private static native boolean canModifyTextAtCurrentPosition(long pointer, String structuralTriggers);
	private static native void deleteText(long pointer, int from, int to);
	private static native void setText(long pointer, String text);
	private static native void setSelectionByPosAndLength(long pointer, int pos, int length);
	private static native boolean getMemoryUsesResult(long pointer);
	private static native void setMemoryUsesResult(long pointer, boolean value);
	private static native String getCurrentMemoryValue(long pointer);
	private static native void addMemoryValue(long pointer);
	private static native void subtractMemoryValue(long pointer);
	private static native String getAddMemoryHint(long pointer);
	private static native String getSubtractMemoryHint(long pointer);
	private static native void clearMemory(long pointer);
	private static native void deleteVariable(long pointer, String variableName, boolean sendUpdateEvents);
	private static native int getLineType(long pointer, int lineIndex);
	private static native int[] getBracketSpans(long pointer, int lineStart, int lineEndIncl);
	private static native int[] getLineCommentRange(long pointer, int lineIndex);
	private static native boolean getLineContainsComment(long pointer, int lineIndex);
	private static native int getLineSize(long pointer, int lineIndex);
	private static native int getLineError(long pointer, int lineIndex);
	private static native String nativeGetErrorText(int errorId, String destName);

	private static native void setConfigVersion(long pointer, int configVersion);
	private static native int getConfigVersion(long pointer);
	private static native void setCalculatorModeStyle(long pointer, int style);
	private static native void setCaretOnOpen(long pointer, int pos);
	private static native int getCaretOnOpen(long pointer);

	private static native String nativeGetScratchpadTitle(String destName);
	private static native String getScratchpadText(long pointer, String destName, int entryIndex);
	private static native String getScratchpadCompactText(long pointer, String destName, int entryIndex, boolean moveInline, boolean forMarkdown);
	private static native String nativeGetSnippetTitle(String destName, int snippetIndex);
	private static native int nativeGetSnippetCount();
	private static native String getSnippetText(long pointer, String destName, int snippetIndex, int lineLength);
	private static native String nativeGetTutorialTitle(String destName, int tutorialIndex);
	private static native int nativeGetTutorialCount();
	private static native String getTutorialText(long pointer, String destName, int tutorialIndex, int lineLength);
	private static native String nativeGetVariablesSectionTitle(String destName);
	private static native String nativeGetTemplatesSectionTitle(String destName);
	private static native String nativeGetLibVersion();
	private static native String nativeGetResLibVersion();
	private static native String nativeGetCoreLibName(String destName);
	private static native String nativeGetResLibName(String destName);
	private static native String nativeGetNotices(String destName);

	private static native String nativeGetCustomButtonName(String destName);

	/**
	 * Handle of the native object owned by this instance. It is nonzero from construction until
	 * close and 0 from then on. Zero is the only marker of the closed state.
	 */
	private long nativePointer;

	/**
	 * Creates a new instance of the calculation tape library.
	 */
	public CalcTapeLib(
			CalcTapeExternalEditor externalEditor,
			char decimal,
			char thousands,
			CalcTapeMode initialMode) {

		// Runs before create, so the library check happens ahead of the first native call this
		// instance makes.
		assertJniLibIsLoaded();
		// A null initialMode fails here with a NullPointerException before any native object
		// exists, so there is nothing to destroy. The mode crosses the boundary as its int value.
		this.nativePointer = create(externalEditor, decimal, thousands, initialMode.getIntValue());
	}

	/**
	 * Guard for every instance wrapper. A closed instance fails here in Java, through ThrowHelper,
	 * instead of passing 0 to native code.
	 */
	private void checkValidPointer(){
		if (nativePointer != 0) {
			return;
		}
		ThrowHelper.throwIllegalState("Native object was already destroyed!");
	}

	/**
	 * Disposes the instance. After that, no function call on this object is allowed anymore.
	 */
	@Override
	public void close(){
		// Idempotent. The pointer is zeroed right after destroy, so a second close does nothing
		// and later calls are stopped by checkValidPointer.
		if (nativePointer != 0){
			destroy(nativePointer);
			nativePointer = 0;
		}
	}

	/**
	 * Loads the data from the stream and treats it as it was contained in a file with this name.
	 *
	 * @param inputStream Where to read the content from
	 * @param loadFileName Name of the file being loaded.
	 */
	public void load(InputStream inputStream, String loadFileName) throws IOException {
		// Checked before reading, so a closed instance leaves the stream unread.
		checkValidPointer();

		// The whole stream is buffered in memory and handed over in one call. loadFileName goes
		// across unchanged as the native default name.
		byte[] data = FileUtil.readAllBytes(inputStream);
		load(this.nativePointer, data, loadFileName);
	}

	/**
	 * Writes the save information of this document to the stream.
	 *
	 * @param outputStream Target where to write the information to.
	 */
	public void save(OutputStream outputStream) throws IOException {
		save(outputStream, "");
	}

	/**
	 * Writes the save information of this document to the stream.
	 *
	 * @param outputStream Target where to write the information to.
	 */
	public void save(OutputStream outputStream, String defaultSaveFileName) throws IOException {
		// The stream receives bytes only after native save has returned all of them. If the native
		// call throws, nothing is written.
		checkValidPointer();
		byte[] data = save(this.nativePointer, defaultSaveFileName);
		outputStream.write(data);
	}

	/**
	 * Determines the number of valid decimals.
	 *
	 * @param decimals Number of valid decimals
	 */
	public void setDecimals(int decimals) {
		checkValidPointer();
		setDecimals(nativePointer, decimals);
	}

	/**
	 * Sets the maximum number of variables.
	 *
	 * @param maxVariables Maximum number of allowed variables.
	 */
	public void setMaxVariables(int maxVariables) {
		checkValidPointer();
		setMaxVariables(nativePointer, maxVariables);
	}

	/**
	 * Checks whether the given string is a valid variable name.
	 *
	 * @param variableName The possible new variable name.
	 * @return Whether the name represents a valid variable name.
	 */
	public boolean isValidVariableName(String variableName) {
		checkValidPointer();
		return isValidVariableName(nativePointer, variableName);
	}

	/**
	 * Returns the current number of variables known.
	 *
	 * @return The number of current variables.
	 */
	public int getVariableCount() {
		checkValidPointer();
		return getVariableCount(nativePointer);
	}

	/**
	 * @return The character that is used by calc tape as decimal separator.
	 */
	public char getDecimalSeparator() {
		checkValidPointer();
		return getDecimalSeparator(nativePointer);
	}

	/**
	 * @return The character that is used by calc tape as thousands separator
	 */
	public char getThousandsSeparator() {
		checkValidPointer();
		return getThousandsSeparator(nativePointer);
	}

	/**
	 * @return Whether thousands separators are shown.
	 */
	public boolean getShowThousandsSeparator() {
		checkValidPointer();
		return getShowThousandsSeparator(nativePointer);
	}

	/**
	 * @return Whether whitespace is deleted when pressing BACKSPACE.
	 */
	public boolean getDeleteWhitespaceOnBackspace() {
		checkValidPointer();
		return getDeleteWhitespaceOnBackspace(nativePointer);
	}

	/**
	 * @return Whether divider and sum are deleted when pressing BACKSPACE.
	 */
	public boolean getDeleteDividerAndSumOnBackspace() {
		checkValidPointer();
		return getDeleteDividerAndSumOnBackspace(nativePointer);
	}

	/**
	 * @return Whether brackets are enabled.
	 */
	public boolean getBracketsEnabled() {
		checkValidPointer();
		return getBracketsEnabled(nativePointer);
	}

	public boolean getExtendedSyntaxEnabled() {
		checkValidPointer();
		return getExtendedSyntaxEnabled(nativePointer);
	}

	public boolean getCalculatorModeEnabled() {
		checkValidPointer();
		return getCalculatorModeEnabled(nativePointer);
	}

	/**
	 * @param decimal The new decimal separator.
	 * @param thousands The new thousands separator.
	 */
	public void setNewSeparators(char decimal,	char thousands) {
		checkValidPointer();
		setNewSeparators(nativePointer, decimal, thousands);
	}

	/**
	 * @param value Pass true to have thousands grouping activated in the output.
	 */
	public void setShowThousandsSeparator(boolean value) {
		checkValidPointer();
		setShowThousandsSeparator(nativePointer, value);
	}

	/**
	 * @param value Pass true to delete whitespace when pressing BACKSPACE.
	 */
	public void setDeleteWhitespaceOnBackspace(boolean value) {
		checkValidPointer();
		setDeleteWhitespaceOnBackspace(nativePointer, value);
	}

	/**
	 * @param value Pass true to delete divider and sum when pressing BACKSPACE.
	 */
	public void setDeleteDividerAndSumOnBackspace(boolean value) {
		checkValidPointer();
		setDeleteDividerAndSumOnBackspace(nativePointer, value);
	}

	/**
	 * @param value Pass true to enable brackets.
	 */
	public void setBracketsEnabled(boolean value) {
		checkValidPointer();
		setBracketsEnabled(nativePointer, value);
	}

	public void setDigitalGrouping(boolean value) {
		checkValidPointer();
		setDigitalGrouping(nativePointer, value);
	}

	public void setExtendedSyntaxEnabled(boolean value) {
		checkValidPointer();
		setExtendedSyntaxEnabled(nativePointer, value);
	}

	public void setCalculatorModeEnabled(boolean value) {
		checkValidPointer();
		setCalculatorModeEnabled(nativePointer, value);
	}

	/**
	 * @return The current file name.
	 */
	public String getFileName() {
		checkValidPointer();
		return getFileName(nativePointer);
	}

	/**
	 * @param fileName The file name of this document.
	 */
	public void setFileName(String fileName) {
		checkValidPointer();
		setFileName(nativePointer, fileName);
	}

	public int getFeed() {
		checkValidPointer();
		return getFeed(nativePointer);
	}

	public void setFeed(int feed) {
		checkValidPointer();
		setFeed(nativePointer, feed);
	}

	public boolean getRoundResults() {
		checkValidPointer();
		return getRoundResults(nativePointer);
	}

	public void setRoundResults(boolean roundEnabled) {
		checkValidPointer();
		setRoundResults(nativePointer, roundEnabled);
	}

	public boolean getRoundLines() {
		checkValidPointer();
		return getRoundLines(nativePointer);
	}

	public void setRoundLines(boolean roundLines) {
		checkValidPointer();
		setRoundLines(nativePointer, roundLines);
	}

	public boolean getRoundFinalSumsOnly() {
		checkValidPointer();
		return getRoundFinalSumsOnly(nativePointer);
	}

	public void setRoundFinalSumsOnly(boolean roundFinalResultsOnly) {
		checkValidPointer();
		setRoundFinalSumsOnly(nativePointer, roundFinalResultsOnly);
	}

	public boolean getExternalEditorNeedsSync() {
		checkValidPointer();
		return getExternalEditorNeedsSync(nativePointer);
	}

	public void setExternalEditorNeedsSync(boolean mode) {
		checkValidPointer();
		setExternalEditorNeedsSync(nativePointer, mode);
	}

	/**
	 * @return If the document contains errors
	 */
	public boolean containsErrors() {
		checkValidPointer();
		return containsErrors(nativePointer);
	}

	/**
	 * Recalculates the document.
	 */
	public void reCalc(int localFeed) {
		checkValidPointer();
		reCalc(nativePointer, localFeed);
	}

	/**
	 * @return True if the given line is a sum line.
	 */
	public boolean isSumLine(int lineIndex) {
		checkValidPointer();
		return isSumLine(nativePointer, lineIndex);
	}

	public boolean isCompleteCalculation(int lineIndex) {
		checkValidPointer();
		return isCompleteCalculation(nativePointer, lineIndex);
	}

	/**
	 * @return The current result.
	 */
	public String getCurrentResult() {
		checkValidPointer();
		return getCurrentResult(nativePointer);
	}

	/**
	 * @return The grand total text.
	 */
	public String getGrandTotalText() {
		checkValidPointer();
		return getGrandTotalText(nativePointer);
	}

	/**
	 * @return html formatted version of the whole calculation tape stored in this library instance.
	 */
	public String getHtmlText() {
		checkValidPointer();
		return getHtmlText(nativePointer);
	}

	/**
	 * @return An rtf formatted version of the calculation tape, using an indentation of 24.
	 */
	public String getRtfText() {
		// RTF measures in twips, 1/20 of a point. So 24 twips is 1.2 pt, and 1440 twips is one
		// inch. This overload does no pointer check of its own; the one it calls does.
		return getRtfText(24);
	}

	/**
	 * @param indentTwip Left indentation for the lines
	 * @return An rtf formatted version of the calculation tape.
	 */
	public String getRtfText(int indentTwip) {
		checkValidPointer();
		return getRtfText(nativePointer, indentTwip);
	}

	public char[] getTextMarkup() {
		checkValidPointer();
		return getTextMarkup(nativePointer);
	}

	public char[] getTextStyle() {
		checkValidPointer();
		return getTextStyle(nativePointer);
	}

	/**
	 * @param newLine The string that is used as line separator
	 * @return The complete text.
	 */
	public String getText(String newLine) {
		checkValidPointer();
		return getText(nativePointer, newLine);
	}

	/**
	 * @return The complete text, using the system line separator.
	 */
	public String getText() {
		// line.separator is "\n" on Linux and macOS and "\r\n" on Windows, so this output differs
		// by platform. Pass a separator explicitly when the text must be the same everywhere.
		return getText(System.getProperty("line.separator"));
	}

	/**
	 * @param from Start index.
	 * @param to End index.
	 */
	public char[] getMarkupForRange(int from, int to) {
		checkValidPointer();
		return getMarkupForRange(nativePointer, from, to);
	}

	public char[] getLineTextStyle(int lineNumber) {
		checkValidPointer();
		return getLineTextStyle(nativePointer, lineNumber);
	}

	public void refreshBracketHints(int valueCaretPos) {
		checkValidPointer();
		refreshBracketHints(nativePointer, valueCaretPos);
	}

	public void formatLine(int lineIndex, boolean rerunGrandTotal) {
		checkValidPointer();
		formatLine(nativePointer, lineIndex, rerunGrandTotal);
	}

	/**
	 * @param lineIndex The index of the line whose number is to be returned.
	 * @return The line number text, or an empty string if there is none.
	 */
	public String getLineNumberText(int lineIndex) {
		checkValidPointer();
		// The native side can return null here.
		String str = getLineNumberText(this.nativePointer, lineIndex);
		// Null is mapped to "", so this method never returns null and callers need no null check.
		if (str != null) {
			return str;
		}
		return "";
	}

	/**
	 * @param lineIndex The index of the line whose number is to be returned.
	 * @return The length of the text returned from getLineNumberText().
	 */
	public int getLineNumberTextLength(int lineIndex) {
		// Relies on getLineNumberText never returning null, so a line without number text gives 0.
		// The pointer check happens inside that call.
		return this.getLineNumberText(lineIndex).length();
	}

	/**
	 * @return The number of lines.
	 */
	public int getLineCount() {
		checkValidPointer();
		return getLineCount(nativePointer);
	}

	public void beginUndoTransaction() {
		checkValidPointer();
		beginUndoTransaction(nativePointer);
	}

	/**
	 * Begins an undo transaction that is merged into the previous one.
	 */
	public void beginUndoTransactionMergingIntoPrevious() {
		checkValidPointer();
		beginUndoTransactionMergingIntoPrevious(nativePointer);
	}

	public void endUndoTransaction() {
		checkValidPointer();
		endUndoTransaction(nativePointer);
	}

	public void clearUndoTransactions() {
		checkValidPointer();
		clearUndoTransactions(nativePointer);
	}

	/**
	 * @return Whether there is something to undo.
	 */
	public boolean canUndo() {
		checkValidPointer();
		return canUndo(nativePointer);
	}

	/**
	 * @return Whether there is something to redo.
	 */
	public boolean canRedo() {
		checkValidPointer();
		return canRedo(nativePointer);
	}

	public void undo() {
		checkValidPointer();
		undo(nativePointer);
	}

	public void redo() {
		checkValidPointer();
		redo(nativePointer);
	}

	/**
	 * Replaces the last undo transaction with the given snapshot.
	 *
	 * @param snapshotText Text as it should be stored for undo.
	 */
	public void replaceLastUndoTransactionWithSnapshot(String snapshotText) {
		checkValidPointer();
		replaceLastUndoTransactionWithSnapshot(nativePointer, snapshotText);
	}

	/**
	 * @return The index of the line, where the caret is located.
	 */
	public int getCaretLineIndex() {
		checkValidPointer();
		return getCaretLineIndex(nativePointer);
	}

	/**
	 * @return Caret position in current input text.
	 */
	public int getCaretPos() {
		checkValidPointer();
		return getCaretPos(nativePointer);
	}

	/**
	 * Sets the caret position.
	 *
	 * @param newCaretPos The position at which the caret should be set.
	 */
	public void setCaretPos(int newCaretPos) {
		checkValidPointer();
		// The third argument is fixed to false and the native boolean result is dropped. Use the
		// two-argument overload to choose the flag and read the result.
		setCaretPos(nativePointer, newCaretPos, false);
	}

	/**
	 * Sets the caret position.
	 *
	 * @param newCaretPos The position at which the caret should be set.
	 */
	public boolean setCaretPos(int newCaretPos, boolean allowMoveRight) {
		checkValidPointer();
		// The flag and the native result pass straight through.
		return setCaretPos(nativePointer, newCaretPos, allowMoveRight);
	}

	/**
	 * Moves the caret to the left.
	 */
	public void caretMoveLeft() {
		checkValidPointer();
		caretMoveLeft(nativePointer);
	}

	/**
	 * Moves the caret to the right.
	 */
	public void caretMoveRight() {
		checkValidPointer();
		caretMoveRight(nativePointer);
	}

	/**
	 * Moves the caret to the line above the current caret line.
	 */
	public void caretMoveUp() {
		checkValidPointer();
		caretMoveUp(nativePointer);
	}

	/**
	 * Moves the caret to the line below the current caret line.
	 */
	public void caretMoveDown() {
		checkValidPointer();
		caretMoveDown(nativePointer);
	}

	/**
	 * Moves the caret to the beginning of the current line.
	 */
	public void caretMoveLineStart() {
		checkValidPointer();
		caretMoveLineStart(nativePointer);
	}

	/**
	 * Moves the caret to the end of the current line.
	 */
	public void caretMoveLineEnd() {
		checkValidPointer();
		caretMoveLineEnd(nativePointer);
	}

	/**
	 * @param additionalText The string to insert.
	 */
	public void insertTextAtCurrentPosition(String additionalText, boolean allowVariableNameReplace) {
		checkValidPointer();
		insertTextAtCurrentPosition(nativePointer, additionalText, allowVariableNameReplace);
	}

	/**
	 * Inserts the given operator as text.
	 *
	 * @param operatorText The operator text.
	 */
	public void insertOperatorAsText(String operatorText) {
		checkValidPointer();
		insertOperatorAsText(nativePointer, operatorText);
	}

	/**
	 * @return Whether the text can be modified at the current caret position.
	 */
	public boolean canModifyTextAtCurrentPosition(String additionalText) {
		checkValidPointer();
		return canModifyTextAtCurrentPosition(nativePointer, additionalText);
	}

	public void deleteText(int from, int to) {
		checkValidPointer();
		deleteText(nativePointer, from, to);
	}

	/**
	 * Replaces the complete text with the given text.
	 *
	 * @param text The new content.
	 */
	public void setText(String text) {
		checkValidPointer();
		setText(nativePointer, text);
	}

	/**
	 * Selects the given section.
	 *
	 * @param pos The new caret pos.
	 * @param length The new length.
	 */
	public void setSelectionByPosAndLength(int pos, int length) {
		checkValidPointer();
		setSelectionByPosAndLength(nativePointer, pos, length);
	}

	public boolean getMemoryUsesResult() {
		checkValidPointer();
		return getMemoryUsesResult(nativePointer);
	}

	public void setMemoryUsesResult(boolean memoryUsesResult) {
		checkValidPointer();
		setMemoryUsesResult(nativePointer, memoryUsesResult);
	}

	/**
	 * @return The current memory value.
	 */
	public String getCurrentMemoryValue() {
		checkValidPointer();
		return getCurrentMemoryValue(nativePointer);
	}

	public void addMemoryValue() {
		checkValidPointer();
		addMemoryValue(nativePointer);
	}

	public void subtractMemoryValue() {
		checkValidPointer();
		subtractMemoryValue(nativePointer);
	}

	/**
	 * @return The hint text.
	 */
	public String getAddMemoryHint() {
		checkValidPointer();
		return getAddMemoryHint(nativePointer);
	}

	/**
	 * Clears the current value in the memory register.
	 */
	public void clearMemory() {
		checkValidPointer();
		clearMemory(nativePointer);
	}

	public String getSubtractMemoryHint() {
		checkValidPointer();
		return getSubtractMemoryHint(nativePointer);
	}

	/**
	 * @param variableName The name of the variable.
	 */
	public void deleteVariable(String variableName, boolean sendUpdateEvents) {
		checkValidPointer();
		deleteVariable(nativePointer, variableName, sendUpdateEvents);
	}

	/**
	 * The native side returns five values per bracket span.
	 */
	public CalcTapeBracketSpan[] getBracketSpans(int pos, int stopPos) {
		checkValidPointer();
		// A flat array holding five ints per span, in the order of the CalcTapeBracketSpan
		// constructor arguments.
		int[] span = getBracketSpans(nativePointer, pos, stopPos);
		// Null becomes an empty array, so this method never returns null.
		if (span==null) {
			return new CalcTapeBracketSpan[0];
		}
		// Integer division. For example, 12 ints give 2 spans and the last 2 are ignored; fewer
		// than 5 ints give an empty array.
		CalcTapeBracketSpan[] bracketSpans = new CalcTapeBracketSpan[span.length/5];
		for (int i = 0; i < bracketSpans.length; i++){
			// Span i starts at index i*5, so span 2 reads indexes 10 to 14.
			int offset = i*5;
			bracketSpans[i] = new CalcTapeBracketSpan(
					span[offset    ],
					span[offset + 1],
					span[offset + 2],
					span[offset + 3],
					span[offset + 4]);
		}
		return bracketSpans;
	}

	public CalcTapeLineType getLineType(int valueCaretPos) {
		checkValidPointer();
		// The native int is mapped by CalcTapeLineType.fromInt, which throws for a value outside
		// its constants.
		return CalcTapeLineType.fromInt(getLineType(nativePointer, valueCaretPos));
	}

	/**
	 * @return The comment range, or null if there is none.
	 */
	public CalcTapeCommentRange getLineCommentRange(int valueCaretPos) {
		checkValidPointer();
		// The native side returns two ints, start then end, or null when the line has no comment
		// range.
		int[] loc = getLineCommentRange(nativePointer, valueCaretPos);
		if (loc != null) {
			return new CalcTapeCommentRange(loc[0], loc[1]);
		} else {
			// Null here, unlike getBracketSpans, which returns an empty array when there is
			// nothing.
			return null;
		}
	}

	/**
	 * @return Whether the line contains a comment.
	 */
	public boolean getLineContainsComment(int valueCaretPos) {
		checkValidPointer();
		return getLineContainsComment(nativePointer, valueCaretPos);
	}

	public int getLineSize(int valueCaretPos) {
		checkValidPointer();
		return getLineSize(nativePointer, valueCaretPos);
	}

	public CalcTapeErrorType getLineError(int valueCaretPos){
		checkValidPointer();
		// The native int is mapped by CalcTapeErrorType.fromInt, so an unexpected value surfaces
		// as whatever that method does with it.
		return CalcTapeErrorType.fromInt(getLineError(nativePointer, valueCaretPos));
	}

	public void setConfigVersion(int configVersion){
		checkValidPointer();
		setConfigVersion(nativePointer, configVersion);
	}

	public int getConfigVersion(){
		checkValidPointer();
		return getConfigVersion(nativePointer);
	}

	public void setCalculatorModeStyle(int cmStyle){
		checkValidPointer();
		setCalculatorModeStyle(nativePointer, cmStyle);
	}

	public void setCaretOnOpen(int valueCaretPos){
		checkValidPointer();
		setCaretOnOpen(nativePointer, valueCaretPos);
	}

	public int getCaretOnOpen(){
		checkValidPointer();
		return getCaretOnOpen(nativePointer);
	}

	/**
	 * @return All known variables.
	 */
	public List<CalcTapeVariable> getAllVariables(){
		checkValidPointer();
		// The count is read once. The loop then walks indexes 0 to count-1 and resolves each by
		// name.
		int count = getVariableCount(this.nativePointer);
		// The capacity is only a hint. A negative count would make the ArrayList constructor throw
		// IllegalArgumentException.
		ArrayList<CalcTapeVariable> list = new ArrayList<>(count);
		for (int i = 0; i < count; i++){
			String varName = getVariableNameByIndex(this.nativePointer, i);
			// Names that come back null are skipped, and so are variables getVariable returns as
			// null, so the list can be shorter than count.
			if (varName != null) {
				// Each variable costs four more native calls plus its own pointer check.
				CalcTapeVariable var = getVariable(varName);
				if (var != null){
					list.add(var);
				}
			}
		}
		return list;
	}

	/**
	 * @return The variable with the given name, or null if it is unknown.
	 */
	public CalcTapeVariable getVariable(String varName){
		checkValidPointer();
		// A null value is the only "unknown" signal. The other fields are queried only after a
		// value is found.
		String varValue = getVariableValueByName(this.nativePointer, varName);
		if (varValue == null){
			return null;
		}
		// Line, shortcut and caret offset are read by name in three separate calls.
		return new CalcTapeVariable(varName, varValue, getVariableDefinedInLine(this.nativePointer, varName),
				getVariableShortcut(this.nativePointer, varName), getVariableEditCaretOffset(this.nativePointer, varName));
	}

	/**
	 * Static wrappers need no instance, so they skip checkValidPointer. The error id is the enum
	 * ordinal, so the constant order of CalcTapeErrorType must match the native ids. Reordering or
	 * inserting constants changes which text comes back.
	 */
	public static String getErrorText(CalcTapeErrorType errorType, String lineBreakIndicator){
		return nativeGetErrorText(errorType.ordinal(), lineBreakIndicator);
	}

	public static String getScratchpadTitle(String lineBreakIndicator){
		return nativeGetScratchpadTitle(lineBreakIndicator);
	}

	public String getScratchpadText(String lineBreakIndicator, int localLineLength){
		checkValidPointer();
		return getScratchpadText(nativePointer,lineBreakIndicator, localLineLength);
	}

	public String getScratchpadCompactText(String lineBreakIndicator, int localLineLength, boolean moveInline){
		// Delegates with forMarkdownTable set to false.
		return getScratchpadCompactText(lineBreakIndicator, localLineLength, moveInline, false);
	}

	public String getScratchpadCompactText(String lineBreakIndicator, int localLineLength, boolean moveInline, boolean forMarkdownTable){
		checkValidPointer();
		return getScratchpadCompactText(nativePointer, lineBreakIndicator, localLineLength, moveInline, forMarkdownTable);
	}

	/**
	 * Static like getSnippetCount. Indexes from 0 to getSnippetCount()-1 cover all snippets that
	 * count reports.
	 */
	public static String getSnippetTitle(String destName, int snippetIndex){
		return nativeGetSnippetTitle(destName, snippetIndex);
	}

	public static int getSnippetCount(){
		return nativeGetSnippetCount();
	}

	public String getSnippetText(String lineBreakIndicator, int snippetIndex, int localLineLength){
		checkValidPointer();
		return getSnippetText(nativePointer, lineBreakIndicator, snippetIndex, localLineLength);
	}

	/**
	 * Static like getTutorialCount. Indexes from 0 to getTutorialCount()-1 cover all tutorials
	 * that count reports.
	 */
	public static String getTutorialTitle(String destName, int tutorialIndex){
		return nativeGetTutorialTitle(destName, tutorialIndex);
	}

	public static int getTutorialCount(){
		return nativeGetTutorialCount();
	}

	public String getTutorialText(String lineBreakIndicator, int tutorialIndex, int localLineLength){
		checkValidPointer();
		return getTutorialText(nativePointer,lineBreakIndicator, tutorialIndex, localLineLength);
	}

	/**
	 * @return Section name for the defined variables.
	 */
	public static String getVariablesSectionTitle(String destName){
		return nativeGetVariablesSectionTitle(destName);
	}

	/**
	 * @return Section name for the templates.
	 */
	public static String getTemplatesSectionTitle(String destName){
		return nativeGetTemplatesSectionTitle(destName);
	}

	/**
	 * This and the following static methods return library-wide strings that do not depend on any
	 * document, so they work without an instance.
	 */
	public static String getLibVersion(){
		return nativeGetLibVersion();
	}

	public static String getResLibVersion(){
		return nativeGetResLibVersion();
	}

	public static String getCoreLibName(String destName){
		return nativeGetCoreLibName(destName);
	}

	public static String getResLibName(String destName){
		return nativeGetResLibName(destName);
	}

	public static String getNotices(String destName){
		return nativeGetNotices(destName);
	}

	public static String getCustomButtonName(String destName){
		return nativeGetCustomButtonName(destName);
	}
}
