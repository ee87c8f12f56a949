/*
 * Keeps the native pad model in step with edits made in an Android text field, and restyles the
 * lines those edits touch. onTextChanged turns each reported change into pad deletions and
 * insertions inside one undo transaction. It compares the pad's resulting length and caret with
 * what the editor reported, and flags a full resync whenever they differ. afterTextChanged then
 * either copies styles for the dirty lines back into the editor text, or rebuilds the whole editor
 * text from the external editable when a resync is flagged or input was rejected. While an IME for
 * a complex script is composing, the lines are not restyled and only the comment colour is put
 * back. beforeTextChanged clears the per-edit flags that the other two callbacks share.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.editor.ExternalEditor;
import de.welvelia.calctape.jni.CalcTapeCommentRange;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;

import java.util.Locale;

public final class TextInputWatcher implements TextWatcher {
    /**
     * The single-character delete path moves the pad caret past the deleted character, inserts
     * this, and then expects the pad to shrink by exactly one.
     */
    public static final String BACKSPACE = String.valueOf('\b');
    /**
     * Set from the pad after an insertion and read by afterTextChanged to recolour the comment
     * during composition; cleared before every change and by reset.
     */
    public boolean lineHasComment = false;
    /**
     * Set when the pad refuses inserted text; it sends afterTextChanged down the rebuild branch
     * instead of the style sync.
     */
    public boolean rejectedInput = false;
    /**
     * True from a non-read-only onTextChanged until afterTextChanged completes; read-only edits
     * return before setting it.
     */
    public boolean pendingTextChange = false;
    /**
     * The pad line an edit started on, until the editor's next caret callback reads it: the pad
     * caret has already moved on by then, and leaving that line must still recalculate it.
     */
    public int editLine = -1;
    public final Editor editor;
    public final CalcTapeLib calcLib;
    public final ExternalEditor externalEditor;

    /**
     * Caches the last IME key (a subtype language tag or the default IME id) with its
     * complex-script result; the initial null never equals a key, so the first composition always
     * evaluates.
     */
    public String lastLanguageTag = null;
    public boolean lastLanguageMatch = false;

    /**
     * Matches the lowercased tag by prefix, so "ja-JP" or "zh-Hant" match and "en-US" does not;
     * any longer code that begins with a listed pair also matches. Empty gives false, and callers
     * must not pass null.
     */
    public static boolean isComplexScriptLanguage(String langTag) {
        if (langTag.isEmpty()) {
            return false;
        }

        String tag = langTag.toLowerCase(Locale.ROOT);
        return tag.startsWith("ko") ||
               tag.startsWith("ja") ||
               tag.startsWith("zh") ||

               tag.startsWith("bn") ||
               tag.startsWith("hi") ||
               tag.startsWith("ta") ||
               tag.startsWith("te") ||
               tag.startsWith("mr") ||
               tag.startsWith("gu") ||
               tag.startsWith("pa") ||
               tag.startsWith("ml") ||
               tag.startsWith("kn") ||
               tag.startsWith("or") ||
               tag.startsWith("as") ||
               tag.startsWith("ur") ||
               tag.startsWith("ne") ||
               tag.startsWith("si") ||
               tag.startsWith("my") ||

               tag.startsWith("th") ||
               tag.startsWith("km") ||
               tag.startsWith("lo") ||

               tag.startsWith("vi") ||

               tag.startsWith("bo") ||
               tag.startsWith("dz");
    }

    public TextInputWatcher(Editor editor, CalcTapeLib calcLib, ExternalEditor externalEditor) {
        this.editor = editor;
        this.calcLib = calcLib;
        this.externalEditor = externalEditor;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When no composing span exists, these return -1, and an empty span also counts as not
        // composing.
        final int composeStart = BaseInputConnection.getComposingSpanStart(editable);
        final int composeEnd = BaseInputConnection.getComposingSpanEnd(editable);
        boolean hasComposingSpan = composeStart >= 0 && composeEnd > composeStart;

        // Detect whether the active IME composes text for a complex script; the result is cached per IME.
        boolean isComplexScriptLang = false;
        // The IME is only inspected while text is being composed; any exception leaves
        // isComplexScriptLang false and skips the cache update.
        if (hasComposingSpan) {
            try {
                Context context = editor.getContext();
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        InputMethodSubtype currentSubtype = imm.getCurrentInputMethodSubtype();
                        String currentLangTag = "";
                        String langTag = null;
                        
                        // The cache key is the subtype's language tag when it is non-empty,
                        // otherwise the default IME id from secure settings, otherwise "". langTag
                        // stays null when there is no subtype.
                        if (currentSubtype != null) {
                            langTag = currentSubtype.getLanguageTag();
                            if (langTag != null && !langTag.isEmpty()) {
                                currentLangTag = langTag;
                            } else {
                                String currentIME = Settings.Secure.getString(
                                    context.getContentResolver(),
                                    Settings.Secure.DEFAULT_INPUT_METHOD);
                                
                                if (currentIME != null) {
                                    currentLangTag = currentIME;
                                }
                            }
                        } else {
                            String currentIME = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.DEFAULT_INPUT_METHOD);
                            
                            if (currentIME != null) {
                                currentLangTag = currentIME;
                            }
                        }

                        // An unchanged key reuses the cached answer, so the keyword scan below
                        // runs only when the user switches IME or subtype.
                        if (currentLangTag.equals(lastLanguageTag)) {
                            isComplexScriptLang = lastLanguageMatch;
                        } else {
                            boolean langMatch = false;

                            if (langTag != null && !langTag.isEmpty() && isComplexScriptLanguage(langTag)) {
                                langMatch = true;
                            }

                            // The IME id is scanned for language keywords only when there is no
                            // language tag; a non-empty tag that is not complex-script is final.
                            // For example, an id containing "pinyin" matches.
                            if (!langMatch && (langTag == null || langTag.isEmpty())) {
                                final String imeId = currentLangTag.toLowerCase(Locale.ROOT);

                                if (imeId.contains("korean") || imeId.contains(".kor") || imeId.contains("hangul")) {
                                    langMatch = true;
                                } else if (imeId.contains("japanese") || imeId.contains(".jpn") || imeId.contains(".jap")) {
                                    langMatch = true;
                                } else if (imeId.contains("chinese") || imeId.contains(".chn") || imeId.contains("pinyin")) {
                                    langMatch = true;
                                } else if (imeId.contains("indic") || imeId.contains("bengali") ||
                                         imeId.contains("hindi") || imeId.contains("tamil") ||
                                         imeId.contains("telugu") || imeId.contains("marathi") ||
                                         imeId.contains("gujarati") || imeId.contains("punjabi") ||
                                         imeId.contains("malayalam") || imeId.contains("kannada") ||
                                         imeId.contains("odia") || imeId.contains("oriya") ||
                                         imeId.contains("assamese") || imeId.contains("urdu") ||
                                         imeId.contains("nepali") || imeId.contains("sinhala") ||
                                         imeId.contains("sinhalese")) {
                                    langMatch = true;
                                } else if (imeId.contains("burmese") || imeId.contains("myanmar")) {
                                    langMatch = true;
                                } else if (imeId.contains("thai") || imeId.contains("khmer") ||
                                         imeId.contains("lao")) {
                                    langMatch = true;
                                } else if (imeId.contains("vietnam")) {
                                    langMatch = true;
                                } else if (imeId.contains("tibetan") || imeId.contains("dzongkha")) {
                                    langMatch = true;
                                }
                            }

                            lastLanguageTag = currentLangTag;
                            lastLanguageMatch = langMatch;
                            isComplexScriptLang = langMatch;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Only composition in a complex-script IME counts here; composing in other IMEs is styled
        // like ordinary typing.
        final boolean composingIME = hasComposingSpan && isComplexScriptLang;

        if (!composingIME) {
            externalEditor.consumeStyleWasUpdated();
        }

        // If the pad needs no resync and accepted the input, only styles are updated; otherwise
        // the else branch replaces the editor text from the external editable.
        if (!calcLib.getExternalEditorNeedsSync() && !rejectedInput) {
            if (!composingIME) {
                syncStyledText(true);
            } else if (lineHasComment) {
                CalcTapeCommentRange range = calcLib.getLineCommentRange(calcLib.getCaretLineIndex());
                if (range != null) {
                    Editable et = editor.getText();
                    int len = et.length();
                    // Clamps the pad's comment range to the editor text: a range of 5..40 in 30
                    // characters becomes 5..30, and an empty result sets no span.
                    int start = Math.max(0, Math.min(range.start, len));
                    int end = Math.max(start, Math.min(range.end, len));
                    if (start != end) {
                        try {
                            et.setSpan(
                                new ForegroundColorSpan(ThemeColors.commentColor),
                                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            CommonUtils.logErrorWithThrowable("afterTextChanged: comment span failed", e);
                        }
                    }
                }
            }

        } else {
            // The external text is restyled first, so that the decorated copy includes the new
            // styles.
            restyleDirtyLines();

            Editable active = externalEditor.getEditable();
            // The pad caret is read before setText, and it is restored afterwards clamped to the
            // new length: 50 in a 42-character text becomes 42.
            int returnIndex = calcLib.getCaretPos();

            // The text is replaced while this watcher is detached, so the replacement is not fed
            // back into the pad as a new edit.
            editor.detachTextWatcher();
            CharSequence decorated = editor.decorate(active);
            editor.setText(decorated);
            editor.attachTextWatcher();
            editor.setCaretQuietly(Math.max(0, Math.min(returnIndex, editor.getText().length())));
            int currentLineIndex = calcLib.getCaretLineIndex();
            editor.updateLineActions(currentLineIndex);
        }

        // The options menu is invalidated after every change on both branches.
        editor.getActivity().invalidateOptionsMenu();

        // On a sum line, the visible suggestion view is widened to the line's number text plus two
        // characters; a length of 6 gives 8 character widths.
        if (editor.suggestionView.getVisibility() == View.VISIBLE) {
            int pos = editor.calcLib.getCaretLineIndex();

            if (editor.calcLib.isSumLine(pos)) {
                FrameLayout.LayoutParams suggestionParams = (FrameLayout.LayoutParams) editor.suggestionView.getLayoutParams();
                suggestionParams.width = (int)(editor.charWidth * (editor.calcLib.getLineNumberTextLength(pos) + 2));
                editor.suggestionView.requestLayout();
            }
        }

        // Cleared last, after all syncing and layout work for this change has been done.
        pendingTextChange = false;
    }

    /**
     * Restyles only the range marked dirty in the external editable, with no caret fallback.
     * Nothing happens when no range is marked, and style failures, including a missing native
     * method, are only logged.
     */
    public void restyleDirtyLines() {
        Editable externalEditableText = externalEditor.getEditable();
        if (externalEditableText == null) {
            return;
        }

        int[] range = getDirtyLineRange(externalEditableText, -1);
        if (range == null) {
            return;
        }

        int lineStart = range[0];
        int lineEnd = range[1];
        try {
            CalcTapeUtils.applyTextStyles(externalEditableText, calcLib, lineStart, lineEnd);
        } catch (Exception | UnsatisfiedLinkError e) {
            CommonUtils.logErrorWithThrowable("restyling the lines [" + lineStart + ", " + lineEnd + "] failed", e);
        }
    }

    /** Drops the state of the last edit before the editor text is rebuilt from the pad. */
    public void reset() {
        pendingTextChange = false;
        lineHasComment = false;
        rejectedInput = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lineHasComment = false;
        rejectedInput = false;
    }

    /**
     * Restyles the dirty lines of the external editable and copies its character styles into the
     * editor text over the same line range. Both texts must exist and have equal length, otherwise
     * nothing is done. The updatingDecorations flag blocks nested calls.
     */
    public void syncStyledText(boolean fromInputOrPaste) {
        Editable editorEditable = editor.getText();
        Editable externalEditableText = externalEditor.getEditable();

        if (editorEditable == null || externalEditableText == null) {
            return;
        }

        int textLength = editorEditable.length();
        if (textLength != externalEditableText.length()) {
            return;
        }

        if (editor.updatingDecorations) return;

        int editorSelection = -1;
        // For input or paste, the editor selection is the fallback range when nothing is dirty; an
        // out-of-range selection falls back to the pad caret clamped to the text length.
        if (fromInputOrPaste) {
            editorSelection = editor.getSelectionStart();
            if (editorSelection < 0 || editorSelection > textLength) {
                editorSelection = Math.min(Math.max(0, calcLib.getCaretPos()), textLength);
            }
        }

        int[] range = getDirtyLineRange(editorEditable, editorSelection);
        if (range == null) {
            return;
        }

        int lineStart = range[0];
        int lineEnd = range[1];

        try {
            CalcTapeUtils.applyTextStyles(externalEditableText, calcLib, lineStart, lineEnd);
        } catch (Exception | UnsatisfiedLinkError e) {
            CommonUtils.logErrorWithThrowable("restyling the lines [" + lineStart + ", " + lineEnd + "] failed", e);
        }

        // Held true only while spans are copied, and reset in finally even if copying throws.
        editor.updatingDecorations = true;
        try {
            CalcTapeUtils.removeSpansInRange(editorEditable, lineStart, lineEnd);
            CharacterStyle[] spans = externalEditableText.getSpans(lineStart, lineEnd, CharacterStyle.class);
            for (CharacterStyle span : spans) {
                int safeStart = Math.max(lineStart, externalEditableText.getSpanStart(span));
                int safeEnd = Math.min(lineEnd, externalEditableText.getSpanEnd(span));

                if (safeEnd > safeStart) {
                    editorEditable.setSpan(span, safeStart, safeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("syncRestyledSpans failed at [" + lineStart + ", " + lineEnd + "]", e);
        } finally {
            editor.updatingDecorations = false;
        }

        // Dimming runs after the copy, because the copied spans carry the normal colours.
        if (editor.readOnly) {
            editor.dimTextColors();
        }

        editor.refreshDecorations();
    }

    /**
     * Reads and clears the dirty range even when it returns null. It uses that range, or else a
     * caret at preferredCaretPos, clamps it, and widens it to whole lines. In "12+3\n4*5\n" with
     * caret 6, the result is [5, 8]. A caret on the empty last line (9) gives null.
     */
    public int[] getDirtyLineRange(Editable editableText, int preferredCaretPos) {
        int dirtyStart = externalEditor.getStyleDirtyStart();
        int dirtyEnd = externalEditor.getStyleDirtyEnd();
        externalEditor.clearStyleDirtyRange();

        int rangeStart;
        int rangeEnd;

        if (dirtyStart >= 0) {
            rangeStart = dirtyStart;
            rangeEnd = dirtyEnd;
        } else if (preferredCaretPos >= 0) {
            rangeStart = preferredCaretPos;
            rangeEnd = preferredCaretPos;
        } else {
            return null;
        }

        int textLength = editableText.length();
        rangeStart = Math.max(0, Math.min(rangeStart, textLength));
        rangeEnd = Math.max(rangeStart, Math.min(rangeEnd, textLength));

        int lineStart = rangeStart;
        while (lineStart > 0 && editableText.charAt(lineStart - 1) != '\n') {
            lineStart--;
        }

        int lineEnd = rangeEnd;
        // The end stops before the next '\n' and is exclusive, so the newline itself is never
        // restyled.
        while (lineEnd < textLength && editableText.charAt(lineEnd) != '\n') {
            lineEnd++;
        }

        if (lineEnd <= lineStart) {
            return null;
        }
        return new int[]{lineStart, lineEnd};
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Records the uptime of every change, including read-only ones.
        ReviewPromptManager.getInstance().lastSaveTime = SystemClock.uptimeMillis();

        // A read-only editor shows a notice for any real change and leaves the pad untouched.
        if (editor.readOnly) {
            if (before > 0 || count > 0) {
                MessageDialog.showFeatureGate(editor.getActivity(), R.string.feature_gate_edit_history_read_only);
            }
            return;
        }

        pendingTextChange = true;

        String newText = s.toString();
        int insertEnd = start + count;
        String insertedText = newText.substring(start, insertEnd);
        // The pad receives half-width text; if conversion changed anything, the editor still shows
        // the original characters, so a resync is forced further down.
        String normalizedText = Editor.toHalfWidth(insertedText);
        boolean pureHalfWidth = normalizedText.equals(insertedText);

        int textLength = calcLib.getText().length();
        // A start past the pad's end means editor and pad disagree; the edit is applied at the
        // pad's end and a full resync is flagged.
        if (start > textLength) {
            CommonUtils.logError("onTextChanged: start=" + start + " > pad length=" + textLength +
                          " — clamping; editor and pad out of sync");
            calcLib.setExternalEditorNeedsSync(true);
            start = textLength;
        } else if (start < 0) {
            start = 0;
        }

        // The deletion and insertion of one change share a transaction, so a replacement is undone
        // as a single step; endUndoTransaction closes it below.
        calcLib.beginUndoTransaction();

        calcLib.setCaretPos(start);
        // Keeps the line of the first edit until the caret callback clears editLine, even across
        // several changes.
        if (editLine < 0) {
            editLine = calcLib.getCaretLineIndex();
        }

        // Deletions are applied before insertions, because a replacement arrives as one change
        // with both before and count above zero.
        if (before > 0) {
            // When a paste cannot go in at this position, nothing is deleted and the resync
            // restores the editor from the pad.
            if (editor.pasting && !calcLib.canModifyTextAtCurrentPosition(normalizedText)) {
                calcLib.setExternalEditorNeedsSync(true);
            } else if (before == 1 && count == 0) {
                // A single deleted character is passed to the pad as a backspace.
                int originalPadLength = calcLib.getText().length();
                // The caret goes just after the deleted character before the backspace is
                // inserted: deleting index 4 puts the caret at 5.
                calcLib.setCaretPos(Math.min(start + 1, originalPadLength));
                calcLib.insertTextAtCurrentPosition(BACKSPACE, true);
                editor.documentDirty = true;

                int padLengthDiff = originalPadLength - calcLib.getText().length();
                // The pad must shrink by exactly before - count = 1. Any other change, or a cut,
                // forces a resync.
                if (padLengthDiff != before - count) {
                    calcLib.setExternalEditorNeedsSync(true);
                } else if (editor.cutting) {
                    calcLib.setExternalEditorNeedsSync(true);
                }
            } else {
                int originalPadLength = calcLib.getText().length();
                // Counts the pad characters from start to the end: with pad length 10, start 8 and
                // before 5, only 2 characters are deleted.
                int deletionStartIndex = Math.max(0, originalPadLength - start);
                int count_to_delete = Math.min(before, deletionStartIndex);

                if (count_to_delete > 0) {
                    calcLib.deleteText(start, count_to_delete);
                    editor.documentDirty = true;

                    int newPadLength = calcLib.getText().length();
                    int padLengthDiff = originalPadLength - newPadLength;

                    // A pad that deleted a different amount forces a resync; otherwise the caret
                    // returns to start, ready for any insertion.
                    if (padLengthDiff != count_to_delete) {
                        calcLib.setExternalEditorNeedsSync(true);
                    } else {
                        if (editor.cutting) {
                            calcLib.setExternalEditorNeedsSync(true);
                        }

                        calcLib.setCaretPos(start);
                    }
                }
            }
        }

        if (count > 0) {
            // A typed newline disarms the literal-operator mode; pasted newlines do not.
            if (!editor.pasting && normalizedText.indexOf('\n') >= 0) {
                editor.setLiteralOperatorArmed(false);
            }
            // Refused text only raises the flag and an error toast; afterTextChanged then rebuilds
            // the editor text, so the typed characters disappear.
            if (!calcLib.canModifyTextAtCurrentPosition(normalizedText)) {
                rejectedInput = true;
                ColorUtilsBase.showToast(R.color.toast_error,
                    editor.getActivity().getString(R.string.cannot_modify_result));
            } else {
                int originalLength = calcLib.getText().length();

                // A single typed operator character, in ASCII or Unicode form, is inserted as
                // literal text while the mode is armed, and the line is remembered.
                if (editor.literalOperatorArmed && !editor.pasting && !editor.cutting
                        && normalizedText.length() == 1
                        && "+-*/×÷➗−".indexOf(normalizedText.charAt(0)) >= 0) {
                    editor.literalOperatorLine = editor.calcLib.getCaretLineIndex();
                    try {
                        calcLib.insertOperatorAsText(normalizedText);
                    } catch (UnsatisfiedLinkError e) {
                        // Fall back to the normal insert path so typing still works.
                        CommonUtils.logError("insertOperatorAsText missing in the native library: " + e.getMessage());
                        calcLib.insertTextAtCurrentPosition(normalizedText, true);
                    }
                } else {
                    calcLib.insertTextAtCurrentPosition(normalizedText, true);
                }
                editor.documentDirty = true;

                // Looks up the caret line after the insertion, which may be a new line if a
                // newline was typed.
                lineHasComment = calcLib.getLineContainsComment(calcLib.getCaretLineIndex());

                int newLength = calcLib.getText().length();
                int actualLengthDiff = newLength - originalLength;

                // Typing "12" at position 5 must leave the pad caret at 7 and the pad 2 characters
                // longer. Anything the pad adds or drops beyond that forces a resync.
                if (!calcLib.getExternalEditorNeedsSync() &&
                    (calcLib.getCaretPos() != insertEnd || actualLengthDiff != count)) {
                    calcLib.setExternalEditorNeedsSync(true);
                }
            }
        }

        if (!pureHalfWidth) {
            calcLib.setExternalEditorNeedsSync(true);
        }

        calcLib.endUndoTransaction();

        // After every pad edit, the toolbar title shows the pad's current result.
        KeyboardHelper.setToolbarTitle(
                (CalcTapeToolbar) editor.getRootView().findViewById(R.id.toolbar), calcLib.getCurrentResult());

        editor.updateKeyboardLines();

        editor.watchLayout();
    }
}
