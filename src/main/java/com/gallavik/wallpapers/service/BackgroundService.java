/*
 * Each start of this service does a single pass and then stops itself. It reads the period and the
 * last image position from the default preferences. With the reset flag set, it only arms or
 * cancels a one-shot alarm. Without the flag, it advances to the next image URL and arms the next
 * alarm. When the alarm fires, ScheduledWallpaperChangeReceiver starts the service again without
 * the flag, which forms a chain that repeats once per period. The image is downloaded and scaled
 * on a separate thread, so stopSelf can run before the wallpaper is set.
 */
package com.gallavik.wallpapers.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zenbetra.WallpapersFordFocusST.R;
import com.gallavik.wallpapers.preference.PreferenceListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * 
 * This is the background service that:
 * 
 * 1. Reads image URL from xml resource. 2. Renders image from URL.
 * 
 * Set/Reset an alarm to trigger itself repeatedly to change wallpapers is chosen.
 *
 */
@SuppressLint("NewApi")
public class BackgroundService extends Service {

    /**
     * The flag is true when PreferenceListener or BootReceiver starts the service. It is absent,
     * and so read as false, when the alarm receiver starts it.
     */
    public static final String EXTRA_RESET_FLAG = "resetFlag";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The overridden onStartCommand does not call super, so onStart is not reached this way
        // and handleIntent runs once per start. With START_NOT_STICKY, the system does not restart
        // the service with a null intent, so handleIntent always gets a real intent.
        return Service.START_NOT_STICKY;

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 
     * Change background to the next one in the set with given position.
     * 
     */
    private void setBackground(final int currentPosition) {

        try {

            // Determine the position of the next image
            int position = currentPosition + 1;
            // The index wraps to the start of the list. For example, with 5 URLs and
            // currentPosition 4, position becomes 5, and since 5 >= 5 it resets to 0.
            if (position >= getImageUrls().length) {
                position = 0;
            }

            // Save the new position into shared preferences
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(BackgroundService.this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The new position is saved before the download starts, so the rotation advances even
            // if fetching or setting the image later fails.
            editor.putString(
                    PreferenceListener.PREF_KEY_CURRENT_POSITION,
                    String.valueOf(position));
            editor.commit();

            // Determine screen size
            WindowManager windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            final Point displaySize = new Point();
            // The screen size is the fallback target when the wallpaper manager reports no desired
            // size.
            windowManager.getDefaultDisplay().getSize(displaySize);

            final WallpaperManager wpm = WallpaperManager.getInstance(this);
            // A final copy of the index, so the anonymous thread can read it.
            final int finalPosition = position;
            // Network and decoding run off the main thread, where Android disallows network
            // access. The thread keeps running after handleIntent calls stopSelf.
            Thread setWallpaperThread = new Thread() {
                public void run() {
                    try { // Tries to set the wallpaper with desired size.
                        int desiredWidth = wpm.getDesiredMinimumWidth();
                        int desiredHeight = wpm.getDesiredMinimumHeight();
                        InputStream inputStream = new URL(
                                getImageUrls()[finalPosition]).openStream();
                        Bitmap original = BitmapFactory
                                .decodeStream(inputStream);
                        inputStream.close();

                        // A desired dimension of 0 or less falls back to the screen. For example,
                        // desired 0 by 1920 on a 1080x1920 display gives a target of 1080x1920.
                        // createScaledBitmap stretches the image to exactly this size and does not
                        // keep its aspect ratio.
                        int targetWidth = desiredWidth > 0 ? desiredWidth : displaySize.x;
                        int targetHeight = desiredHeight > 0 ? desiredHeight : displaySize.y;
                        Bitmap resized = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
                        // The full-size bitmap is freed before setBitmap so that both bitmaps are
                        // not held longer than needed.
                        original.recycle();

                        wpm.setBitmap(resized);
                        resized.recycle();

                    } catch (OutOfMemoryError e) { // Catches OOM error, tries
                                                   // setting the image once more.
                        try {
                            // The retry repeats the whole download, decode and scale from the
                            // start, using the same index.
                            int desiredWidth = wpm.getDesiredMinimumWidth();
                            int desiredHeight = wpm.getDesiredMinimumHeight();
                            InputStream inputStream = new URL(
                                    getImageUrls()[finalPosition]).openStream();
                            Bitmap original = BitmapFactory
                                    .decodeStream(inputStream);
                            inputStream.close();

                            int targetWidth = desiredWidth > 0 ? desiredWidth
                                    : displaySize.x;
                            int targetHeight = desiredHeight > 0 ? desiredHeight
                                    : displaySize.y;
                            Bitmap resized = Bitmap
                                    .createScaledBitmap(original,
                                            targetWidth, targetHeight,
                                            true);
                            original.recycle();

                            wpm.setBitmap(resized);
                            resized.recycle();
                        } catch (Exception es) {

                        }

                    } catch (Exception e) { // Catches exceptions, tries setting
                                            // the image once more.
                        try {
                            // This second retry path handles any other exception, such as a
                            // network or stream failure, and again repeats the full download.
                            int desiredWidth = wpm.getDesiredMinimumWidth();
                            int desiredHeight = wpm.getDesiredMinimumHeight();
                            InputStream inputStream = new URL(
                                    getImageUrls()[finalPosition]).openStream();
                            Bitmap original = BitmapFactory
                                    .decodeStream(inputStream);
                            inputStream.close();

                            int targetWidth = desiredWidth > 0 ? desiredWidth : displaySize.x;
                            int targetHeight = desiredHeight > 0 ? desiredHeight : displaySize.y;
                            Bitmap resized = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
                            original.recycle();

                            wpm.setBitmap(resized);
                            resized.recycle();
                        } catch (Exception es) {

                        }
                    }
                }
            };
            // Returns at once, and the wallpaper is applied later on the worker thread.
            setWallpaperThread.start();
        } catch (Exception e) {

        }
    }

    /**
     * 
     * Set/reset alarm manager, and change the wallpaper when due.
     * 
     */
    private void handleIntent(Intent intent) {

        // Get preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The period is stored as a string of milliseconds, where "0" means no periodic change.
        String prefChangePeriod = pref.getString(PreferenceListener.PREF_KEY_CHANGE_PERIOD,PreferenceListener.DEF_VALUE_CHANGE_PERIOD);
        String prefCurrentPosition = pref.getString(PreferenceListener.PREF_KEY_CURRENT_POSITION,"0");

        // Parse preferences
        int changePeriod = Integer.parseInt(prefChangePeriod);
        // The index of the image last shown. setBackground moves on from it by one.
        int currentPosition = Integer.parseInt(prefCurrentPosition);
        boolean periodicChange = changePeriod != 0;
        boolean reset = intent.getBooleanExtra(EXTRA_RESET_FLAG,false);

        // Retrieve alarm manager from the system
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Create alarm intent
        Intent alarmIntent = new Intent(this,ScheduledWallpaperChangeReceiver.class);
        intent.putExtra(EXTRA_RESET_FLAG, false);
        // The request code is 0 and the intent always targets the same receiver, so each call
        // yields a PendingIntent equal to the one set earlier. That is why cancel removes a
        // previously armed alarm. FLAG_ONE_SHOT means every firing must be followed by a new set
        // call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,alarmIntent,PendingIntent.FLAG_ONE_SHOT);

        // Set up the next alarm
        Calendar calendar = Calendar.getInstance();
        // The trigger time is now plus the period. For example, a period of 3600000 fires one hour
        // from now.
        calendar.add(Calendar.MILLISECOND, changePeriod);

        // Determine actions depending on the flags
        if (reset) {
            // On a reset, any pending alarm is replaced by one timed from now with the new period.
            // The wallpaper itself is left unchanged.
            if (periodicChange) {
                // Reset the alarm built on the new change period
                manager.cancel(pendingIntent);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);

            } else {
                // Cancel alarm
                manager.cancel(pendingIntent);
            }
        } else {
            // Without the flag, the start came from the alarm, so the wallpaper changes and the
            // chain continues.
            if (periodicChange) {
                // Set background
                setBackground(currentPosition);
                // Prepare the next alarm
                manager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);

            } else {
                // Always cancel alarm if not periodic
                manager.cancel(pendingIntent);
            }
        }

        // Stop service
        stopSelf();
    }

    /** Retrieve the image URLs from xml. */
    public String[] getImageUrls() {
        // The order of the array resource defines the rotation order. Position values are indexes
        // into it.
        return getResources().getStringArray(R.array.imageURLs);
    }

    /**
     * This receiver starts the background service when it receives an intent
     * from Alarm Manager change the wallpaper
     * 
     */
    public static class ScheduledWallpaperChangeReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The service is started without the reset flag, so it takes the change-wallpaper
            // branch.
            Intent serviceIntent = new Intent(context,BackgroundService.class);
            context.startService(serviceIntent);
        }
    }
}
