package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the characters of a markdown marker (markup flag 8), so the editor can hide them away from
 * the caret line.
 */
public final class MarkerSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
