/*
 * Turns a change to the wallpaper change period into a restart of the background wallpaper
 * service. When the period key changes, the value is parsed as a base-10 integer, written back to
 * the default preferences, and BackgroundService is started with its reset flag set. That service
 * then re-arms or cancels its alarm from the stored period.
 */
package com.gallavik.wallpapers.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallavik.wallpapers.service.BackgroundService;

/**
 * Listens to shared preference changes and takes related actions.
 *
 */
public class PreferenceListener implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Keys and default shared with BackgroundService and PeriodDialogPreference, which read and
     * write the same default preferences.
     */
    public static final String PREF_KEY_CHANGE_PERIOD = "prefChangePeriod";
    public static final String PREF_KEY_CURRENT_POSITION = "prefCurrentPosition";
    /**
     * The period is in milliseconds, and BackgroundService treats "0" as no periodic change.
     */
    public static final String DEF_VALUE_CHANGE_PERIOD = "0";

    /**
     * Used both to reach the default preferences and to start the service. SettingsFragment passes
     * its activity.
     */
    private Context mContext;

    public PreferenceListener(Context context) {
        mContext = context;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        if (key.equals(PREF_KEY_CHANGE_PERIOD)) {

            // Retrieve from one-string pref value into a number
            String prefChangePeriod =
                    sharedPreferences.getString(PREF_KEY_CHANGE_PERIOD,
                    DEF_VALUE_CHANGE_PERIOD);
            // A value that is not a base-10 integer throws NumberFormatException here, before
            // anything is stored or started.
            Integer changePeriod = Integer.parseInt(prefChangePeriod,10);

            // Store the value in the default shared preferences for the service to use
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_CHANGE_PERIOD, String
                    .valueOf(changePeriod));
            editor.commit();


            // Start background service
            Intent serviceIntent = new Intent(mContext,BackgroundService.class);
            // With the reset flag set, the service only reschedules or cancels its alarm and does
            // not change the wallpaper now.
            serviceIntent.putExtra(BackgroundService.EXTRA_RESET_FLAG,true);
            mContext.startService(serviceIntent);
        }
    }
}
