package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import de.welvelia.calctape.activities.settings.KeyboardLayoutListView;

/**
 * Click on a settings entry "keyboard_layout_K1/K2/NAV" (kind 2): makes its segment the active one
 * and opens the keyboard layout list for it.
 */
public final class SegmentLayoutClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final String segment;
    public final Preference preference;
    public final byte kind;

    public SegmentLayoutClickListener(SettingsFragment fragment, String segment, Preference preference, byte kind) {
        this.fragment = fragment;
        this.segment = segment;
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        KeyboardHelper.setActiveSegment(segment);
        fragment.startActivity(new Intent(fragment.requireContext(), KeyboardLayoutListView.class));
        return true;
    }
}
