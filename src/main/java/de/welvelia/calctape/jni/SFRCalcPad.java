/*
 * Wraps one native calculation pad behind a Java object. The constructor asks native code to
 * create the pad and keeps the returned handle, and almost every public method checks that handle
 * and forwards to a private static native function of the same name, passing the handle first. The
 * handle is the only shared state: close destroys the native object and zeroes the handle, after
 * which checked wrappers report an illegal state instead of reaching native code. Some wrappers
 * adapt results, turning int codes into enums, int arrays into comment ranges, byte arrays into
 * stream writes and name lookups into variable objects.
 */
package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorUtil;

/**
 * The wrapper instance and it's context
 */
public class SFRCalcPad extends LibraryLoader implements AutoCloseable {

    /**
     * Opaque handle returned by create. It is non-zero while the native object lives and is set to
     * zero by close, which is the condition checkValidPointer tests. Every instance native call
     * receives this value as its first argument.
     */
    private long nativePointer;

    // ====================================================================
    // C++ functions BEGIN
    // ====================================================================

    private static native long create(SFRCalcExternalEditor editor,
                                      char decimalSeparator,
                                      char thousandsSeparator,
                                      int calcModeStyle);
    /**
     * Each instance native below is static and takes the handle explicitly, so the public wrappers
     * with the same names overload them by parameter list. For example, the public
     * addMemoryValue() resolves its inner call to this addMemoryValue(long) because the argument
     * lists differ.
     */
    private static native void addMemoryValue(long nativePointer);
    private static native void beginUndoTransaction(long nativePointer);
    private static native boolean canModifyTextAtCurrentPosition(long nativePointer, String text);
    private static native boolean canRedo(long nativePointer);
    private static native boolean canUndo(long nativePointer);
    private static native void caretMoveDown(long nativePointer);
    private static native void caretMoveLeft(long nativePointer);
    private static native void caretMoveLineEnd(long nativePointer);
    private static native void caretMoveLineStart(long nativePointer);
    private static native void caretMoveRight(long nativePointer);
    private static native void caretMoveUp(long nativePointer);
    private static native void clearMemory(long nativePointer);
    private static native void clearUndoTransactions(long nativePointer);
    private static native boolean containsErrors(long nativePointer);
    private static native void deleteText(long nativePointer, int start, int len);
    private static native void deleteVariable(long nativePointer, String var, boolean removeLastLine);
    /**
     * Frees the native object. Only close calls it, and the zero check there keeps it to one call
     * per handle.
     */
    private static native void destroy(long nativePointer);
    private static native void endUndoTransaction(long nativePointer);
    private static native void formatLine(long nativePointer, int row, boolean forceRound);
    /**
     * Returns the whole serialized pad as one byte array. The public save overloads write that
     * array to a stream in a single call.
     */
    private static native byte[] save(long nativePointer, String extUncompressedMagicValue);
    private static native String getAddMemoryHint(long nativePointer);
    private static native boolean getCalculatorModeEnabled(long nativePointer);
    private static native int getCaretLineIndex(long nativePointer);
    private static native int getCaretPos(long nativePointer);
    private static native int getConfigVersion(long nativePointer);
    private static native String getCurrentMemoryValue(long nativePointer);
    private static native String getCurrentResult(long nativePointer);
    private static native char getDecimalSeparator(long nativePointer);
    private static native int getDecimals(long nativePointer);
    private static native boolean getDeleteDividerAndSumOnBackspace(long nativePointer);
    private static native boolean getDeleteWhitespaceOnBackspace(long nativePointer);
    private static native boolean getExtendedSyntaxEnabled(long nativePointer);
    private static native boolean getExternalEditorNeedsSync(long nativePointer);
    private static native int getFeed(long nativePointer);
    private static native String getFileName(long nativePointer);
    private static native String getGrandTotalText(long nativePointer);
    private static native String getHtmlText(long nativePointer);
    /**
     * The wrapper treats a null result as no comment range, and otherwise reads elements 0 and 1
     * as start and end.
     */
    private static native int[] getLineCommentRange(long nativePointer, int lineIndex);
    private static native boolean getLineContainsComment(long nativePointer, int row);
    private static native int getLineCount(long nativePointer);
    /**
     * Returns a raw int code that getLineError(int) maps through SFRCalcErrorType.fromInt;
     * getLineType works the same way with SFRCalcLineType.
     */
    private static native int getLineError(long nativePointer, int row);
    private static native String getLineNumberText(long nativePointer, int row);
    private static native int getLineSize(long nativePointer, int row);
    private static native int getLineType(long nativePointer, int row);
    /**
     * Takes no handle, so the library version can be queried without a pad instance and even after
     * close.
     */
    private static native String nativeGetLibVersion();
    private static native boolean getRoundLines(long nativePointer);
    private static native boolean getRoundResults(long nativePointer);
    private static native String getRtfText(long nativePointer, int styleFlags);
    private static native boolean getShowThousandsSeparator(long nativePointer);
    private static native String getSubtractMemoryHint(long nativePointer);
    private static native String getText(long nativePointer, String separator);
    private static native char[] getTextStyle(long nativePointer);
    private static native char getThousandsSeparator(long nativePointer);
    private static native int getVariableCount(long nativePointer);
    private static native int getVariableDefinedInLine(long nativePointer, String name);
    private static native int getVariableEditCaretOffset(long nativePointer, String name);
    private static native String getVariableNameByIndex(long nativePointer, int index);
    private static native int getVariableShortcut(long nativePointer, String name);
    private static native String getVariableValueByName(long nativePointer, String name);
    private static native void insertTextAtCurrentPosition(long nativePointer, String text, boolean ignoreEndOfLine);
    private static native boolean isCompleteCalculation(long nativePointer, int row);
    private static native boolean isSumLine(long nativePointer, int row);
    private static native boolean isValidVariableName(long nativePointer, String name);
    /**
     * Receives the complete input, already read into memory by load(InputStream, String).
     */
    private static native void load(long nativePointer, byte[] data, String extUncompressedMagicValue);
    private static native void reCalc(long nativePointer, int row);
    private static native void redo(long nativePointer);
    private static native void replaceLastUndoTransactionWithSnapshot(long nativePointer, String snapshot);
    private static native void setCalculatorModeEnabled(long nativePointer, boolean enabled);
    private static native void setCalculatorModeStyle(long nativePointer, int style);
    /**
     * Only the two-argument setCaretPos wrapper passes this boolean result back; the one-argument
     * form drops it.
     */
    private static native boolean setCaretPos(long nativePointer, int pos, boolean select);
    private static native void setConfigVersion(long nativePointer, int configVersion);
    private static native void setDecimals(long nativePointer, int decimals);
    private static native void setDeleteDividerAndSumOnBackspace(long nativePointer, boolean enabled);
    private static native void setDeleteWhitespaceOnBackspace(long nativePointer, boolean enabled);
    private static native void setDigitalGrouping(long nativePointer, boolean enabled);
    private static native void setExtendedSyntaxEnabled(long nativePointer, boolean enabled);
    private static native void setExternalEditorNeedsSync(long nativePointer, boolean val);
    private static native void setFeed(long nativePointer, int newFeed);
    private static native void setFileName(long nativePointer, String filename);
    private static native void setMaxVariables(long nativePointer, int maxVariableCount);
    private static native void setNewSeparators(long nativePointer, char decimalSeparator, char separatorSeparator);
    private static native void setRoundLines(long nativePointer, boolean enabled);
    private static native void setRoundResults(long nativePointer, boolean enabled);
    private static native void setSelectionByPosAndLength(long nativePointer, int start, int size);
    private static native void setShowThousandsSeparator(long nativePointer, boolean show);
    private static native void setText(long nativePointer, String text);
    private static native void subtractMemoryValue(long nativePointer);
    private static native void undo(long nativePointer);

