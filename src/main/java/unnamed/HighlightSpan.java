package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks a variable run. The editor draws a pill behind it.
 */
public final class HighlightSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
