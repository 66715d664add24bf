/*
 * Base activity for the app's screens that wires in the ad SDK. Each creation reads the launch
 * counter, initializes the SDK with ids from string resources, and creates the shared ad objects
 * only once per process. It then shows the slider. Back presses go to the ad object first, and
 * startAppWall shows an ad and then requests a new one.
 */
package com.gallavik.wallpapers.ui;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.zenbetra.WallpapersFordFocusST.R;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.StartAppNativeAd;

public class BaseActitvity extends SherlockFragmentActivity
{
	private static int mCountRun;
	public final static int MAX_COUNT = 0;
	/**
	 * Static, so all activities share one ad object, which is built with the context of the first
	 * activity created.
	 */
	private static StartAppAd startAppAd;
	private static StartAppNativeAd startAppNativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCountRun = App.getCountRun( this );
		StartAppAd.init(this, getString(R.string.startapp_devid), getString(R.string.startapp_appid));
		if (startAppAd == null) {
			startAppAd = new StartAppAd(this);
		}
		if (startAppNativeAd == null) {
			startAppNativeAd = new StartAppNativeAd(this);
		}

		StartAppAd.showSlider(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// StartApp SDK
		try {
			// A NullPointerException here is caught, so the normal back handling below still runs.
			startAppAd.onBackPressed();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		super.onBackPressed();
	}

	protected void onClickBtn()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	public void initStartApp( Context ctx )
	{
	}

	public void startAppWall(){
		// The current ad is shown first, and then a new one is requested for the next call.
		startAppAd.showAd();
		startAppAd.loadAd();
	}

	public void startSmartWallAd(){
		startAppWall();
	}
}
