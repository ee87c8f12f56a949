/*
 * The children of this LinearLayout are the tabs, and callers set selectedPosition and
 * selectionOffset. onDraw paints an indicator under the selected child, slides its edges and
 * blends its color toward the next child by the offset, and then paints a full-width bottom
 * border. Colors come from customTabColorizer when it is set and from defaultColorizer otherwise.
 * setSelectedIndicatorColors drops the custom colorizer, and both setters invalidate to trigger a
 * redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import de.welvelia.calctape.R;

/**
 * Tab strip that draws a sliding indicator under the selected tab and a border along the bottom edge.
 */
public final class SlidingTabStrip extends LinearLayout {

    public final int bottomBorderThickness;
    public final Paint bottomBorderPaint;

    public final int selectedIndicatorThickness;
    public final Paint selectedIndicatorPaint;

    public final ControllerCallback defaultColorizer;
    public TabColorizer customTabColorizer;

    public int selectedPosition;
    public float selectionOffset;

    public SlidingTabStrip(Context context) {
        super(context, null);
        // Without this, the layout skips onDraw and neither bar is painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        int data =  outValue.data;
        // Alpha 0x26 is 38 of 255, about 15% opacity.
        final int color = Color.argb(0x26, Color.red(data), Color.green(data), Color.blue(data));

        defaultColorizer = new ControllerCallback();
        int themePrimaryColor = ThemeColors.primaryColor;
        // If no theme color was found yet, try getting any of the material designs
        // primary colors from a defined theme
        if (themePrimaryColor == 0) {
            themePrimaryColor = KeyboardHelper.resolveThemeColor(context, R.attr.colorPrimary);
            // Zero means no color was found, so each lookup falls back to the next one, ending at
            // a fixed constant.
            if (themePrimaryColor == 0) {
                themePrimaryColor = -14009506;
            }
        }
        // With one entry, any index modulo 1 is 0, so all tabs share this color.
        defaultColorizer.colors = new int[]{themePrimaryColor};

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(color);

        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index, or getChildAt returns null.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // Indicator colors are read from the colorizer's color array
            ControllerCallback colorizer = (ControllerCallback) tabColorizer;
            // Both colorizers are read through this cast, so a custom one must be a
            // ControllerCallback.
            int[] colors = colorizer.colors;
            // Colors cycle by position: with 3 colors, position 4 uses colors[1]; an empty array
            // throws on the modulo.
            int color = colors[selectedPosition % colors.length];

            // Blending happens only mid-swipe, with offset above 0, and only when a next tab
            // exists.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int[] nextColors = colorizer.colors;
                int nextColor = nextColors[(selectedPosition + 1) % nextColors.length];
                if (color != nextColor) {
                    // Each channel is blended linearly: offset 0.25 from red 200 toward 0 gives
                    // 0×0.25 + 200×0.75 = 150; Color.rgb makes the result fully opaque.
                    final float inverseRatio = 1f - selectionOffset;
                    float r = (Color.red(nextColor) * selectionOffset) + (Color.red(color) * inverseRatio);
                    float g = (Color.green(nextColor) * selectionOffset) + (Color.green(color) * inverseRatio);
                    float b = (Color.blue(nextColor) * selectionOffset) + (Color.blue(color) * inverseRatio);
                    color = Color.rgb((int) r, (int) g, (int) b);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // The edges interpolate the same way: left 0, next left 100 and offset 0.25 give
                // 25.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels, which is 3 dp
            // scaled by density.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

    }

    public void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;

        defaultColorizer.colors = colors;

        invalidate();
    }

}
