package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * The colour helpers of androidx.core's ColorUtils under the name the colour code uses, with the
 * per-thread scratch array for XYZ conversions.
 */
public final class ColorMath {
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    public static int setAlphaComponent(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int xyzToColor(double x, double y, double z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
