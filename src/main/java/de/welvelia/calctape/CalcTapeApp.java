package de.welvelia.calctape;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatDelegate;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.MessageDialog;

/**
 * The application. Holds the app-wide contexts, the theme state and the licence state.
 * A new install is unlicensed: featuresUnlocked is set only by the purchase path, and the trial
 * state is read from the expiry time the trial path stores.
 */
public class CalcTapeApp extends Application {
    private static final long DAY_MS = 24L * 3600 * 1000;
    /** The trial path stores this version when it grants the 10-day trial. */
    private static final String TRIAL_VERSION = "7.10";

    public static Context appContext;
    /** The activity that last ran its set-up (AppInitializer.init); may be finishing. */
    public static Activity currentActivity;
    public static boolean featuresUnlocked;
    public static boolean trialActive;
    /** Set at start when a trial has run out; the main screen clears it after its notice. */
    public static boolean trialExpired;
    /** AppCompatDelegate night mode of the day/night setting; -1 follows the system. */
    public static int themeMode = -1;
    /** The purchase token the billing path last reported, or null. */
    public static String purchaseToken;
    private static Context uiContext;
    private static Typeface iconTypeface;
    private static String themeState;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        readTrialState();
        AppSettings.applyTheme();
    }

    /**
     * Start-up of the main screen, before its super.onCreate: reads the trial state again (a
     * trial may have run out while the process lived) and sets the theme.
     */
    public static void initialize(Activity activity, boolean withActionBar) {
        readTrialState();
        // a day/night mode changed in the settings takes effect here, before the screen's delegate exists
        AppSettings.applyTheme();
        applyActivityTheme(activity, withActionBar);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The application context with the app theme and the chosen day/night mode.
     */
    public static Context getUiContext() {
        if (uiContext == null) {
            reloadThemeState();
        }
        return uiContext;
    }

    public static boolean isDarkTheme() {
        String mode = dayNightSetting();
        if ("dark".equals(mode) || "light".equals(mode)) {
            return "dark".equals(mode);
        }
        return (appContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLightTheme() {
        return !isDarkTheme();
    }

    /**
     * Re-reads the design and day/night settings after a change.
     */
    public static void reloadThemeState() {
        String mode = dayNightSetting();
        themeMode = "dark".equals(mode) ? AppCompatDelegate.MODE_NIGHT_YES
                : "light".equals(mode) ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        Configuration night = new Configuration();
        night.uiMode = isDarkTheme() ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        ContextThemeWrapper themed = new ContextThemeWrapper(appContext, getThemeResId(false));
        themed.applyOverrideConfiguration(night);
        uiContext = themed;
        themeState = currentThemeState();
    }

    /**
     * True when the design, theme or day/night setting changed since the last reloadThemeState.
     */
    public static boolean hasThemeChanged() {
        return !currentThemeState().equals(themeState);
    }

    public static int getThemeResId(boolean withActionBar) {
        return withActionBar ? R.style.AppTheme_ActionBar : R.style.AppTheme;
    }

    /**
     * Sets the app theme on an activity; called before its super.onCreate.
     */
    public static void applyActivityTheme(Activity activity, boolean withActionBar) {
        activity.setTheme(getThemeResId(withActionBar));
    }

    public static int getOrientationType() {
        return appContext.getResources().getConfiguration().orientation;
    }

    /**
     * The icon-glyph font (Material Icons, assets/fonts), loaded on first use.
     */
    public static Typeface getIconTypeface() {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/MaterialIcons-Regular.ttf");
        }
        return iconTypeface;
    }

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * Purchased, or within a running trial.
     */
    public static boolean isLicensed() {
        return featuresUnlocked || trialActive;
    }

    /**
     * Returns the licence state of a feature (title resource, or a negative value for none); an
     * unlicensed check with showGate opens the feature gate over the current activity.
     */
    public static boolean checkLicense(Boolean showGate, int featureTitleRes) {
        boolean licensed = isLicensed();
        if (!licensed && Boolean.TRUE.equals(showGate) && currentActivity != null) {
            MessageDialog.showFeatureGate(currentActivity, featureTitleRes);
        }
        return licensed;
    }

    /** Whether the user asked for bold numbers and dividers (preference, off by default). */
    public static boolean hasBoldPreference() {
        return AppPrefs.getDefaultSharedPreferences(getAppContext()).getBoolean("bold_text", false);
    }

    /** Whether bold text is switched off for the current theme (preference, off by default). */
    public static boolean isBoldSuppressed() {
        return AppPrefs.getDefaultSharedPreferences(getAppContext()).getBoolean("bold_text_suppressed", false);
    }

    public static int getTrialDaysLeft() {
        long left = getTrialExpiry() - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    /**
     * True for a user who updated from an older version and has not had this version's trial.
     */
    public static boolean needsVersionMigration() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String trialVersion = AppSettings.getPreferences().getString(appContext.getString(R.string.prefs_trial_version), "");
            return info.firstInstallTime < info.lastUpdateTime && !TRIAL_VERSION.equals(trialVersion);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Documents live in the shared Documents folder only while external storage is mounted.
     */
    public static boolean isNewStorageEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAppVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Appends the pro marker to the title of a pro feature, unless the features are unlocked.
     */
    public static CharSequence decorateTitle(CharSequence title) {
        if (featuresUnlocked) {
            return title;
        }
        return new SpannableStringBuilder(title).append('\u00A0').append(buildEditionLabel(false));
    }

    /**
     * The pro edition label; inline labels (badge false) are set a little smaller than the text.
     */
    public static SpannableString buildEditionLabel(boolean badge) {
        SpannableString label = new SpannableString(appContext.getString(R.string.edition_pro));
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!badge) {
            label.setSpan(new RelativeSizeSpan(0.75f), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return label;
    }

    private static void readTrialState() {
        long expiry = getTrialExpiry();
        long now = System.currentTimeMillis();
        trialActive = expiry > now;
        trialExpired = expiry > 0 && expiry <= now;
    }

    private static long getTrialExpiry() {
        return AppSettings.getPreferences().getLong(appContext.getString(R.string.trial_expiration_time), 0L);
    }

    private static String dayNightSetting() {
        return AppSettings.getPreferences().getString(AppSettings.prefKey(R.string.prefs_key_daynight), "");
    }

    private static String currentThemeState() {
        return AppSettings.getUiStyle() + '|' + AppSettings.getPreferences().getString(AppSettings.prefKey(R.string.prefs_key_theme), "")
                + '|' + AppSettings.isOverrideEnabled() + '|' + dayNightSetting();
    }
}