    // ====================================================================
    // C++ functions END
    // ====================================================================


    /**
     * Constructor
     * @param externalEditor External editor callback
     * @param decimalSeparator Use this decimal separator
     * @param thousandsSeparator Use this digital grouping separator
     * @param calculatorModeStyle Calculator mode display style
     */
    public SFRCalcPad(SFRCalcExternalEditor externalEditor,
                      char decimalSeparator,
                      char thousandsSeparator,
                      SFRCalcMode calculatorModeStyle)
    {
        // The loader check runs before the first native call the constructor makes.
        assertJniLibIsLoaded();
        // The separators are passed as chars and the mode enum as its int value from getIntValue.
        // The returned handle becomes this object's only link to its native state.
        nativePointer = create(externalEditor,
            decimalSeparator,
            thousandsSeparator,
            calculatorModeStyle.getIntValue());
    }


    /**
     * Raise error and throw a runtime exception when the native pointer is no longer valid
     */
    private void checkValidPointer() {
        // A non-zero handle means the native object is still alive, so the caller may go on to its
        // native call.
        if (nativePointer != 0) {
            return;
        }

        // Zero means close has already destroyed the object, so the error is reported through
        // ErrorUtil instead of passing a zero handle on.
        ErrorUtil.illegalState("Native object was already destroyed!");
    }

