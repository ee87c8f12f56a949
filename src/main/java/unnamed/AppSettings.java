package unnamed;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashSet;
import java.util.Locale;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.CalcTapeThemes;

/**
 * The design, theme and day/night settings, read from the default preferences.
 */
public final class AppSettings {
    public static SharedPreferences getPreferences() {
        return AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getAppContext());
    }

    public static String prefKey(int resId) {
        return CalcTapeApp.getAppContext().getString(resId);
    }

    /** The design: "modern" or "classic". */
    public static String getUiStyle() {
        return getPreferences().getString(prefKey(R.string.prefs_key_uistyle), "modern");
    }

    public static boolean isModernDesign() {
        return "modern".equals(getUiStyle());
    }

    /** The chosen theme of the modern design. */
    public static String getThemeName() {
        return getPreferences().getString(prefKey(R.string.prefs_key_theme), getDefaultTheme());
    }

    /** The theme a design shows: the chosen theme in the modern design, the design itself otherwise. */
    public static String getThemeFor(String style) {
        return "modern".equals(style) ? getThemeName() : style;
    }

    public static String getDefaultTheme() {
        return CalcTapeThemes.getDefaultThemeIdForCountry(Locale.getDefault().getCountry());
    }

    /** The themes open without a licence. */
    public static HashSet<String> getAllowedThemes() {
        HashSet<String> themes = new HashSet<>();
        themes.add(getDefaultTheme());
        return themes;
    }

    public static boolean isOverrideEnabled() {
        return getPreferences().getBoolean(prefKey(R.string.prefs_key_custom_theme_toggle), false);
    }

    /**
     * Applies the day/night setting ("dark", "light", anything else follows the system).
     */
    public static void applyTheme() {
        CalcTapeApp.reloadThemeState();
        AppCompatDelegate.setDefaultNightMode(CalcTapeApp.themeMode);
    }
}
