/*
 * Collects settings for a StaticLayout and builds it through StaticLayout.Builder. Defaults are
 * normal alignment, unlimited lines, no extra spacing, padding on and no ellipsis. For single-line
 * text, build first ellipsizes it to the width and switches RTL text to opposite alignment. When a
 * host is attached, the break strategy comes from its TextInputLayout.
 */
package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;

public final class StaticLayoutBuilder {
    public final TextPaint paint;
    public int end;
    public TextUtils.TruncateAt ellipsize;
    public Layout.Alignment alignment;
    public final int width;
    public CharSequence text;
    public int maxLines;
    public float lineSpacingAdd;
    public float lineSpacingMult;
    public int hyphenationFrequency;
    public boolean includePad;
    public boolean isRtl;
    public TextLayoutHost callback;

    public StaticLayoutBuilder(CharSequence charSequence, TextPaint textPaint, int i) {
        this.text = charSequence;
        this.paint = textPaint;
        this.width = i;
        this.end = charSequence.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.lineSpacingAdd = 0.0F;
        this.lineSpacingMult = 1.0F;
        this.hyphenationFrequency = 1;
        this.includePad = true;
        this.ellipsize = null;
    }

    public final StaticLayout build() {
        if (this.text == null) {
            this.text = "";
        }
        // Negative widths clamp to 0 for both ellipsizing and layout.
        int availableWidth = Math.max(0, this.width);
        CharSequence source = this.text;
        int lines = this.maxLines;
        TextPaint textPaint = this.paint;
        // Only single-line text is ellipsized up front; multi-line text relies on the builder's
        // ellipsize and maxLines.
        if (lines == 1) {
            source = TextUtils.ellipsize(source, textPaint, availableWidth, this.ellipsize);
        }
        // end is clamped to the possibly shorter ellipsized text, e.g. end 40 with text cut to 12
        // characters gives 12, and the field keeps that value for later builds.
        int end = Math.min(source.length(), this.end);
        this.end = end;
        if ((this.isRtl) && (this.maxLines == 1)) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, end, textPaint, availableWidth);
        builder.setAlignment(this.alignment);
        builder.setIncludePad(this.includePad);
        boolean rtl = this.isRtl;
        TextDirectionHeuristic direction = TextDirectionHeuristics.LTR;
        if (rtl) {
            direction = TextDirectionHeuristics.RTL;
        }
        builder.setTextDirection(direction);
        TextUtils.TruncateAt truncateAt = this.ellipsize;
        if (truncateAt != null) {
            builder.setEllipsize(truncateAt);
        }
        builder.setMaxLines(this.maxLines);
        float spacingAdd = this.lineSpacingAdd;
        // Spacing is passed only when it differs from the defaults of 0 added and 1 multiplier.
        if ((spacingAdd != 0.0F) || (this.lineSpacingMult != 1.0F)) {
            builder.setLineSpacing(spacingAdd, this.lineSpacingMult);
        }
        // Hyphenation frequency is applied only to multi-line layouts.
        if (this.maxLines > 1) {
            builder.setHyphenationFrequency(this.hyphenationFrequency);
        }
        TextLayoutHost host = this.callback;
        // The host is cast to TaskDispatcher, whose target is taken as a TextInputLayout; the
        // break strategy is copied from its w field.
        if (host != null) {
            TextInputLayout target = (TextInputLayout) ((TaskDispatcher) host).target;
            int[][] stateSets = TextInputLayout.F0;
            builder.setBreakStrategy(target.w.getBreakStrategy());
        }
        return builder.build();
    }
}
