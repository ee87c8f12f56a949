/*
 * Hosts the about screen: applies the app's theme, hides the action bar's home icon, and fills the
 * whole content area with an AboutPreferenceFragment.
 */
package de.welvelia.calctape.preferences;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.welvelia.calctape.CalcTapeApp;

public class CalcTapeAboutPreference extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the window and its views are built with this theme.
		this.setTheme(CalcTapeApp.getThemeResId());
		
		super.onCreate(savedInstanceState);
		
		this.getActionBar().setDisplayShowHomeEnabled(false);
		
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, new AboutPreferenceFragment());
		ft.commit();
	}
}
