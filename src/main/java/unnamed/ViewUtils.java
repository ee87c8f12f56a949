package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Window;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.MaterialShapeDrawable;

import de.welvelia.calctape.CalcTapeApp;

/**
 * The landscape screen arrangement the user picked, and small view helpers.
 */
public final class ViewUtils {
    /** Set when the arrangement changed in landscape; the main screen then restarts. */
    public static boolean restartPending;

    /** "Keyboard-Right Layout" (the default), "Keyboard-Bottom Layout", "Doc-Editor-Keyboard Layout", ... */
    public static String getLandscapeLayout() {
        return layoutPrefs().getString("ActiveLandscapeLayout", "Keyboard-Right Layout");
    }

    /** Stores the picked landscape arrangement. */
    public static void trackEvent(String layout) {
        layoutPrefs().edit().putString("ActiveLandscapeLayout", layout).apply();
    }

    /** The arrangements whose landscape layout shows the file list as a side panel. */
    public static boolean hasSidebarLayout() {
        String layout = getLandscapeLayout();
        return CalcTapeApp.getOrientationType() == Configuration.ORIENTATION_LANDSCAPE
                && (layout.equals("Keyboard-Right Layout") || layout.equals("Doc-Editor-Keyboard Layout"));
    }

    /** A surface-coloured background with rounded corners, or null when the theme has no surface colour. */
    public static Drawable createRoundedBackground(float radiusDp, Context context) {
        TypedValue surface = new TypedValue();
        if (!context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorSurface, surface, true)) {
            return null;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(surface.data);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics()));
        return background;
    }

    /** Gives a dialog the surface colour of the theme, when the theme has one. */
    public static void applyDialogStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        Drawable background = window == null ? null : window.getDecorView().getBackground();
        if (background != null && ThemeColors.windowBackground != 0) {
            background.mutate().setTint(ThemeColors.windowBackground);
        }
    }

    public static MaterialShapeDrawable asButtonBackground(Drawable drawable) {
        return drawable instanceof MaterialShapeDrawable ? (MaterialShapeDrawable) drawable : null;
    }

    /** A stroke for a fill: a fifth of the way towards black on light fills, towards white on dark ones. */
    public static int strokeColorFor(int fillColor) {
        int towards = ColorUtils.calculateLuminance(fillColor) > 0.5 ? Color.BLACK : Color.WHITE;
        return ColorUtils.blendARGB(fillColor, towards, 0.2f);
    }

    private static SharedPreferences layoutPrefs() {
        return CalcTapeApp.getUiContext().getSharedPreferences("ActiveLandscapeLayout", Context.MODE_PRIVATE);
    }
}
