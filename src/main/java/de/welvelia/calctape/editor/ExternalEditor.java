package de.welvelia.calctape.editor;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import de.welvelia.calctape.jni.CalcTapeExternalEditor;
import de.welvelia.calctape.jni.CalcTapeParagraphStyleEnum;
import de.welvelia.calctape.jni.CalcTapeTextStyleEnum;


import unnamed.CalcTapeUtils;
import unnamed.CommonUtils;
import unnamed.ThemeColors;

/**
 * Mirrors the native editor's text in a StringBuffer and, outside document loading, in an Editable
 * that carries the style spans. It also tracks the character range touched since the range was
 * last cleared.
 */
public class ExternalEditor extends CalcTapeExternalEditor {

    private static final boolean DEBUG = false;
    private Editable editable = new SpannableStringBuilder();
    /**
     * getLength and getText read only this buffer, and it is updated even while loading. The 20000
     * is only an initial capacity, not a limit.
     */
    private final StringBuffer textBuffer = new StringBuffer(20000);
    /**
     * While true, insert and remove touch only textBuffer, and updateLineStyle returns at once, so
     * the Editable and the dirty range stay as they were.
     */
    private boolean isDocumentLoading = false;

    private boolean styleWasUpdated = false;

    // Character range whose text or styling changed since the range was last cleared.
    private int styleDirtyStart = -1;
    private int styleDirtyEnd = -1;

    /**
     * No paragraph-level styles are applied.
     *
     * @param line           the editor line index (unused here)
     * @param startOffset    character offset of the paragraph start (unused here)
     * @param newParagraphId the paragraph style identifier (unused here)
     */
    @Override
    public void updateParagraphStyle(int line, int startOffset, CalcTapeParagraphStyleEnum newParagraphId) {
        // no paragraph-level styles to apply
    }

    /**
     * Applies the inline text style for the text range starting at {@code startOffset}.
     * Removes old spans, then applies the new style via {@link CalcTapeUtils#applyStyleSpan}.
     */
    @Override
    public void updateLineStyle(int startOffset, int length, CalcTapeTextStyleEnum newTextStyle) {
        // The Editable is not kept in step during loading, so offsets from the native side could
        // not be applied to it.
        if (isDocumentLoading) {
            return;
        }
        final int editableLength = this.editable.length();
        // startOffset equal to the length is accepted and gives an empty range. The end is
        // clamped: length 10, start 8 and length 5 give end 10.
        if (startOffset >= 0 && startOffset <= editableLength) {
            final int endOffset = Math.min(length + startOffset, editableLength);
            try {
                // getSpans also returns spans that only overlap the range, so those are removed
                // whole, including their parts outside it.
                CharacterStyle[] spans = editable.getSpans(startOffset, endOffset, CharacterStyle.class);
                for (CharacterStyle span : spans) {
                    editable.removeSpan(span);
                }
                CalcTapeUtils.applyStyleSpan(editable, startOffset, newTextStyle, endOffset);
                // Set only when applying succeeded; an exception leaves the flag and the dirty
                // range unchanged.
                styleWasUpdated = true;
                noteRestyled(startOffset, endOffset);
            } catch (Exception e) {
                CommonUtils.logErrorWithThrowable("updateLineStyle failed at ["
                        + startOffset + ", " + endOffset + "]: " + e.getMessage(), e);
            }
        } else {
            CommonUtils.logError("updateLineStyle: invalid startOffset=" + startOffset
                    + " (editable length=" + editableLength + ")");
        }
    }

    private static void log(String string) {
    }

    /**
     * Existing dirty bounds are first moved to follow the edit, then the inserted text is added. A
     * pure removal adds the empty range at start.
     */
    private void noteEdit(int start, int inserted, int removed) {
        if (styleDirtyStart >= 0) {
            styleDirtyStart = shifted(styleDirtyStart, start, inserted, removed);
            styleDirtyEnd = shifted(styleDirtyEnd, start, inserted, removed);
        }
        noteRestyled(start, start + inserted);
    }

    private void noteRestyled(int rangeStart, int rangeEnd) {
        // -1 means no dirty range. For the end, max with -1 always yields rangeEnd, so no separate
        // check is needed.
        styleDirtyStart = (styleDirtyStart >= 0) ? Math.min(styleDirtyStart, rangeStart) : rangeStart;
        styleDirtyEnd = Math.max(styleDirtyEnd, rangeEnd);
    }

    /**
     * Moves a position past an edit at editStart. Position 10 with 3 removed at 4 gives 7, with 8
     * removed it is clamped to 4, and with 2 inserted it gives 12. Callers pass either inserted or
     * removed, never both.
     */
    private static int shifted(int position, int editStart, int inserted, int removed) {
        if (position <= editStart) {
            return position;
        }
        if (removed > 0) {
            return Math.max(editStart, position - removed);
        }
        return position + inserted;
    }

    @Override
    public void clear() {
        // Text, spans, buffer and dirty range are reset together so the Editable and the buffer
        // stay equal in content.
        editable.clear();
        editable.clearSpans();
        textBuffer.delete(0, textBuffer.length());
        clearStyleDirtyRange();
    }

    public void clearStyleDirtyRange() {
        this.styleDirtyStart = -1;
        this.styleDirtyEnd = -1;
    }

    /**
     * Returns {@code true} exactly once after at least one {@link #updateLineStyle} call has
     * succeeded since the previous call, then resets the internal flag so subsequent calls return
     * {@code false} until another update occurs.
     *
     * @return {@code true} if a style update was recorded since the last call, {@code false}
     * otherwise
     */
    public boolean consumeStyleWasUpdated() {
        boolean styleWasChanged = this.styleWasUpdated;
        styleWasUpdated = false;
        return styleWasChanged;
    }

    public Editable getEditable() {
        return editable;
    }

    @Override
    public int getLength() {
        return textBuffer.length();
    }

    public int getStyleDirtyEnd() {
        return styleDirtyEnd;
    }

    public int getStyleDirtyStart() {
        return styleDirtyStart;
    }

    @Override
    public String getText(int start, int length) {
        // start and start + length must lie within the buffer, otherwise StringBuffer throws.
        return textBuffer.subSequence(start, start + length).toString();
    }

    @Override
    public void insert(int start, String content) {
        if (this.isDocumentLoading) {
            textBuffer.insert(start, content);
        } else {
            // The Editable is changed before the buffer, and the dirty range is noted last with
            // the pre-edit start offset.
            this.editable.insert(start, content);
            textBuffer.insert(start, content);
            this.noteEdit(start, content.length(), 0);
        }
    }

    @Override
    public void remove(int start, int length) {
        if (this.isDocumentLoading) {
            textBuffer.delete(start, start + length);
        } else {
            // Deletion covers [start, start + length), the same range in both stores.
            this.editable.delete(start, start + length);
            textBuffer.delete(start, start + length);
            this.noteEdit(start, 0, length);
        }
    }

    /**
     * The old dirty offsets refer to the previous Editable, so they are dropped. textBuffer is not
     * touched here.
     */
    public void setEditable(Editable editable) {
        this.editable = editable;
        clearStyleDirtyRange();
    }

    public void setIsDocumentLoading(boolean isDocumentLoading) {
        this.isDocumentLoading = isDocumentLoading;
    }
}
