/*
 * Stand-in for the StartApp ads SDK's native ad, an ad service that is not rebuilt here.
 * It shows no ads.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;

public class StartAppNativeAd
{
	/**
	 * Empty here; the real class keeps the context to load ads.
	 */
	public StartAppNativeAd(Context context)
	{
	}
}
