package unnamed;

import android.os.Bundle;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before the findPreference calls below, which return null until this hierarchy
        // exists; when rootKey is set, the screen is rooted at that subtree.
        this.setPreferencesFromResource(R.xml.preferences_about, rootKey);

        Preference productName = this.findPreference("productName");
        if (productName != null) {
            if (CalcTapeApp.isLicensed()) {
                productName.setTitle(getResources().getString(R.string.preference_app_name_licensed));
            } else {
                productName.setTitle(getResources().getString(R.string.preference_app_name));
            }
            productName.setSummary(CalcTapeApp.getAppVersionName());
        }

        Preference calcCoreVersion = this.findPreference("calcCoreVersion");
        if (calcCoreVersion != null) {
            // Versions start null, so a failed native read leaves them unset; the two names keep
            // these defaults unless the native lookup returns a non-empty name.
            String calcLibVersion = null;
            String resLibVersion = null;
            String calcLibName = "CalcTapeLib";
            String resLibName = "CalcTapeRes";
            // Throwable, not only Exception, is caught so that errors from the native calls are
            // logged instead of stopping setup; values read before the failure are kept, so if
            // getResLibVersion throws, the calc version still shows under its default name.
            try {
                calcLibVersion = CalcTapeLib.getLibVersion();
                resLibVersion = CalcTapeLib.getResLibVersion();
                String lang = KeyboardHelper.getLanguageCode();
                String calcLibName0 = CalcTapeLib.getCoreLibName(lang);
                if (calcLibName0 != null && !calcLibName0.isEmpty()) {
                    calcLibName = calcLibName0;
                }
                String resLibName0 = CalcTapeLib.getResLibName(lang);
                if (resLibName0 != null && !resLibName0.isEmpty()) {
                    resLibName = resLibName0;
                }
            } catch (Throwable t) {
                CommonUtils.logErrorWithThrowable("Cannot read native lib versions", t);
            }

            // Example: calc name N with version 2.1 and res name R with version 1.0 give the
            // summary "N 2.1 · R 1.0"; with an empty res version the summary is just "N 2.1".
            if (calcLibVersion != null && !calcLibVersion.isEmpty()) {
                String separator = " ";
                String value = calcLibName + separator + calcLibVersion;
                if (resLibVersion != null && !resLibVersion.isEmpty()) {
                    value = new StringBuilder(value).append(" · ")
                        .append(resLibName)
                        .append(separator)
                        .append(resLibVersion)
                        .toString();
                }
                calcCoreVersion.setSummary(value);
            } else {
                // Hide the preference, no lib detected
                if (calcCoreVersion.isVisible()) {
                    calcCoreVersion.setVisible(false);
                }
            }
        }

        Preference copyright = this.findPreference("copyright");
        if (copyright != null) {
            copyright.setTitle(getResources().getString(R.string.preference_copyright, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        }

        Preference support = this.findPreference("support");
        if (support != null) {
            // The byte argument selects the listener's behavior; this entry uses 0 and the
            // open-source licenses entry uses 1.
            support.setOnPreferenceClickListener(new SupportPreferenceClickListener(this, (byte) 0));
        }

        // Add korean language preferences, if it's the set locale
        LocaleList localeList = getResources().getConfiguration().getLocales();
        LocaleListCompat listCompat = LocaleListCompat.wrap(localeList);
        // Index 0 is the first-choice locale; get returns null for an empty list, which the check
        // below guards.
        Locale firstLocale = listCompat.get(0);
        if(firstLocale != null) {

            String firstLocaleLang = firstLocale.getLanguage();
            String compareLang = Locale.KOREAN.getLanguage();
            // Only the language code is compared, so Korean with any region matches.
            if(firstLocaleLang.equals(compareLang)) {

                PreferenceGroup appGroup = getPreferenceScreen();
                if (appGroup != null) {
                    Preference translatorPreference = new Preference(this.requireContext(), null);
                    translatorPreference.setTitle(getString(R.string.preference_translated_by_title));
                    translatorPreference.setSummary(getString(R.string.preference_translated_by_summary));
                    // The keys let these added entries be found by findPreference like the XML
                    // ones.
                    translatorPreference.setKey("translatedBy");

                    Preference translatorMailPreference = new Preference(this.requireContext(), null);
                    translatorMailPreference.setTitle(getString(R.string.preference_translator_email_title));
                    translatorMailPreference.setSummary(getString(R.string.preference_translator_email_summary));
                    translatorMailPreference.setKey("translatorEmail");

                    // Both are appended after the entries that came from the XML resource.
                    appGroup.addPreference(translatorPreference);
                    appGroup.addPreference(translatorMailPreference);
                }
            }
        }

        Preference data_storage_path = this.findPreference("data_storage_path");
        if (data_storage_path != null) {
            data_storage_path.setSummary("internal App Storage");
        }

        Preference openSourceLicencesPref = this.findPreference("open_source_licenses");
        if (openSourceLicencesPref != null) {
            openSourceLicencesPref.setOnPreferenceClickListener(new SupportPreferenceClickListener(this, (byte) 1));
        }

    }
}
