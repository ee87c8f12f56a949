package de.welvelia.calctape.activities.about;

import androidx.fragment.app.Fragment;

import de.welvelia.calctape.activities.settings.CalcTapePreferencesActivity;

import unnamed.AboutFragment;

/**
 * The about screen: hosts AboutFragment (versions, notices, support mail, licences) the way the
 * settings screen hosts its fragment.
 */
public class CalcTapeAboutPreference extends CalcTapePreferencesActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
