/*
 * Keeps the editor's cross-line bracket markup in step with the native CalcTapeLib. updateBrackets
 * reads the line count and bracket spans from the library, rebuilds each line's start offset from
 * the text, and counts how many spans are open on each line. refreshBracketSpans then adds or
 * drops one BracketSpan per line, indented by two '0' widths per open bracket. Afterwards the
 * spans, line starts, each span's widest-line width, the digit width and the deepest span around
 * the caret line are stored in fields, and the editor is invalidated. All static helpers except
 * refreshBracketSpans are pure; that one edits the Spannable in place.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.util.TypedValue;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeBracketSpan;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeThemes;

import java.util.Arrays;

public final class BracketSpanHighlighter {
    /**
     * Shared zero-length array used as the no-spans value, so an empty result allocates nothing.
     */
    public static final CalcTapeBracketSpan[] EMPTY_SPANS = new CalcTapeBracketSpan[0];
    public final Rect bracketBounds = new Rect();
    public CalcTapeThemes.BracketTones bracketTones;
    public CalcTapeBracketSpan[] bracketSpans = EMPTY_SPANS;
    public int depthLimit = 0;
    /**
     * Set once a native call throws UnsatisfiedLinkError; from then on updateBrackets returns at
     * once.
     */
    public boolean nativeUnavailable = false;
    /**
     * Width of "0" in the editor paint from the last completed update; each open bracket indents
     * by twice this.
     */
    public float charWidth = 0.0f;
    /**
     * Index into bracketSpans of the deepest span covering the caret's line, or -1 when there is
     * none.
     */
    public int selected = -1;
    public final Paint bracketPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Rect contentBounds = new Rect();
    public final TypedValue textValue = new TypedValue();
    /** Indexes of the spans covering the line being drawn, outermost first; grows when full. */
    public int[] order = new int[8];
    public int activeRuleColor;
    public int[] toneColors;
    /**
     * Start offset of each text line from the last update, ascending, with the first entry 0.
     */
    public int[] lineStarts = new int[0];
    /**
     * Per-span width, parallel to bracketSpans: the widest trimmed line the span covers, indent
     * included.
     */
    public float[] startWidths = new float[0];
    // Set when cross-line spans were applied (or their refresh failed), so they get cleared later.
    public boolean crossLineFailed = false;
    public final Editor host;

    public BracketSpanHighlighter(Editor editor) {
        this.host = editor;
        this.bracketPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Maps a character offset to its line index; starts must be ascending. An exact hit returns
     * that index; otherwise binarySearch gives -(insertion point)-1, and the line is the insertion
     * point minus one, clamped at 0. Example: starts {0,5,9} and offset 7 give -3, so the line is
     * 3-2 = 1.
     */
    public static int lineIndexOf(int[] starts, int offset) {
        int found = Arrays.binarySearch(starts, offset);
        if (found >= 0) {
            return found;
        }
        return Math.max(0, (-found) - 2);
    }

    // Returns the start offset of each line, or null when the text's line count differs from lineCount.
    public static int[] computeLineStarts(int lineCount, CharSequence text) {
        // A non-positive count yields null, the same as a mismatch.
        if (lineCount <= 0) {
            return null;
        }
        // starts[0] stays 0, and each newline at index i opens the next line at i+1. Example:
        // "a\nb" with lineCount 2 gives {0,2}; "a\n" also counts as two lines, the second one
        // empty.
        int[] starts = new int[lineCount];
        int line = 0;
        int length = text.length();
        for (int index = 0; index < length; index++) {
            if (text.charAt(index) == '\n') {
                line++;
                // More newlines than lineCount-1 means the count and the text disagree, so this
                // returns before writing past the array.
                if (line == lineCount) {
                    return null;
                }
                starts[line] = index + 1;
            }
        }
        // Fewer newlines than lineCount-1 is also a mismatch.
        if (line + 1 != lineCount) {
            return null;
        }
        return starts;
    }

    public static int[] countOpenBrackets(CalcTapeBracketSpan[] spans, int lineCount) {
        int[] counts = new int[lineCount];
        for (CalcTapeBracketSpan span : spans) {
            if (span.openLine >= 0) {
                int last = Math.min(span.endLine, lineCount - 1);
                for (int line = span.openLine + 1; line <= last; line++) {
                    counts[line] = counts[line] + 1;
                }
            }
        }
        return counts;
    }

    /**
     * Syncs BracketSpan objects with openCounts in place and returns whether any BracketSpan is
     * left on the text afterwards. The indent formula here must match the one used when adding;
     * otherwise every span would be dropped and re-added on each call.
     */
    public static boolean refreshBracketSpans(Spannable spannable, int[] lineStarts, int[] openCounts, float charWidth) {
        int length = spannable.length();
        boolean[] kept = new boolean[lineStarts.length];
        BracketSpan[] existing = spannable.getSpans(0, length, BracketSpan.class);
        boolean found = false;
        for (BracketSpan bracketSpan : existing) {
            int spanStart = spannable.getSpanStart(bracketSpan);
            int line = lineIndexOf(lineStarts, spanStart);
            // A span is kept only if it is the first one kept on its line, starts exactly at the
            // line start, ends at the next line's start (the text length for the last line), and
            // still has the current level and indent. Anything else, including duplicates, is
            // removed.
            if (kept[line] || spanStart != lineStarts[line]) {
                spannable.removeSpan(bracketSpan);
            } else {
                int spanEnd = spannable.getSpanEnd(bracketSpan);
                int next = line + 1;
                if (spanEnd != (next < lineStarts.length ? lineStarts[next] : length) || bracketSpan.level != openCounts[line] || bracketSpan.indent != Math.round(openCounts[line] * 2 * charWidth)) {
                    spannable.removeSpan(bracketSpan);
                } else {
                    kept[line] = true;
                    found = true;
                }
            }
        }
        // The second pass adds a span to each non-empty line that has open brackets but no kept
        // span. Example: count 2 with charWidth 8.5 gives an indent of round(34.0) = 34.
        for (int line = 0; line < lineStarts.length; line++) {
            int next = line + 1;
            int lineEnd = next < lineStarts.length ? lineStarts[next] : length;
            int count = openCounts[line];
            if (count > 0 && !kept[line] && lineEnd > lineStarts[line]) {
                spannable.setSpan(new BracketSpan(count, Math.round(2 * count * charWidth)), lineStarts[line], lineEnd, 51);
                found = true;
            }
        }
        return found;
    }

    public final void updateBrackets(CalcTapeLib calcTapeLib) {
        Editable text = this.host.getText();
        // Once nativeUnavailable is set, every later call stops here.
        if (calcTapeLib == null || text == null || this.nativeUnavailable) {
            return;
        }
        int lineCount;
        CalcTapeBracketSpan[] bracketSpansForDisplayRows;
        try {
            lineCount = calcTapeLib.getLineCount();
            if (lineCount > 0) {
                bracketSpansForDisplayRows = calcTapeLib.getBracketSpans(0, lineCount - 1);
            } else {
                bracketSpansForDisplayRows = EMPTY_SPANS;
            }
        } catch (UnsatisfiedLinkError e2) {
            this.nativeUnavailable = true;
            CommonUtils.logError("brackets across lines missing in the native library: " + e2.getMessage());
            return;
        }
        // With no spans from the library and no BracketSpans applied last time, there is nothing
        // to remove. Otherwise the refresh below still runs with all counts at zero, which strips
        // the old spans and resets crossLineFailed to false.
        if (bracketSpansForDisplayRows.length == 0 && !this.crossLineFailed) {
            if (this.bracketSpans.length > 0) {
                this.bracketSpans = EMPTY_SPANS;
                this.host.invalidate();
            }
            return;
        }
        // A null result, meaning the line count is out of step with the text, leaves all state
        // from the previous update untouched.
        int[] starts = computeLineStarts(lineCount, text);
        if (starts == null) {
            return;
        }
        int[] openCounts = countOpenBrackets(bracketSpansForDisplayRows, lineCount);
        // The width of one digit serves as the character unit for indents.
        float measuredWidth = this.host.getPaint().measureText("0");
        try {
            // The result is true whenever BracketSpans are left on the text, which makes the next
            // call run even if the library then reports no spans.
            this.crossLineFailed = refreshBracketSpans(text, starts, openCounts, measuredWidth);
        } catch (RuntimeException e) {
            // Setting the flag on failure makes the next update retry the cleanup.
            this.crossLineFailed = true;
            CommonUtils.logErrorWithThrowable("brackets across lines: refresh failed", e);
        }
        this.bracketSpans = bracketSpansForDisplayRows;
        this.lineStarts = starts;
        Paint paint = this.host.getPaint();
        // Width of each line's trimmed text plus its indent; each span takes the widest line it covers.
        float[] lineWidths = new float[starts.length];
        // -1 marks a line not yet measured, so a line covered by several spans is measured only
        // once.
        Arrays.fill(lineWidths, -1.0f);
        float[] spanWidths = new float[bracketSpansForDisplayRows.length];
        for (int index = 0; index < bracketSpansForDisplayRows.length; index++) {
            CalcTapeBracketSpan span = bracketSpansForDisplayRows[index];
            if (span.openLine >= 0) {
                int last = Math.min(span.endLine, starts.length - 1);
                // Unlike countOpenBrackets, this includes the opening line itself in the width.
                for (int line = span.openLine; line <= last; line++) {
                    if (lineWidths[line] < 0.0f) {
                        int lineStart = starts[line];
                        int lineLimit = text.length();
                        int next = line + 1;
                        if (next < starts.length) {
                            lineLimit = starts[next];
                        }
                        int lineEnd;
                        // For a non-empty line, its trailing newline is dropped; the last line may
                        // have none, so its end stays at the text length.
                        if (lineLimit > starts[line]) {
                            lineEnd = lineLimit - 1;
                            if (text.charAt(lineEnd) != '\n') {
                                lineEnd = lineLimit;
                            }
                        } else {
                            lineEnd = lineLimit;
                        }
                        // Trailing whitespace is trimmed so that it does not widen the span.
                        while (lineEnd > lineStart && Character.isWhitespace(text.charAt(lineEnd - 1))) {
                            lineEnd--;
                        }
                        float indent = Math.round(openCounts[line] * 2 * measuredWidth);
                        lineWidths[line] = paint.measureText(text, lineStart, lineEnd) + indent;
                    }
                    spanWidths[index] = Math.max(spanWidths[index], lineWidths[line]);
                }
            }
        }
        this.startWidths = spanWidths;
        this.charWidth = measuredWidth;
        int i = -1;
        int selectionEnd = this.host.getSelectionEnd();
        if (selectionEnd >= 0) {
            // The caret offset is clamped to the text length before its line is looked up.
            int selectedLine = lineIndexOf(starts, Math.min(selectionEnd, text.length()));
            for (int index = 0; index < bracketSpansForDisplayRows.length; index++) {
                // Picks the covering span with the largest depth; on equal depth the earlier index
                // wins, because the comparison is strict.
                if (bracketSpansForDisplayRows[index].covers(selectedLine) && (i < 0 || bracketSpansForDisplayRows[index].depth > bracketSpansForDisplayRows[i].depth)) {
                    i = index;
                }
            }
        }
        this.selected = i;
        this.host.invalidate();
    }
}
