package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.settings.ConfirmableListPreference;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Settings screen of the app.
 */
public class SettingsFragment extends BasePreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{

  /**
   * Set when a changed setting requires a restart of the app.
   */
  public static boolean restartRequired = false;

  /**
   * Registers the preference change listener and loads all summaries.
   */
  @Override
  public final void D()
  {
    F = true;
    PreferenceStore preferenceManager = Y.g.d;
    SharedPreferences sharedPrefs = preferenceManager != null ? preferenceManager.getSharedPreferences() : null;
    sharedPrefs.registerOnSharedPreferenceChangeListener(
            this);

    // initially load all summaries
    for (int i = 0; i < Y.g.S.size(); i++)
    {
      Preference preference = Y.g.F(i);
      updateSummaries(preference);
    }

    // refresh the style and theme related preferences
    refreshPreferences();
  }

  @Override
  public final void F()
  {
    super.F();


    try
    {
      Preference keyboardLayoutPref = S("keyboard_layout");
      if (keyboardLayoutPref != null)
      {
        CalcTapeKeyboardLayout currentLayout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
        keyboardLayoutPref.y(KeyboardHelper.loadActiveSegment() + ": " + currentLayout.getCaption());
      }

      Preference landscapeLayoutsPref = S("landscape_layouts");
      if (landscapeLayoutsPref != null)
      {
        String currentLandscape = ViewUtils.getLandscapeLayout();
        String caption = switch (currentLandscape)
        {
          case "Keyboard-Right Layout" ->
                  i().getString(R.string.keyboard_right_layout_name);
          case "Keyboard-Bottom Layout" ->
                  i().getString(R.string.keyboard_bottom_layout_name);
          case "Doc-Editor-Keyboard Layout" ->
                  i().getString(R.string.keyboard_doc_layout_name);
          default -> currentLandscape;
        };
        landscapeLayoutsPref.y(caption);
      }
    }
    catch (Exception e)
    {
      Log.e("UpdateSummaryError", "Error updating layout summaries in onStart", e);
    }
  }

  /**
   * Don't listen for preference events when we aren't in the foreground.
   */
  @Override
  public final void C()
  {
    F = true;
    PreferenceStore preferenceManager = Y.g.d;
    SharedPreferences sharedPrefs = preferenceManager != null ? preferenceManager.getSharedPreferences() : null;
    sharedPrefs.unregisterOnSharedPreferenceChangeListener(
            this);
  }

