/*
 * Extends the base seek bar helper with a tick-mark drawable. loadFromAttributes reads a thumb
 * drawable, which is set on the view, and a second drawable, which is kept in the thumb field,
 * along with a tint list and tint mode from the seekBar styleable. applyTint mutates the kept
 * drawable and applies whichever tint values were given, and drawTickMarks paints it once per step
 * across the track.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

public final class SeekBarHelper extends AbstractSeekBarHelper { 

    public final AppCompatSeekBar seekBar;

    public ColorStateList thumbTintList = null;

    public PorterDuff.Mode thumbTintMode = null;

    /**
     * The two has-flags record whether the attributes supplied each value, so applyTint leaves
     * alone any tint part that was not given.
     */
    public boolean hasThumbTint = false;

    public boolean hasThumbTintMode = false;

    public Drawable thumb;

    public SeekBarHelper(@NonNull AppCompatSeekBar view) {
        super(view);
        seekBar = view;
    }

    @Override
    public final void loadFromAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);

        Context context = seekBar.getContext();
        int[] styledAttrs = StyleableAttrs2.seekBar;
        AppStorage a = AppStorage.obtain(
            defStyleAttr, 0, context, attrs, styledAttrs);
        TypedArray arr = (TypedArray) a.typedArray;
        CompatViewHelper.saveAttributeData(
                seekBar,
                seekBar.getContext(),
                styledAttrs,
                attrs,
                (TypedArray) a.typedArray,
                defStyleAttr);

        final Drawable thumb = a.getDrawableIfKnown(0);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }

        final Drawable tickMark = a.getDrawable(1);
        // The previous drawable's callback is detached before it is replaced, so it no longer
        // invalidates the seek bar.
        if (this.thumb != null) {
            this.thumb.setCallback(null);
        }
        this.thumb = tickMark;
        if (tickMark != null) {
            // The new drawable takes the seek bar as its callback, plus the bar's layout direction
            // and current drawable state, so it redraws and matches pressed or focused states.
            tickMark.setCallback(seekBar);
            tickMark.setLayoutDirection(seekBar.getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
            applyTint();
        }
        seekBar.invalidate();

        // The tint mode comes from index 3 and the tint list from index 2, and each is recorded
        // only when that attribute is present.
        if (arr.hasValue(3)) {
            thumbTintMode =
                    PorterDuffCompat.parseTintMode(arr.getInt(3, -1), thumbTintMode);
            hasThumbTintMode = true;
        }

        if (arr.hasValue(2)) {
            thumbTintList = a.getColorStateList(2);
            hasThumbTint = true;
        }

        a.recycle();

        // Tint is applied again here because the earlier call ran before the tint attributes were
        // read.
        applyTint();
    }

    public final void applyTint() {
        if (thumb != null) {
            if (hasThumbTint || hasThumbTintMode) {
                // mutate gives the drawable its own state, so tinting it does not change other
                // drawables that share the same constant state.
                thumb = thumb.mutate();

                if (hasThumbTint) {
                    thumb.setTintList(thumbTintList);
                }

                if (hasThumbTintMode) {
                    thumb.setTintMode(thumbTintMode);
                }

                if (thumb.isStateful()) {
                    thumb.setState(seekBar.getDrawableState());
                }
            }
        }
    }

    /**
     * Draws the tick marks for the SeekBar.
     */
    public final void drawTickMarks(@NonNull Canvas canvas) {
        if (thumb != null) {
            final int max = seekBar.getMax();
            // Nothing is drawn unless max is at least 2.
            if (max > 1) {
                int thumbWidth = thumb.getIntrinsicWidth();
                int thumbHeight = thumb.getIntrinsicHeight();

                // A negative intrinsic size gives a half-extent of 1 pixel, so the drawable is at
                // least 2x2 and centered on the origin. A 10px-wide mark gets horizontal bounds of
                // -5 to 5.
                int halfTickEdge = thumbWidth >= 0 ? thumbWidth / 2 : 1;
                int halfThumbHeight = thumbHeight >= 0 ? thumbHeight / 2 : 1;

                thumb.setBounds(-halfTickEdge, -halfThumbHeight, halfTickEdge, halfThumbHeight);

                // Marks are spaced evenly over the padded track width and drawn max + 1 times,
                // starting at the left padding and vertically centered. For example, width 300,
                // padding 10 on each side and max 4 give a spacing of 70 and marks at x 10, 80,
                // 150, 220 and 290.
                float spacing = (float) (seekBar.getWidth() - seekBar.getPaddingLeft()
                        - seekBar.getPaddingRight()) / max;
                int saveCount = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    thumb.draw(canvas);
                    canvas.translate(spacing, 0.0F);
                }
                // restoreToCount undoes all the translations, so later drawing on the canvas is
                // unaffected.
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
