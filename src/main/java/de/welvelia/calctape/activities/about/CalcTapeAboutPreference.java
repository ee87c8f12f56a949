package de.welvelia.calctape.activities.about;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import de.welvelia.calctape.CalcTapeApp;

import unnamed.AppInitializer;
import unnamed.AboutFragment;

/**
 * The about screen: hosts AboutFragment (versions, notices, support mail, licences).
 */
public class CalcTapeAboutPreference extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CalcTapeApp.applyActivityTheme(this, true);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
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
}
