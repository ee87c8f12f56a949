/*
 * Checks the app's process-wide state under Robolectric: that the manifest's application is the
 * app's own class, that theme, night mode, design and language settings are read back from
 * preferences, and that licence, trial and pro-theme state follow the featuresUnlocked flag and a
 * stored trial expiry. Each test writes preferences with commit and then calls into CalcTapeApp or
 * AppSettings. Tests that set the static featuresUnlocked reset it in a finally block, so it is
 * false again even when an assertion fails.
 */
package de.welvelia.calctape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.welvelia.calctape.jni.CalcTapeThemes;

import unnamed.AppSettings;
import unnamed.LocaleSettings;
import unnamed.ThemeColors;
import unnamed.ThrowHelper;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeAppTest {

    /**
     * Returns the preferences object that AppSettings hands out; the tests write keys built by
     * AppSettings.prefKey into it.
     */
    private static SharedPreferences prefs() {
        return AppSettings.getPreferences();
    }

    @Test
    public void theManifestApplicationIsCalcTapeApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CalcTapeApp);
        assertEquals(app, CalcTapeApp.getAppContext());
        assertNotNull(CalcTapeApp.getIconTypeface());
    }

    @Test
    public void themeLanguageAndDesignReadBackTheirPreferences() {
        // commit writes synchronously, so applyTheme reads "dark" at once, and isDarkTheme and the
        // default night mode MODE_NIGHT_YES are checked against it.
        prefs().edit().putString(AppSettings.prefKey(R.string.prefs_key_daynight), "dark").commit();
        AppSettings.applyTheme();
        assertTrue(CalcTapeApp.isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Storing "light" without a reload makes hasThemeChanged report a difference;
        // reloadThemeState takes the new value in, after which no change is reported and the light
        // theme is active.
        prefs().edit().putString(AppSettings.prefKey(R.string.prefs_key_daynight), "light").commit();
        assertTrue(CalcTapeApp.hasThemeChanged());
        CalcTapeApp.reloadThemeState();
        assertFalse(CalcTapeApp.hasThemeChanged());
        assertTrue(CalcTapeApp.isLightTheme());

        // Modern design holds while no ui style is stored here; storing "classic" turns it off
        // with no reload call in between.
        assertTrue(AppSettings.isModernDesign());
        prefs().edit().putString(AppSettings.prefKey(R.string.prefs_key_uistyle), "classic").commit();
        assertFalse(AppSettings.isModernDesign());

        // the settings screen's language preference applies its value through this listener,
        // with an activity of the app running
        Robolectric.buildActivity(AppCompatActivity.class).create();
        new ThrowHelper((byte) 24).onPreferenceChange(null, "de");
        assertEquals("de", LocaleSettings.getInstance().getCurrentLanguage());
        // An empty value is stored as the current language too, as the assertion shows; the test
        // does not check which locale that gives.
        new ThrowHelper((byte) 24).onPreferenceChange(null, "");
        assertEquals("", LocaleSettings.getInstance().getCurrentLanguage());
    }

    @Test
    public void aNewInstallIsUnlicensedAndProItemsAreMarked() {
        // With no purchase and no trial, isLicensed is false, checkLicense also returns false for
        // Boolean.TRUE with -1 as the id, and no version migration is pending.
        assertFalse(CalcTapeApp.isLicensed());
        assertFalse(CalcTapeApp.checkLicense(Boolean.TRUE, -1));
        assertFalse(CalcTapeApp.needsVersionMigration());
        // While locked, decorateTitle marks an item: "Import" becomes a text that starts with
        // "Import" and ends with "PRO". Once featuresUnlocked is set, the title comes back
        // unchanged.
        CharSequence marked = CalcTapeApp.decorateTitle("Import");
        assertTrue(marked.toString().startsWith("Import") && marked.toString().endsWith("PRO"));
        CalcTapeApp.featuresUnlocked = true;
        try {
            assertTrue(CalcTapeApp.isLicensed());
            assertEquals("Import", CalcTapeApp.decorateTitle("Import").toString());
        } finally {
            CalcTapeApp.featuresUnlocked = false;
        }
    }

    @Test
    public void theTrialRunsUntilItsStoredExpiry() {
        Application app = RuntimeEnvironment.getApplication();
        String key = app.getString(R.string.trial_expiration_time);
        // 240 hours is 10 days: the expiry lies 240 × 3600 × 1000 ms after now. A fresh onCreate
        // re-reads it, so the trial licenses the app and getTrialDaysLeft reports 10.
        prefs().edit().putLong(key, System.currentTimeMillis() + 240L * 3600 * 1000).commit();
        app.onCreate();
        assertTrue(CalcTapeApp.trialActive && CalcTapeApp.isLicensed());
        assertFalse(CalcTapeApp.trialExpired);
        assertEquals(10, CalcTapeApp.getTrialDaysLeft());

        // An expiry one second in the past, read by a second onCreate, ends the trial: it is
        // marked expired, no days are left, and the PRO marker comes back on titles.
        prefs().edit().putLong(key, System.currentTimeMillis() - 1000).commit();
        app.onCreate();
        assertFalse(CalcTapeApp.trialActive || CalcTapeApp.isLicensed());
        assertTrue(CalcTapeApp.trialExpired);
        assertEquals(0, CalcTapeApp.getTrialDaysLeft());
        assertNotEquals("Import", CalcTapeApp.decorateTitle("Import").toString());
    }

    @Test
    public void aProThemeColoursTheTapeOnlyWithALicence() {
        // The expected accent colour for "ocean" is taken straight from the engine's resolved
        // colours, with the flag false. ThemeColors.load gives that colour only once
        // featuresUnlocked is set, so without a licence the pro theme does not colour the tape.
        prefs().edit().putString(AppSettings.prefKey(R.string.prefs_key_theme), "ocean").commit();
        int ocean = CalcTapeThemes.toArgb(CalcTapeThemes.getResolvedColors(CalcTapeThemes.indexOfId("ocean"), false)[CalcTapeThemes.IDX_EDITOR_ACCENT]);
        ThemeColors.load(CalcTapeApp.getUiContext(), false);
        assertNotEquals(ocean, ThemeColors.accentColor);
        CalcTapeApp.featuresUnlocked = true;
        try {
            ThemeColors.load(CalcTapeApp.getUiContext(), false);
            assertEquals(ocean, ThemeColors.accentColor);
        } finally {
            CalcTapeApp.featuresUnlocked = false;
        }
    }
}
