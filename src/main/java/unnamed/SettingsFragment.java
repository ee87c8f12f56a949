package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentManager;

import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.settings.ConfirmableListPreference;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.jni.CalcTapeThemes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen of the app.
 */
public class SettingsFragment extends PreferenceFragmentCompat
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
  public final void onResume()
  {
    super.onResume();
    SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
    sharedPrefs.registerOnSharedPreferenceChangeListener(
            this);

    // initially load all summaries
    for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
    {
      Preference preference = getPreferenceScreen().getPreference(i);
      updateSummaries(preference);
    }

    // refresh the style and theme related preferences
    refreshPreferences();
  }

  @Override
  public final void onStart()
  {
    super.onStart();


    try
    {
      // the row of the active segment, whose layout the layout list may have changed
      Preference keyboardLayoutPref = findPreference("keyboard_layout_" + KeyboardHelper.loadActiveSegment());
      if (keyboardLayoutPref != null)
      {
        CalcTapeKeyboardLayout currentLayout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
        keyboardLayoutPref.setSummary(currentLayout.getCaption());
      }

      Preference landscapeLayoutsPref = findPreference("landscape_layouts");
      if (landscapeLayoutsPref != null)
      {
        String currentLandscape = ViewUtils.getLandscapeLayout();
        String caption = switch (currentLandscape)
        {
          case "Keyboard-Right Layout" ->
                  getString(R.string.keyboard_right_layout_name);
          case "Keyboard-Bottom Layout" ->
                  getString(R.string.keyboard_bottom_layout_name);
          case "Doc-Editor-Keyboard Layout" ->
                  getString(R.string.keyboard_doc_layout_name);
          default -> currentLandscape;
        };
        landscapeLayoutsPref.setSummary(caption);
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
  public final void onPause()
  {
    super.onPause();
    SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
    sharedPrefs.unregisterOnSharedPreferenceChangeListener(
            this);
  }

  /**
   * Loads the preferences and fills in their titles, summaries,
   * entries and listeners.
   * @param rootKey   key of the preference screen to show
   */
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
  {
    setPreferencesFromResource(R.xml.modern_preferences, rootKey);

    // reset the flag on every preference, including those inside categories
    PreferenceGroup preferenceScreen = getPreferenceScreen();
    for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
      Preference pref = preferenceScreen.getPreference(i);
      if (pref.isIconSpaceReserved()) {
        pref.setIconSpaceReserved(false);
      }
      if (pref instanceof PreferenceCategory) {
        PreferenceGroup category = (PreferenceCategory) pref;
        for (int j = 0; j < category.getPreferenceCount(); j++) {
          Preference pref2 = category.getPreference(j);
          if (pref2.isIconSpaceReserved()) {
            pref2.setIconSpaceReserved(false);
          }
        }
      }
    }

    // keyboard layout preferences per segment
    for (String segment : new String[]{"K1", "K2", "NAV"}) {
      Preference pref = findPreference("keyboard_layout_" + segment);
      if (pref != null) {
        String kbId = KeyboardHelper.getKeyboardIdForSegment(segment);
        CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.getLayoutById(kbId);
        String caption = layout == null ? "<changed>" : layout.getCaption();
        pref.setTitle(pref.getTitle() + ": " + segment);
        pref.setSummary(caption);
        pref.setOnPreferenceClickListener(new SegmentLayoutClickListener(this, segment, pref, (byte) 2));
      }
    }

    // Landscape layouts
    Preference landscapePref = findPreference("landscape_layouts");
    if (landscapePref != null)
    {
      String currentLandscape = ViewUtils.getLandscapeLayout();
      String caption = switch (currentLandscape)
      {
        case "Keyboard-Right Layout" ->
                getString(R.string.keyboard_right_layout_name);
        case "Keyboard-Bottom Layout" ->
                getString(R.string.keyboard_bottom_layout_name);
        case "Doc-Editor-Keyboard Layout" ->
                getString(R.string.keyboard_doc_layout_name);
        default -> currentLandscape;
      };
      landscapePref.setSummary(caption);
      landscapePref.setOnPreferenceClickListener(new PreferenceClickListener(this, (byte) 0));
    }
    // dynamically populate language preference from locale_config.xml
    ListPreference languagePref = (ListPreference) findPreference(getString(R.string.prefs_key_language));
    if (languagePref != null) {
      List<String> tags = new ArrayList<>();
      try {
        final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
        XmlResourceParser xml = getResources().getXml(R.xml.locale_config);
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
      entries[0] = getString(R.string.prefs_language_system_default);
      values[0] = "";
      for (int i = 0; i < sorted.size(); i++) {
        entries[i + 1] = sorted.get(i)[0];
        values[i + 1] = sorted.get(i)[1];
      }

      languagePref.setEntries(entries);
      languagePref.setEntryValues(values);

      // select the current app locale, fallback to a match by language only
      LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
      if (!appLocales.isEmpty()) {
        String saved = appLocales.get(0).toLanguageTag();
        boolean matched = false;
        for (String value : values) {
          if (value.equals(saved)) { matched = true; break; }
        }
        if (!matched) {
          // compare by language only (e.g. de-DE matches de)
          Locale sysLang = appLocales.get(0);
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
        languagePref.setValue(saved);
      } else {
        languagePref.setValue("");
      }
      languagePref.setSummary(languagePref.getEntry());

      languagePref.setOnPreferenceChangeListener(new ThrowHelper((byte) 24));
    }

    // Refresh all preferences to sync with actual states
    refreshPreferences();

    // reduce the font preference to its first entry and remove it from the fanbase category
    PreferenceCategory fanbaseCat = (PreferenceCategory) findPreference(getString(R.string.prefs_category_fanbase));
    if (fanbaseCat != null) {
      ListPreference fontPref = (ListPreference) findPreference(getString(R.string.prefs_key_android_font));
      if (fontPref != null) {
        fontPref.setValue(String.valueOf(0));
        String[] entries = {fontPref.getEntries()[0].toString()};
        String[] values = {fontPref.getEntryValues()[0].toString()};
        fontPref.setEntries(entries);
        fontPref.setEntryValues(values);
        if (fontPref.getEntries().length == 1) {
          fanbaseCat.removePreference(fontPref);
          if (fanbaseCat.getPreferenceCount() == 0)
            getPreferenceScreen().removePreference(fanbaseCat);
        }
      }
    }

    String scrollKey = requireActivity().getIntent().getStringExtra("de.welvelia.calctape.settings.SCROLL_TO_KEY");
    if (scrollKey != null) {
      scrollToPreference(scrollKey);
    }
  }

  /**
   * Shows list preferences in a custom dialog, at most once at a time.
   * @param preference  current preference displaying dialog
   */
  @Override
  public final void onDisplayPreferenceDialog(Preference preference)
  {
    if (preference instanceof ListPreference) {
      FragmentManager fm = getParentFragmentManager();

      if (fm.findFragmentByTag("de.welvelia.calctape.activities.settings.ConfirmableListPreferenceDialog") != null) {
        // DialogFragment with this tag already added to FragmentManager
        return;
      }

      String prefKey = preference.getKey();
      LayoutPickerDialog frag = new LayoutPickerDialog();
      Bundle bundle = new Bundle(1);
      bundle.putString("key", prefKey);
      frag.setArguments(bundle);
      frag.setTargetFragment(this, 0);
      frag.show(
              fm, "de.welvelia.calctape.activities.settings.ConfirmableListPreferenceDialog");
    } else {
      super.onDisplayPreferenceDialog(preference);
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
      for (int i = 0; i < categoryMenuItem.getPreferenceCount(); i++)
      {
        Preference preference = categoryMenuItem.getPreference(i);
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
    ListPreference uiStylePref = (ListPreference) findPreference(getString(R.string.prefs_key_uistyle));
    if (uiStylePref != null) {
      if (!LanguageList.isAvailable()) {
        uiStylePref.setEntries(new CharSequence[]{ getString(R.string.unavailable_placeholder) });
        uiStylePref.setEntryValues(new CharSequence[]{ "classic" });
        if (!"classic".equals(uiStylePref.getValue())) {
          uiStylePref.setValue("classic");
        }
      }
    }

    ListPreference themePref = (ListPreference) findPreference(getString(R.string.prefs_key_theme));
    if (themePref != null) {
      Context themeContext = themePref.getContext();
      String style = AppSettings.getUiStyle();
      boolean modern = "modern".equals(style);

      String[] iconKeys;
      if (modern) {
        iconKeys = CalcTapeThemes.getIds();
      } else {
        iconKeys = new String[0];
      }
      String[] labels;
      if (modern) {
        labels = CalcTapeThemes.getNames();
      } else {
        labels = new String[0];
      }

      if (modern) {
        boolean lightTheme = CalcTapeApp.isLightTheme();
        CharSequence[] entries = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) {
          if (i < iconKeys.length) {
            Context ctx = requireContext();
            entries[i] = unnamed.CalcTapeUtils.buildIconSpan(ctx, iconKeys[i],
                    lightTheme, lightTheme, labels[i], unnamed.CalcTapeUtils.dpToPx(ctx, 22));
          } else {
            entries[i] = labels[i];
          }
        }
        themePref.setEntries(entries);
        themePref.setEntryValues(iconKeys);
      } else {
        themePref.setEntries(themeContext.getResources().getTextArray(R.array.uistyle));
        themePref.setEntryValues(themeContext.getResources().getTextArray(R.array.uistyle_values));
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
      if (!theme.equals(themePref.getValue())) {
        themePref.setValue(theme);
      }

      // update summary
      if (modern) {
        for (int i = 0; i < iconKeys.length && i < labels.length; i++) {
          if (iconKeys[i].equals(summary)) {
            boolean lt = CalcTapeApp.isLightTheme();
            Context ctx = requireContext();
            summary = unnamed.CalcTapeUtils.buildIconSpan(ctx, theme, lt, lt, labels[i], unnamed.CalcTapeUtils.dpToPx(ctx, 22));
            break;
          }
        }
      } else {
        summary = themePref.getEntry();
      }
      themePref.setSummary(summary);
    }

    ListPreference customThemePref = (ListPreference) findPreference(getString(R.string.prefs_key_custom_theme));
    if (customThemePref != null) {
      boolean enabled = AppSettings.isOverrideEnabled() || "standard".equals(AppSettings.getThemeName());
      if (customThemePref.isEnabled() != enabled) {
        customThemePref.setEnabled(enabled);
      }
    }

    SwitchPreferenceCompat customToggle = (SwitchPreferenceCompat) findPreference(getString(R.string.prefs_key_custom_theme_toggle));
    if (customToggle != null) {
      boolean enabled = AppSettings.isOverrideEnabled();
      if (customToggle.isVisible() != enabled) {
        // the adapter resyncs the preference list
        customToggle.setVisible(enabled);
      }
      customToggle.setTitle(CalcTapeApp.decorateTitle(getString(R.string.pro_theme_override)));
      customToggle.setOnPreferenceChangeListener(new PreferenceClickListener(this, (byte) 1));
    }

    SwitchPreferenceCompat editionPref = (SwitchPreferenceCompat) findPreference(getString(R.string.prefs_key_edition));
    if (editionPref != null) {
      SpannableString editionLabel = CalcTapeApp.buildEditionLabel(false);
      // insert the edition label into the title template
      String template = getResources().getString(R.string.pro_darkmode, "\u0000");
      CharSequence summary = template;
      int idx = template.indexOf('\u0000');
      if (idx >= 0) {
        android.text.SpannableStringBuilder ssb = new android.text.SpannableStringBuilder(summary);
        ssb.replace(idx, idx + 1, editionLabel);
        summary = ssb;
      }
      editionPref.setTitle(CalcTapeApp.decorateTitle(summary));
      editionPref.setOnPreferenceChangeListener(new PreferenceClickListener(this, (byte) 2));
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
      listPreference.setSummary(listPreference.getEntry());
    } else if (p instanceof EditTextPreference) {
      EditTextPreference editTextPreference = (EditTextPreference) p;
      p.setSummary(editTextPreference.getText());
    } else if (p instanceof SwitchPreferenceCompat) {
    } else if (p instanceof SeekBarPreference) {
      SeekBarPreference playful = (SeekBarPreference) p;
      String sss = playful.getKey();
      if (getString(R.string.prefs_key_drag_snap_intensity).equals(sss) || getString(R.string.prefs_key_calculated_magnetism).equals(sss)) {

        int eql = playful.getValue();
        String sn;
        if (eql < 40) sn = getString(R.string.less_magnetism_description);
        else if (eql <= 60) sn = getString(R.string.optimum_magnetism_description);
        else sn = getString(R.string.more_magnetism_description);
        p.setSummary(sn);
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
    Preference pref = findPreference(key);
    if (pref != null)
      updateSummary(pref);

    CalcLibHolder.instance.initialize();

    if (getString(R.string.prefs_key_uistyle).equals(key)
            || getString(R.string.prefs_key_theme).equals(key)
            || getString(R.string.prefs_key_custom_theme).equals(key)) {
      refreshPreferences();

      // reset cached data before applying the theme
      Context currentActivity = CalcTapeApp.currentActivity;
      ThemeColors.load(currentActivity == null ? CalcTapeApp.getUiContext() : currentActivity, CalcTapeApp.isDarkTheme());
    }

    if (key.equals(getString(R.string.prefs_key_force_english_settings)) ||
        key.equals(getString(R.string.prefsDirectEditMode)) ||
        key.equals(getString(R.string.prefs_key_hide_system_ui)) ||
        key.equals(getString(R.string.prefs_key_force_operator_symbols))) {
      // Handle setting changes that require restart
      restartRequired = true;
    }

    boolean isFanbaseSetting = key.equals(getString(R.string.prefs_key_android_font));
    if (isFanbaseSetting) {
      Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_key_android_font), "0"));
    }
  }
}
