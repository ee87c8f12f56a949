package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.settings.ViewLayoutListView;

/**
 * Settings entries by kind: 0 opens the screen layout grid (click), 1 the custom theme override
 * and 2 the edition switch are pro features whose change needs the licence.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final byte kind;

    public PreferenceClickListener(SettingsFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        fragment.startActivity(new Intent(fragment.requireContext(), ViewLayoutListView.class));
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        return CalcTapeApp.checkLicense(true, kind == 1 ? R.string.pro_theme_override : R.string.pro_darkmode);
    }
}
