/*
 * Sets the given typeface on the paint both when text is measured and when it is drawn, so
 * laid-out widths match the glyphs.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the given typeface (kind 1: divider lines).
 */
public class FontSpan extends MetricAffectingSpan {
    public final Typeface typeface;
    /**
     * Stored for callers; neither paint method reads it.
     */
    public final byte kind;

    public FontSpan(Typeface typeface, byte kind) {
        this.typeface = typeface;
        this.kind = kind;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }
}
