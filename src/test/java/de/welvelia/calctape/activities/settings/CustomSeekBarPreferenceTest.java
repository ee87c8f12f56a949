/*
 * Checks that a seek-bar preference added to a fresh preference screen shows and persists its
 * default when nothing is stored, and shows the stored integer when one exists. Each attach call
 * builds a new manager and screen over the app's default shared preferences, so the second attach
 * in the test sees the value written between the two calls.
 */
package de.welvelia.calctape.activities.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomSeekBarPreferenceTest {

    /**
     * Builds a separate manager and screen on each call and adds the slider last, so the key,
     * maximum and default are already set when the screen attaches it and it reads or persists its
     * value.
     */
    private static CustomSeekBarPreference attach(Context context, Integer defaultValue) {
        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        CustomSeekBarPreference slider = new CustomSeekBarPreference(context, null);
        slider.setKey("keyboard_ratio_portrait");
        slider.setMax(80);
        slider.setDefaultValue(defaultValue);
        screen.addPreference(slider);
        return slider;
    }

    @Test
    public void sliderShowsTheStoredValueOrElseItsDefault() {
        Context context = RuntimeEnvironment.getApplication();
        CustomSeekBarPreference fresh = attach(context, 45);
        assertEquals(45, fresh.getValue());
        // With nothing stored, attaching writes the default 45 into shared preferences as well as
        // showing it.
        assertEquals(45, PreferenceManager.getDefaultSharedPreferences(context).getInt("keyboard_ratio_portrait", 0));

        // commit writes synchronously, so the next attach finds 70 and must show it instead of the
        // default 45, both through getValue and the currentValue field.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("keyboard_ratio_portrait", 70).commit();
        CustomSeekBarPreference stored = attach(context, 45);
        assertEquals(70, stored.getValue());
        assertEquals(70, stored.currentValue);
    }
}