  /**
   * Loads the preferences and fills in their titles, summaries,
   * entries and listeners.
   * @param rootKey   key of the preference screen to show
   */
  @Override
  public final void T(String rootKey)
  {
    V(R.xml.modern_preferences, rootKey);

    // reset the flag on every preference, including those inside categories
    PreferenceGroup preferenceScreen = Y.g;
    for (int i = 0; i < preferenceScreen.S.size(); i++) {
      Preference pref = preferenceScreen.F(i);
      if (pref.E) {
        pref.E = false;
        pref.i();
      }
      if (pref instanceof PreferenceCategory) {
        PreferenceGroup category = (PreferenceCategory) pref;
        for (int j = 0; j < category.S.size(); j++) {
          Preference pref2 = category.F(j);
          if (pref2.E) {
            pref2.E = false;
            pref2.i();
          }
        }
      }
    }

    // keyboard layout preferences per segment
    for (String segment : new String[]{"K1", "K2", "NAV"}) {
      Preference pref = S("keyboard_layout_" + segment);
      if (pref != null) {
        String kbId = KeyboardHelper.getKeyboardIdForSegment(segment);
        CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.getLayoutById(kbId);
        String caption = layout == null ? "<changed>" : layout.getCaption();
        pref.z(pref.j + ": " + segment);
        pref.y(caption);
        pref.h = new ItemClickListener2(this, segment, pref, (byte) 2);
      }
    }

    // Landscape layouts
    Preference landscapePref = S("landscape_layouts");
    if (landscapePref != null)
    {
      String currentLandscape = ViewUtils.getLandscapeLayout();
      String caption = switch (currentLandscape)
      {
        case "Keyboard-Right Layout" ->
                i().getString(R.string.keyboard_right_layout_name);
        case "Keyboard-Bottom Layout" ->
                i().getString(R.string.keyboard_bottom_layout_name);
        case "Doc-Editor-Keyboard Layout" ->
                i().getString(R.string.keyboard_doc_layout_name);
        default -> currentLandscape;
      };
      landscapePref.y(caption);
      landscapePref.h = new PreferenceClickListener(this, (byte) 0);
    }
    // dynamically populate language preference from locale_config.xml
    ListPreference languagePref = (ListPreference) S(m(R.string.prefs_key_language));
    if (languagePref != null) {
      List<String> tags = new ArrayList<>();
      try {
        final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
        XmlResourceParser xml = l().getXml(R.xml.locale_config);
        for (int eventType = xml.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
          if (eventType == XmlResourceParser.START_TAG && "locale".equals(xml.getName())) {
            String name = xml.getAttributeValue(ANDROID_NS, "name");
            if (name != null) tags.add(name);
          }
        }
        xml.close();
      } catch (Exception e) {
        Log.e("PrefsFragment", "Error parsing locale_config.xml", e);
      }

      // build sorted entries {displayName, tag}; system default goes first
      List<String[]> sorted = new ArrayList<>();
      for (String tag : tags) {
        Locale loc = Locale.forLanguageTag(tag);
        String displayName = loc.getCountry().isEmpty()
                ? loc.getDisplayLanguage(loc) : loc.getDisplayName(loc);
        if (!displayName.isEmpty())
          displayName = displayName.substring(0, 1).toUpperCase(loc) + displayName.substring(1);
        sorted.add(new String[]{displayName, tag});
      }
      sorted.sort(new LocaleComparator((byte) 2));

      int total = sorted.size() + 1; // +1 for system default
      String[] entries = new String[total];
      String[] values = new String[total];
      entries[0] = m(R.string.prefs_language_system_default);
      values[0] = "";
      for (int i = 0; i < sorted.size(); i++) {
        entries[i + 1] = sorted.get(i)[0];
        values[i + 1] = sorted.get(i)[1];
      }

      languagePref.F(entries);
      languagePref.X = values;

      // select the current app locale, fallback to a match by language only
      AppLocaleList appLocales = AppLocaleHelper.getAppLocales();
      if (!appLocales.isEmpty()) {
        String saved = appLocales.getLocale(0).toLanguageTag();
        boolean matched = false;
        for (String value : values) {
          if (value.equals(saved)) { matched = true; break; }
        }
        if (!matched) {
          // compare by language only (e.g. de-DE matches de)
          Locale sysLang = appLocales.getLocale(0);
          for (String value : values) {
            if (!value.isEmpty()) {
              Locale valLang = Locale.forLanguageTag(value);
              if (valLang.getLanguage().equals(sysLang.getLanguage())) {
                saved = value;
                break;
              }
            }
          }
        }
        languagePref.G(saved);
      } else {
        languagePref.G("");
      }
      languagePref.y(languagePref.E());

      languagePref.g = new ThrowHelper((byte) 24);
    }

    // Refresh all preferences to sync with actual states
    refreshPreferences();

    // reduce the font preference to its first entry and remove it from the fanbase category
    PreferenceCategory fanbaseCat = (PreferenceCategory) S(m(R.string.prefs_category_fanbase));
    if (fanbaseCat != null) {
      ListPreference fontPref = (ListPreference) S(m(R.string.prefs_key_android_font));
      if (fontPref != null) {
        fontPref.G(String.valueOf(0));
        String[] entries = {fontPref.W[0].toString()};
        String[] values = {fontPref.X[0].toString()};
        fontPref.F(entries);
        fontPref.X = values;
        if (fontPref.W.length == 1) {
          Map palette = ThemeColors.values;
          fanbaseCat.G(fontPref);
          if (fanbaseCat.S.size() == 0)
            Y.g.G(fanbaseCat);
        }
      }
    }

    String scrollKey = K().getIntent().getStringExtra("de.welvelia.calctape.settings.SCROLL_TO_KEY");
    if (scrollKey != null) {
      ScrollToKeyTask task = new ScrollToKeyTask(this, scrollKey, (byte) 7, false);
      if (Z == null) {
        d0 = task;
      } else {
        task.run();
      }
    }
  }

