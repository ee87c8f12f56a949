package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app language, as set through AppCompatDelegate.setApplicationLocales.
 */
public final class LocaleSettings {
    private static final LocaleSettings instance = new LocaleSettings();

    public static LocaleSettings getInstance() {
        return instance;
    }

    /** The app's language tags; empty while the app follows the system language. */
    public String getCurrentLanguage() {
        return AppCompatDelegate.getApplicationLocales().toLanguageTags();
    }
}
