/*
 * Shows the period settings screen and, for as long as the fragment exists, listens for preference
 * changes so that a new period restarts the background service.
 */
package com.gallavik.wallpapers.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zenbetra.WallpapersFordFocusST.R;
import com.gallavik.wallpapers.preference.PreferenceListener;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

	private PreferenceListener mPreferenceListener;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	

		// Read from the argument
		Bundle arg = getArguments();
		
		// With arguments, the preferences load only when "type" is "changePicturePeriod". Any
		// other type leaves the screen empty.
		if (arg != null) {

			String type = arg.getString("type");

			if ("changePicturePeriod".equals(type)) {
				addPreferencesFromResource(R.xml.settings_period);
			}

		} else {
			addPreferencesFromResource(R.xml.settings_period);
		}

		// Start listening to user preference change
		mPreferenceListener = new PreferenceListener(getActivity());			
		// SharedPreferences holds its listeners only weakly, so the field keeps this one alive
		// while the fragment exists.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(mPreferenceListener);

	}


	/** Unregisters the listener so it can be garbage collected */
	@Override
	public void onDestroy() {
		// Unregisters the same instance that was registered in onCreate.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(mPreferenceListener);		
		super.onDestroy();
	}
}
