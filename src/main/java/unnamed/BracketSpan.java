package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a line that lies inside open brackets: level is the number of brackets around it and
 * indent the margin in pixels (two characters per level).
 */
public final class BracketSpan implements LeadingMarginSpan {
    public final int level;
    public final int indent;

    public BracketSpan(int level, int indent) {
        this.level = level;
        this.indent = indent;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indent;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