    /**
     * <p>Will immediately destroy the native object.</p>
     *
     * <p>WARNING: The object will be unusable afterwards! An exception will be thrown on function calls!</p>
     */
    @Override
    public void close() {
        // Guarding on zero makes close idempotent: a second close does nothing, and destroy is not
        // called again.
        if (nativePointer != 0) {
            destroy(nativePointer);
            // Clearing the handle right after destroy is what makes later wrapper calls stop in
            // checkValidPointer rather than hand a freed pointer to native code.
            nativePointer = 0;
        }
    }




    // ====================================================================
    // Native functions Java wrappers BEGIN
    // ====================================================================
    /** @see #addMemoryValue(long) */
    public void addMemoryValue() {
        // This is the pattern of every instance wrapper: check the handle, then forward it to the
        // native overload. Without the check, calls made after close would reach native code with
        // a zero handle.
        checkValidPointer();
        addMemoryValue(nativePointer);
    }
    /** @see #beginUndoTransaction(long) */
    public void beginUndoTransaction() {
        checkValidPointer();
        // No Java-side state records the open transaction, so nothing here enforces a matching
        // endUndoTransaction call.
        beginUndoTransaction(nativePointer);
    }
    /** @see #canModifyTextAtCurrentPosition(long,String) */
    public boolean canModifyTextAtCurrentPosition(String str) {
        checkValidPointer();
        return canModifyTextAtCurrentPosition(nativePointer, str);
    }
    /** @see #canRedo(long) */
    public boolean canRedo() {
        checkValidPointer();
        // A pure query. redo() does not consult it, so calling redo without checking is left to
        // native handling.
        return canRedo(nativePointer);
    }
    /** @see #canUndo(long) */
    public boolean canUndo() {
        checkValidPointer();
        // Likewise, undo() does not consult this result before forwarding.
        return canUndo(nativePointer);
    }
    /** @see #caretMoveDown(long) */
    public void caretMoveDown() {
        checkValidPointer();
        caretMoveDown(nativePointer);
    }
    /** @see #caretMoveLeft(long) */
    public void caretMoveLeft() {
        checkValidPointer();
        caretMoveLeft(nativePointer);
    }
    /** @see #caretMoveLineEnd(long) */
    public void caretMoveLineEnd() {
        checkValidPointer();
        caretMoveLineEnd(nativePointer);
    }
    /** @see #caretMoveLineStart(long) */
    public void caretMoveLineStart() {
        checkValidPointer();
        caretMoveLineStart(nativePointer);
    }
    /** @see #caretMoveRight(long) */
    public void caretMoveRight() {
        checkValidPointer();
        caretMoveRight(nativePointer);
    }
    /** @see #caretMoveUp(long) */
    public void caretMoveUp() {
        checkValidPointer();
        caretMoveUp(nativePointer);
    }
    /** @see #clearMemory(long) */
    public void clearMemory() {
        checkValidPointer();
        // Clears memory only on the native side; no memory value is cached in Java.
        clearMemory(nativePointer);
    }
    /** @see #clearUndoTransactions(long) */
    public void clearUndoTransactions() {
        checkValidPointer();
        clearUndoTransactions(nativePointer);
    }
    /** @see #containsErrors(long) */
    public boolean containsErrors() {
        checkValidPointer();
        return containsErrors(nativePointer);
    }
    /** @see #deleteText(long,int,int) */
    public void deleteText(int start, int len) {
        checkValidPointer();
        // start and len go to native code without any Java range validation against the text or
        // line sizes.
        deleteText(nativePointer, start, len);
    }
    /** @see #deleteVariable(long,String,boolean) */
    public void deleteVariable(String varName, boolean removeLastLine) {
        checkValidPointer();
        // The name and flag are forwarded unchanged. Whether the name exists is not checked here;
        // getVariable or isValidVariableName can be used first.
        deleteVariable(nativePointer, varName, removeLastLine);
    }
    /** @see #endUndoTransaction(long) */
    public void endUndoTransaction() {
        checkValidPointer();
        endUndoTransaction(nativePointer);
    }
    /** @see #formatLine(long,int,boolean) */
    public void formatLine(int row, boolean forceRound) {
        checkValidPointer();
        // The row is passed without checking it against getLineCount.
        formatLine(nativePointer, row, forceRound);
    }
    /** @see #getAddMemoryHint(long) */
    public String getAddMemoryHint() {
        checkValidPointer();
        return getAddMemoryHint(nativePointer);
    }
    /**
     * Returns a list of all current SFRCalcVariable instances
     * @return list of all variables
     */
    public List<SFRCalcVariable> getAllVariables() {
        // The count is read once before the loop, so the loop visits indexes 0 to count-1 even
        // when some of them yield no variable.
        checkValidPointer();
        final int count = getVariableCount(nativePointer);
        // The count serves as the initial capacity because it is an upper bound on how many
        // variables can be added.
        final List<SFRCalcVariable> ret = new ArrayList<>(count);

        for (int i = 0 ; i < count ; i++) {
            // The name lookup by index may return null, and such indexes are skipped.
            final String varName = getVariableNameByIndex(nativePointer, i);

            if (varName != null) {
                // getVariable does a second lookup by name and returns null when no value is
                // found, so an entry can be dropped here too. For example, with count 3, a null
                // name at index 1 and a null value at index 2, the list holds only the variable at
                // index 0.
                SFRCalcVariable var = getVariable(varName);
                if (var != null) {
                    ret.add(var);
                }
            }
        }

        return ret;
    }
    /** @see #getCalculatorModeEnabled(long) */
    public boolean getCalculatorModeEnabled() {
        checkValidPointer();
        return getCalculatorModeEnabled(nativePointer);
    }
    /** @see #getCaretLineIndex(long) */
    public int getCaretLineIndex() {
        checkValidPointer();
        return getCaretLineIndex(nativePointer);
    }
    /** @see #getCaretPos(long) */
    public int getCaretPos() {
        checkValidPointer();
        return getCaretPos(nativePointer);
    }
    /** @see #getConfigVersion(long) */
    public int getConfigVersion() {
        checkValidPointer();
        return getConfigVersion(nativePointer);
    }
    /** @see #getCurrentMemoryValue(long) */
    public String getCurrentMemoryValue() {
        checkValidPointer();
        // The memory value comes back as native-formatted text and is not parsed here.
        return getCurrentMemoryValue(nativePointer);
    }
    /** @see #getCurrentResult(long) */
    public String getCurrentResult() {
        checkValidPointer();
        return getCurrentResult(nativePointer);
    }
    /** @see #getDecimalSeparator(long) */
    public char getDecimalSeparator() {
        checkValidPointer();
        // The separator is read from native state each call, so it reflects the latest
        // setNewSeparators.
        return getDecimalSeparator(nativePointer);
    }
    /** @see #getDecimals(long) */
    public int getDecimals() {
        checkValidPointer();
        return getDecimals(nativePointer);
    }
    /** @see #getDeleteDividerAndSumOnBackspace(long) */
    public boolean getDeleteDividerAndSumOnBackspace() {
        checkValidPointer();
        return getDeleteDividerAndSumOnBackspace(nativePointer);
    }
    /** @see #getDeleteWhitespaceOnBackspace(long) */
    public boolean getDeleteWhitespaceOnBackspace() {
        checkValidPointer();
        return getDeleteWhitespaceOnBackspace(nativePointer);
    }
    /** @see #getExtendedSyntaxEnabled(long) */
    public boolean getExtendedSyntaxEnabled() {
        checkValidPointer();
        return getExtendedSyntaxEnabled(nativePointer);
    }
    /** @see #getExternalEditorNeedsSync(long) */
    public boolean getExternalEditorNeedsSync() {
        checkValidPointer();
        return getExternalEditorNeedsSync(nativePointer);
    }
    /** @see #getFeed(long) */
    public int getFeed() {
        checkValidPointer();
        return getFeed(nativePointer);
    }
    /** @see #getFileName(long) */
    public String getFileName() {
        checkValidPointer();
        return getFileName(nativePointer);
    }
    /** @see #getGrandTotalText(long) */
    public String getGrandTotalText() {
        checkValidPointer();
        return getGrandTotalText(nativePointer);
    }
    /** @see #getHtmlText(long) */
    public String getHtmlText() {
        checkValidPointer();
        return getHtmlText(nativePointer);
    }
    /** @see #nativeGetLibVersion() */
    public static String getLibVersion() {
        // No pointer check is needed because this static method uses no handle.
        return nativeGetLibVersion();
    }
    /** @see #getLineCommentRange(long,int) */
    public SFRCommentRange getLineCommentRange(int row) {
        checkValidPointer();
        int[] arr = getLineCommentRange(nativePointer, row);

        // A null array becomes a null range, so callers must null-check. Otherwise {4, 9} gives
        // start 4 and end 9, and any elements after index 1 are ignored.
        return (arr != null) ? new SFRCommentRange(arr[0], arr[1]) : null;
    }
    /** @see #getLineContainsComment(long,int) */
    public boolean getLineContainsComment(int row) {
        checkValidPointer();
        return getLineContainsComment(nativePointer, row);
    }
    /** @see #getLineCount(long) */
    public int getLineCount() {
        checkValidPointer();
        // Row arguments of the per-row wrappers are not checked against this count in Java.
        return getLineCount(nativePointer);
    }
    /** @see #getLineError(long,int) */
    public SFRCalcErrorType getLineError(int row) {
        checkValidPointer();
        // The native code is converted by SFRCalcErrorType.fromInt, so the code-to-enum mapping
        // lives there.
        return SFRCalcErrorType.fromInt(getLineError(nativePointer, row));
    }
    /** @see #getLineNumberText(long,int) */
    public String getLineNumberText(int row) {
        checkValidPointer();
        final String ret = getLineNumberText(nativePointer, row);

        // A null from native becomes an empty string, so neither callers nor
        // getLineNumberTextLength ever see null.
        return (ret != null) ? ret : "";
    }
    /** @see #getLineNumberText(long,int) */
    public int getLineNumberTextLength(int row) {
        // No pointer check of its own is needed because getLineNumberText(int) does it. A null
        // native result gives length 0 through the empty-string substitution.
        return getLineNumberText(row).length();
    }
    /** @see #getLineSize(long,int) */
    public int getLineSize(int row) {
        checkValidPointer();
        return getLineSize(nativePointer, row);
    }
    /** @see #getLineType(long,int) */
    public SFRCalcLineType getLineType(int row) {
        checkValidPointer();
        // As with getLineError, the raw code is mapped by SFRCalcLineType.fromInt.
        return SFRCalcLineType.fromInt(getLineType(nativePointer, row));
    }
    /** @see #getRoundLines(long) */
    public boolean getRoundLines() {
        checkValidPointer();
        return getRoundLines(nativePointer);
    }
    /** @see #getRoundResults(long) */
    public boolean getRoundResults() {
        checkValidPointer();
        return getRoundResults(nativePointer);
    }
    /**
     * @see #getRtfText(long,int)
     */
    public String getRtfText() {
        // Uses the fixed flag value 24 as the default and goes through the checked overload.
        return getRtfText(24);
    }
    /**
     * @see #getRtfText(long,int)
     */
    public String getRtfText(int styleFlags) {
        checkValidPointer();
        // styleFlags is forwarded unchanged, with no validation of which bits are set.
        return getRtfText(nativePointer, styleFlags);
    }
    /** @see #getShowThousandsSeparator(long) */
    public boolean getShowThousandsSeparator() {
        checkValidPointer();
        return getShowThousandsSeparator(nativePointer);
    }
    /** @see #getSubtractMemoryHint(long) */
    public String getSubtractMemoryHint() {
        checkValidPointer();
        return getSubtractMemoryHint(nativePointer);
    }
    /** @see #getText(long,String) (with default line separator) */
    public String getText() {
        // Reads the platform line separator from the system property, for example "\n" on Linux or
        // "\r\n" on Windows. It then delegates to the checked overload, where the pointer check
        // happens.
        return getText(System.getProperty("line.separator"));
    }
    /** @see #getText(long,String) */
    public String getText(String separator) {
        checkValidPointer();
        // The separator string is handed to native code unchanged.
        return getText(nativePointer, separator);
    }
    /**
     * For the line editor: returns the text color and style information for each character.
     * The bits are defined in the STYLE_ enum.
     * @return style information per character
     * @throws java.lang.IllegalStateException when the native object was already destroyed
     */
    public char[] getTextStyle() {
        checkValidPointer();
        // The array comes straight from native code, and its char values are not decoded or
        // checked here.
        return getTextStyle(nativePointer);
    }
    /** @see #getThousandsSeparator(long) */
    public char getThousandsSeparator() {
        checkValidPointer();
        return getThousandsSeparator(nativePointer);
    }
    /**
     * Returns a single variable instance by name or null if not found.
     * @param varName the variable name
     * @return variable instance or null
     */
    public SFRCalcVariable getVariable(String varName) {
        checkValidPointer();
        // The value lookup doubles as an existence test: a null value means no such variable, and
        // the three further lookups are skipped.
        final String str = getVariableValueByName(nativePointer, varName);
        if (str == null) {
            return null;
        }

        // The variable is built from three more native calls by the same name. Its fields are
        // final, so it is a snapshot that does not follow later pad changes.
        return new SFRCalcVariable(
            varName,
            str,
            getVariableDefinedInLine(nativePointer, varName),
            getVariableShortcut(nativePointer, varName),
            getVariableEditCaretOffset(nativePointer, varName));
    }
    /** @see #getVariableCount(long) */
    public int getVariableCount() {
        checkValidPointer();
        return getVariableCount(nativePointer);
    }
    /** @see #insertTextAtCurrentPosition(long,String,boolean) */
    public void insertTextAtCurrentPosition(String text, boolean ignoreEndOfLine) {
        checkValidPointer();
        // Both arguments go to native code unchanged; ignoreEndOfLine is not interpreted in Java.
        insertTextAtCurrentPosition(nativePointer, text, ignoreEndOfLine);
    }
    /** @see #isCompleteCalculation(long,int) */
    public boolean isCompleteCalculation(int row) {
        checkValidPointer();
        return isCompleteCalculation(nativePointer, row);
    }
    /** @see #isSumLine(long,int) */
    public boolean isSumLine(int row) {
        checkValidPointer();
        return isSumLine(nativePointer, row);
    }
    /** @see #isValidVariableName(long,String) */
    public boolean isValidVariableName(String name) {
        checkValidPointer();
        // The validity rule lives entirely in native code; Java adds no checks on the name.
        return isValidVariableName(nativePointer, name);
    }
    /**
     * Load the SFRCalcPad from the given data stream
     * @param is input stream
     * @param extUncompressedMagicValue magic value for the uncompressed format
     * @throws IOException forwarded from the input stream
     */
    public void load(InputStream is, String extUncompressedMagicValue) throws IOException {
        checkValidPointer();
        // The stream is read to its end into a byte array before the native load, so an
        // IOException from reading propagates before load runs. The stream is not closed here.
        load(nativePointer, FileUtil.readAllBytes(is), extUncompressedMagicValue);
    }
    /** @see #reCalc(long,int) */
    public void reCalc(int row) {
        checkValidPointer();
        // The row is passed without range checking.
        reCalc(nativePointer, row);
    }
    /** @see #redo(long) */
    public void redo() {
        checkValidPointer();
        redo(nativePointer);
    }
    /** @see #replaceLastUndoTransactionWithSnapshot(long,String) */
    public void replaceLastUndoTransactionWithSnapshot(String msg) {
        checkValidPointer();
        replaceLastUndoTransactionWithSnapshot(nativePointer, msg);
    }
    /**
     * Save the pad data to the output stream
     * @param os output stream
     * @throws IOException Forwarded from the stream write function
     * @see #save(long,String)
     */
    public void save(OutputStream os) throws IOException {
        // Delegates with an empty magic value string; the pointer check happens in the
        // two-argument overload.
        save(os, "");
    }
    /**
     * Save the pad data to the output stream
     * @param os output stream
     * @throws IOException Forwarded from the stream write function
     * @see #save(long,String)
     */
    public void save(OutputStream os, String extUncompressedMagicValue) throws IOException {
        checkValidPointer();
        // Native serialization completes before anything is written, so a write IOException leaves
        // the pad unchanged. The stream is neither flushed nor closed here.
        os.write(save(nativePointer, extUncompressedMagicValue));
    }
    /** @see #setCalculatorModeEnabled(long,boolean) */
    public void setCalculatorModeEnabled(boolean enabled) {
        checkValidPointer();
        setCalculatorModeEnabled(nativePointer, enabled);
    }
    /** @see #setCalculatorModeStyle(long,int) */
    public void setCalculatorModeStyle(int style) {
        checkValidPointer();
        // The style is a raw int here, while the constructor takes an SFRCalcMode and converts it
        // with getIntValue.
        setCalculatorModeStyle(nativePointer, style);
    }
    /** @see #setCaretPos(long,int,boolean) (without select) */
    public void setCaretPos(int pos) {
        checkValidPointer();
        // Passes select as false and discards the native boolean result.
        setCaretPos(nativePointer, pos, false);
    }
    /** @see #setCaretPos(long,int,boolean) */
    public boolean setCaretPos(int pos, boolean select) {
        checkValidPointer();
        // Returns the native result unchanged.
        return setCaretPos(nativePointer, pos, select);
    }
    /** @see #setConfigVersion(long,int) */
    public void setConfigVersion(int version) {
        checkValidPointer();
        setConfigVersion(nativePointer, version);
    }
    /** @see #setDecimals(long,int) */
    public void setDecimals(int decimals) {
        checkValidPointer();
        setDecimals(nativePointer, decimals);
    }
    /** @see #setDeleteDividerAndSumOnBackspace(long,boolean) */
    public void setDeleteDividerAndSumOnBackspace(boolean enabled) {
        checkValidPointer();
        setDeleteDividerAndSumOnBackspace(nativePointer, enabled);
    }
    /** @see #setDeleteWhitespaceOnBackspace(long,boolean) */
    public void setDeleteWhitespaceOnBackspace(boolean enabled) {
        checkValidPointer();
        setDeleteWhitespaceOnBackspace(nativePointer, enabled);
    }
    /** @see #setDigitalGrouping(long,boolean) */
    public void setDigitalGrouping(boolean enabled) {
        checkValidPointer();
        setDigitalGrouping(nativePointer, enabled);
    }
    /** @see #setExtendedSyntaxEnabled(long,boolean) */
    public void setExtendedSyntaxEnabled(boolean enabled) {
        checkValidPointer();
        setExtendedSyntaxEnabled(nativePointer, enabled);
    }
    /** @see #setExternalEditorNeedsSync(long,boolean) */
    public void setExternalEditorNeedsSync(boolean val) {
        checkValidPointer();
        // Only forwards the flag; this class never reads it back itself.
        setExternalEditorNeedsSync(nativePointer, val);
    }
    /** @see #setFeed(long,int) */
    public void setFeed(int newFeed) {
        checkValidPointer();
        setFeed(nativePointer, newFeed);
    }
    /** @see #setFileName(long,String) */
    public void setFileName(String filename) {
        checkValidPointer();
        setFileName(nativePointer, filename);
    }
    /** @see #setMaxVariables(long,int) */
    public void setMaxVariables(int maxVariableCount) {
        checkValidPointer();
        // The count is forwarded without checking it against getVariableCount.
        setMaxVariables(nativePointer, maxVariableCount);
    }
    /** @see #setNewSeparators(long,char,char) */
    public void setNewSeparators(char decimalSeparator, char separatorSeparator) {
        checkValidPointer();
        // Both separators are set in one native call; getDecimalSeparator and
        // getThousandsSeparator read the resulting values back.
        setNewSeparators(nativePointer, decimalSeparator, separatorSeparator);
    }
    /** @see #setRoundLines(long,boolean) */
    public void setRoundLines(boolean enabled) {
        checkValidPointer();
        setRoundLines(nativePointer, enabled);
    }
    /** @see #setRoundResults(long,boolean) */
    public void setRoundResults(boolean enabled) {
        checkValidPointer();
        setRoundResults(nativePointer, enabled);
    }
    /** @see #setSelectionByPosAndLength(long,int,int) */
    public void setSelectionByPosAndLength(int start, int size) {
        checkValidPointer();
        // start and size are forwarded without bounds checks.
        setSelectionByPosAndLength(nativePointer, start, size);
    }
    /** @see #setShowThousandsSeparator(long,boolean) */
    public void setShowThousandsSeparator(boolean show) {
        checkValidPointer();
        setShowThousandsSeparator(nativePointer, show);
    }
    /** @see #setText(long,String) */
    public void setText(String text) {
        checkValidPointer();
        setText(nativePointer, text);
    }
    /** @see #subtractMemoryValue(long) */
    public void subtractMemoryValue() {
        checkValidPointer();
        subtractMemoryValue(nativePointer);
    }
    /** @see #undo(long) */
    public void undo() {
        checkValidPointer();
        // Forwards unconditionally; canUndo is not consulted first.
        undo(nativePointer);
    }
    // ====================================================================
    // Native functions Java wrappers END
    // ====================================================================

}

// EOF
