package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned glyphs in the icon font.
 */
public final class IconTypefaceSpan extends MetricAffectingSpan {
    public final Typeface typeface;
    public final byte kind;

    public IconTypefaceSpan(Typeface typeface, byte kind) {
        this.typeface = typeface;
        this.kind = kind;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
