/*
 * Marks percent hints that follow a '|' on editor lines with ContrastSuffixSpan spans, using the
 * native CalcTapeLib per-line text styles. refresh orders the selection, calls findHintRanges to
 * turn the text and native styles into bar-to-hint ranges, then calls applyHintSpans to make the
 * spans match them. lineChars and lineStyleRanges are scratch buffers reused across calls.
 * applyHintSpans reads the lineChars filled by the preceding findHintRanges, so the two must run
 * in that order on the same text.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeTextStyleEnum;

import java.util.Arrays;

public final class HintStyler {
    public static final int percentHintStyle = CalcTapeTextStyleEnum.STYLE_PercentHint.ordinal();

    public final Editor editor;
    /**
     * Holds the last applyHintSpans result, or true after a failed refresh. It is passed as
     * clearIfNone, so text without hint lines yields an empty array, and old spans are cleared
     * only when some may still be present.
     */
    public boolean hintsFailed;
    public char[] lineChars = new char[0];
    /**
     * Flat triples of (line index, line start, line end) for the lines to style, grown by
     * doubling.
     */
    public int[] lineStyleRanges = new int[24];
    /**
     * Set once the native style call is missing, after which refresh does nothing.
     */
    public boolean nativeUnavailable;

    public HintStyler(Editor editor) {
        this.editor = editor;
    }

    /**
     * Keys are bar positions and values are {bar, hint start, hint end}. Entries are removed as
     * matching spans are kept, so the map is consumed. Returns true when at least one span is kept
     * or added.
     */
    public final boolean applyHintSpans(Spannable spannable, SparseArray<int[]> sparseArray) {
        boolean changed = false;
        for (ContrastSuffixSpan contrastSuffixSpan : spannable.getSpans(0, spannable.length(), ContrastSuffixSpan.class)) {
            int spanStart = spannable.getSpanStart(contrastSuffixSpan);
            int[] range = sparseArray.get(spanStart);
            boolean matches = true;
            // A span is reused only if it starts at the bar, ends at the hint end, and its text
            // equals the current hint characters.
            if (range != null && spannable.getSpanEnd(contrastSuffixSpan) == range[2] && contrastSuffixSpan.text.length() == range[2] - range[1]) {
                int hintStart = range[1];
                int hintEnd = range[2];
                int pos = hintStart;
                while (true) {
                    if (pos >= hintEnd) {
                        break;
                    }
                    if (this.lineChars[pos] != contrastSuffixSpan.text.charAt(pos - hintStart)) {
                        matches = false;
                        break;
                    }
                    pos++;
                }
                // An existing span that already shows this hint is kept
                if (matches) {
                    sparseArray.remove(spanStart);
                    changed = true;
                    continue;
                }
            }
            spannable.removeSpan(contrastSuffixSpan);
        }
        for (int index = 0; index < sparseArray.size(); index++) {
            int[] range = sparseArray.valueAt(index);
            char[] chars = this.lineChars;
            int hintStart = range[1];
            // The span covers from the bar to the hint end, but it carries only the trimmed hint
            // text.
            spannable.setSpan(new ContrastSuffixSpan(new String(chars, hintStart, range[2] - hintStart)), range[0], range[2], 33);
            changed = true;
        }
        return changed;
    }

    /**
     * Returns null when spans should be left alone: either there are no hint lines and clearIfNone
     * is false, or the line count differs from the native library's.
     */
    public final SparseArray<int[]> findHintRanges(CalcTapeLib calcTapeLib, CharSequence charSequence, int selectionStart, int selectionEnd, boolean clearIfNone) {
        int length = charSequence.length();
        if (this.lineChars.length < length) {
            this.lineChars = new char[Math.max(length, this.lineChars.length * 2)];
        }
        TextUtils.getChars(charSequence, 0, length, this.lineChars, 0);
        int lineIndex = 0;
        int rangeCount = 0;
        boolean hasBar = false;
        int lineStart = 0;
        // Running to pos == length also closes the last line, which has no trailing newline.
        for (int pos = 0; pos <= length; pos++) {
            char c;
            if (pos < length && (c = this.lineChars[pos]) != '\n') {
                hasBar |= c == '|';
            } else {
                // Lines touched by the selection get no hint
                boolean touchesSelection = selectionStart >= 0 && selectionStart <= pos && selectionEnd >= lineStart;
                if (hasBar && !touchesSelection) {
                    if (rangeCount + 3 > this.lineStyleRanges.length) {
                        this.lineStyleRanges = Arrays.copyOf(this.lineStyleRanges, this.lineStyleRanges.length * 2);
                    }
                    int[] ranges = this.lineStyleRanges;
                    ranges[rangeCount] = lineIndex;
                    ranges[rangeCount + 1] = lineStart;
                    ranges[rangeCount + 2] = pos;
                    rangeCount += 3;
                }
                lineIndex++;
                hasBar = false;
                lineStart = pos + 1;
            }
        }
        if (rangeCount == 0) {
            return clearIfNone ? new SparseArray<>() : null;
        }
        // Line indices only match the native line styles when both sides count the same lines.
        if (lineIndex != calcTapeLib.getLineCount()) {
            return null;
        }
        SparseArray<int[]> sparseArray = new SparseArray<>();
        int rangeIndex = 0;
        while (rangeIndex < rangeCount) {
            char[] lineTextStyle = calcTapeLib.getLineTextStyle(this.lineStyleRanges[rangeIndex]);
            int start = this.lineStyleRanges[rangeIndex + 1];
            int end = this.lineStyleRanges[rangeIndex + 2];
            if (lineTextStyle != null) {
                // The style array holds pairs of (style, length)
                int styleIndex = 0;
                while (styleIndex + 1 < lineTextStyle.length && start < end) {
                    // Example: for line "a | 5 " at lineStart 0 with pair (percent hint, 6), min
                    // is 6. start moves to the bar at 2, hintStart skips the space to 4, and
                    // hintEnd trims to 5, giving entry 2 -> {2, 4, 5}.
                    int min = Math.min(lineTextStyle[styleIndex + 1] + start, end);
                    if (lineTextStyle[styleIndex] == percentHintStyle) {
                        // A hint segment without a bar leaves start at min and records nothing.
                        while (start < min && this.lineChars[start] != '|') {
                            start++;
                        }
                        int hintStart = start + 1;
                        while (hintStart < min && this.lineChars[hintStart] == ' ') {
                            hintStart++;
                        }
                        int hintEnd = min;
                        while (hintEnd > hintStart && this.lineChars[hintEnd - 1] == ' ') {
                            hintEnd--;
                        }
                        if (start < min && hintEnd > hintStart) {
                            sparseArray.put(start, new int[]{start, hintStart, hintEnd});
                        }
                    }
                    styleIndex += 2;
                    start = min;
                }
            }
            rangeIndex += 3;
        }
        return sparseArray;
    }

    public final void refresh(CalcTapeLib calcTapeLib) {
        Editor editor = this.editor;
        Editable text = editor.getText();
        if (calcTapeLib == null || text == null || this.nativeUnavailable) {
            return;
        }
        // The selection ends are ordered because a selection can run backwards.
        int min = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int max = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        try {
            SparseArray<int[]> hintRanges = findHintRanges(calcTapeLib, text, min, max, this.hintsFailed);
            if (hintRanges != null) {
                this.hintsFailed = applyHintSpans(text, hintRanges);
            }
        } catch (UnsatisfiedLinkError e) {
            this.nativeUnavailable = true;
            CommonUtils.logError("line styles missing in the native library: " + e.getMessage());
        } catch (RuntimeException e2) {
            this.hintsFailed = true;
            CommonUtils.logErrorWithThrowable("hints behind values: refresh failed", e2);
        }
    }
}
