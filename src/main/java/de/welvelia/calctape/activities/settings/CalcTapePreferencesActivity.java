package de.welvelia.calctape.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.welvelia.calctape.CalcTapeApp;

import unnamed.AppInitializer;
import unnamed.SettingsFragment;

/**
 * The settings screen: hosts SettingsFragment. The main screen starts it with request code 1 and
 * applies the preferences when it comes back.
 */
public class CalcTapePreferencesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CalcTapeApp.applyActivityTheme(this, true);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The preference screen this activity hosts. */
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
