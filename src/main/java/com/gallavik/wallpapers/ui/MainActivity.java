/*
 * Shows the settings fragment, with its "type" argument set to "changePicturePeriod", as the
 * window's whole content area.
 */
package com.gallavik.wallpapers.ui;

import android.os.Bundle;

/**
 * Launcher screen: shows the change-period settings.
 */
public class MainActivity extends BaseActitvity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the existing fragment itself, so the
		// fragment is only added on a fresh start.
		if (savedInstanceState == null) {
			Bundle arg = new Bundle();
			arg.putString("type", "changePicturePeriod");
			SettingsFragment fragment = new SettingsFragment();
			fragment.setArguments(arg);
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