  /**
   * Shows list preferences in a custom dialog, at most once at a time.
   * @param preference  current preference displaying dialog
   */
  @Override
  public final void U(DialogPreference preference)
  {
    if (preference instanceof ListPreference) {
      androidx.fragment.app.c fm = k();

      if (fm.C("de.welvelia.calctape.activities.settings.ConfirmableListPreferenceDialog") != null) {
        // DialogFragment with this tag already added to FragmentManager
        return;
      }

      String prefKey = preference.n;
      LayoutPickerDialog frag = new LayoutPickerDialog();
      Bundle bundle = new Bundle(1);
      bundle.putString("key", prefKey);
      frag.O(bundle);
      frag.P(this);
      frag.U(
              fm, "de.welvelia.calctape.activities.settings.ConfirmableListPreferenceDialog");
    } else {
      super.U(preference);
    }
  }

  /**
   * Recursive update of the summary of a preference and its children.
   * @param menuItem   current preference in recursive scheme
   */
  public final void updateSummaries(final Preference menuItem)
  {
    if (menuItem instanceof PreferenceCategory)
    {
      PreferenceGroup categoryMenuItem = (PreferenceCategory) menuItem;
      for (int i = 0; i < categoryMenuItem.S.size(); i++)
      {
        Preference preference = categoryMenuItem.F(i);
        updateSummaries(preference);
      }
    }
    else
    {
      updateSummary(menuItem);
    }
  }

  /**
   * Updates the style and theme related preferences to the current settings.
   */
  public final void refreshPreferences() {
    ListPreference uiStylePref = (ListPreference) S(m(R.string.prefs_key_uistyle));
    if (uiStylePref != null) {
      if (!LanguageList.isAvailable()) {
        uiStylePref.F(new CharSequence[]{ m(R.string.unavailable_placeholder) });
        uiStylePref.X = new CharSequence[]{ "classic" };
        if (!"classic".equals(uiStylePref.Y)) {
          uiStylePref.G("classic");
        }
      }
    }

    ListPreference themePref = (ListPreference) S(m(R.string.prefs_key_theme));
    if (themePref != null) {
      Context themeContext = themePref.c;
      String style = AppSettings.getUiStyle();
      boolean modern = "modern".equals(style);

      String[] iconKeys;
      if (modern) {
        LanguageList.ensureLoaded();
        iconKeys = LanguageList.iconNames;
      } else {
        iconKeys = new String[0];
      }
      String[] labels;
      if (modern) {
        LanguageList.ensureLoaded();
        labels = LanguageList.labels;
      } else {
        labels = new String[0];
      }

      if (modern) {
        boolean lightTheme = CalcTapeApp.isLightTheme();
        CharSequence[] entries = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) {
          if (i < iconKeys.length) {
            Context ctx = L();
            entries[i] = unnamed.CalcTapeUtils.buildIconSpan(ctx, iconKeys[i],
                    lightTheme, lightTheme, labels[i], unnamed.CalcTapeUtils.dpToPx(ctx, 22));
          } else {
            entries[i] = labels[i];
          }
        }
        themePref.F(entries);
        themePref.X = iconKeys;
      } else {
        themePref.F(themeContext.getResources().getTextArray(R.array.uistyle));
        themePref.X = themeContext.getResources().getTextArray(R.array.uistyle_values);
      }

      // sync pending value for ConfirmableListPreference
      if (themePref instanceof ConfirmableListPreference) {
        ConfirmableListPreference clp = (ConfirmableListPreference) themePref;
        String effective = null;
        if (modern) {
          effective = AppSettings.getThemeFor(style);
          if (!CalcTapeApp.isLicensed() && !AppSettings.getAllowedThemes().contains(effective)) {
            effective = AppSettings.getDefaultTheme();
          }
        }
        clp.pendingValue = effective;
      }

      // sync internal value with current theme
      String theme = AppSettings.getThemeName();
      CharSequence summary = theme;
      if (!theme.equals(themePref.Y)) {
        themePref.G(theme);
      }

      // update summary
      if (modern) {
        for (int i = 0; i < iconKeys.length && i < labels.length; i++) {
          if (iconKeys[i].equals(summary)) {
            boolean lt = CalcTapeApp.isLightTheme();
            Context ctx = L();
            summary = unnamed.CalcTapeUtils.buildIconSpan(ctx, theme, lt, lt, labels[i], unnamed.CalcTapeUtils.dpToPx(ctx, 22));
            break;
          }
        }
      } else {
        summary = themePref.E();
      }
      themePref.y(summary);
    }

