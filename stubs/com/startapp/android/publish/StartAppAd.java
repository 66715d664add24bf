/*
 * Stand-in for the StartApp ads SDK, an ad service that is not rebuilt here.
 * It holds only the members the app calls and shows no ads.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd
{
	public StartAppAd(Context context)
	{
	}

	public static void init(Context context, String devId, String appId)
	{
	}

	public static void showSlider(Activity activity)
	{
	}

	public void onBackPressed()
	{
	}

	/**
	 * Does nothing in this stub; the real SDK shows the loaded interstitial ad.
	 */
	public void showAd()
	{
	}

	public void loadAd()
	{
	}
}
