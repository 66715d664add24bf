/*
 * Starts BackgroundService with the reset flag on every broadcast it receives. The service then
 * re-arms the wallpaper alarm from the stored period, or cancels it when the period is 0.
 */
package com.gallavik.wallpapers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbetra.WallpapersFordFocusST.R;
import com.gallavik.wallpapers.service.BackgroundService;

/**
 * Receives intent upon boot.
 *
 */
public class BootReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		context.getString(R.string.leadbolt_notification_id);
		
		// Start background service
        Intent serviceIntent = new Intent(context,BackgroundService.class);
        // The reset flag makes the service skip the immediate wallpaper change.
        serviceIntent.putExtra(BackgroundService.EXTRA_RESET_FLAG,true);
        context.startService(serviceIntent);
		
	}
}