    ListPreference customThemePref = (ListPreference) S(m(R.string.prefs_key_custom_theme));
    if (customThemePref != null) {
      boolean enabled = AppSettings.isOverrideEnabled() || "standard".equals(AppSettings.getThemeName());
      if (customThemePref.r != enabled) {
        customThemePref.r = enabled;
        customThemePref.j(customThemePref.A());
        customThemePref.i();
      }
    }

    SwitchPreferenceCompat customToggle = (SwitchPreferenceCompat) S(m(R.string.prefs_key_custom_theme_toggle));
    if (customToggle != null) {
      boolean enabled = AppSettings.isOverrideEnabled();
      if (customToggle.z != enabled) {
        customToggle.z = enabled;
        // let the adapter resync the preference list
        PreferenceListAdapter adapter = customToggle.J;
        if (adapter != null) {
          Handler handler = adapter.handler;
          SyncTask syncTask = adapter.syncTask;
          handler.removeCallbacks(syncTask);
          handler.post(syncTask);
        }
      }
      customToggle.z(CalcTapeApp.decorateTitle(m(R.string.pro_theme_override)));
      customToggle.g = new PreferenceClickListener(this, (byte) 1);
    }

    SwitchPreferenceCompat editionPref = (SwitchPreferenceCompat) S(m(R.string.prefs_key_edition));
    if (editionPref != null) {
      SpannableString editionLabel = CalcTapeApp.buildEditionLabel(false);
      // insert the edition label into the title template
      String template = l().getString(R.string.pro_darkmode, "\u0000");
      CharSequence summary = template;
      int idx = template.indexOf('\u0000');
      if (idx >= 0) {
        android.text.SpannableStringBuilder ssb = new android.text.SpannableStringBuilder(summary);
        ssb.replace(idx, idx + 1, editionLabel);
        summary = ssb;
      }
      editionPref.z(CalcTapeApp.decorateTitle(summary));
      editionPref.g = new PreferenceClickListener(this, (byte) 2);
    }

  }

  /**
   * Sets summaries for concrete preference components.
   * @param p   preference to set the summary for
   */
  public final void updateSummary(final Preference p)
  {
    if (p instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) p;
      listPreference.y(listPreference.E());
    } else if (p instanceof EditTextPreference) {
      EditTextPreference editTextPreference = (EditTextPreference) p;
      p.y(editTextPreference.W);
    } else if (p instanceof SwitchPreferenceCompat) {
    } else if (p instanceof SeekBarPreference) {
      SeekBarPreference playful = (SeekBarPreference) p;
      String sss = playful.n;
      if (m(R.string.prefs_key_drag_snap_intensity).equals(sss) || m(R.string.prefs_key_calculated_magnetism).equals(sss)) {

        int eql = playful.Q;
        String sn;
        if (eql < 40) sn = m(R.string.less_magnetism_description);
        else if (eql <= 60) sn = m(R.string.optimum_magnetism_description);
        else sn = m(R.string.more_magnetism_description);
        p.y(sn);
      }
    }
  }

  /**
   * Updates the summary of the changed preference and applies
   * changes that take effect immediately.
   *
   * @param sharedPreferences the changed shared preferences
   * @param key                string key of preference being modified
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    Preference pref = S(key);
    if (pref != null)
      updateSummary(pref);

    AbstractSeekBarHelper.instance.refresh();

    if (m(R.string.prefs_key_uistyle).equals(key)
            || m(R.string.prefs_key_theme).equals(key)
            || m(R.string.prefs_key_custom_theme).equals(key)) {
      refreshPreferences();

      // reset cached data before applying the theme
      LanguageList.entryCache = null;
      LanguageList.valueCache = null;
      Map palette = ThemeColors.values;
      Context currentActivity = CalcTapeApp.currentActivity;
      ThemeColors.load(currentActivity == null ? CalcTapeApp.getUiContext() : currentActivity, CalcTapeApp.isDarkTheme());
    }

    if (key.equals(m(R.string.prefs_key_force_english_settings)) ||
        key.equals(m(R.string.prefsDirectEditMode)) ||
        key.equals(m(R.string.prefs_key_hide_system_ui)) ||
        key.equals(m(R.string.prefs_key_force_operator_symbols))) {
      // Handle setting changes that require restart
      restartRequired = true;
    }

    boolean isFanbaseSetting = key.equals(m(R.string.prefs_key_android_font));
    if (isFanbaseSetting) {
      Integer.parseInt(sharedPreferences.getString(m(R.string.prefs_key_android_font), "0"));
    }
  }
}
