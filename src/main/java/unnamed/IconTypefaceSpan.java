package unnamed;

import android.graphics.Typeface;

/**
 * Draws the spanned glyphs in the icon font.
 */
public final class IconTypefaceSpan extends FontSpan {
    public IconTypefaceSpan(Typeface typeface, byte kind) {
        super(typeface, kind);
    }
}
