/*
 * Robolectric tests of how BackgroundService schedules wallpaper changes. Each test commits the
 * period preference, triggers one of the app's start paths (activity launch, a preference change,
 * the boot broadcast or a fired alarm), then runs the service start that path queued. It then
 * checks that exactly one alarm is due and, for fired alarms, which wallpaper was set. Preferences
 * must be committed before runStartedService, because the service reads them when it runs. A local
 * HTTP server lives for the whole class and supplies the images the service downloads.
 */
package com.gallavik.wallpapers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.gallavik.wallpapers.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest
{
	/** Serves stubs/wallpapers where the imageURLs resource points. */
	private static HttpServer sServer;

	private Application mApp = RuntimeEnvironment.getApplication();
	private SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mApp);
	/**
	 * Records the alarms the service schedules so the tests can inspect and fire them.
	 */
	private ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

	@BeforeClass
	public static void serveWallpapers() throws Exception {
		sServer = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		sServer.createContext("/", exchange -> {
			// The request path is resolved under stubs/wallpapers relative to the working
			// directory, so the tests must run from the directory that contains it.
			byte[] body = Files.readAllBytes(Paths.get("stubs/wallpapers", exchange.getRequestURI().getPath()));
			// The length is known up front, and closing the body stream ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		sServer.start();
	}

	@AfterClass
	public static void stopServing() {
		sServer.stop(0);
	}

	/** Runs the service that the app last asked to start, with the intent it gave; returns its reset flag. */
	private boolean runStartedService() {
		// Each call consumes one recorded start request, so every start path the test triggers is
		// run exactly once.
		Intent intent = shadowOf(mApp).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
		// The flag is read from the queued intent before the service runs, so it reports what the
		// caller sent.
		boolean reset = intent.getBooleanExtra(BackgroundService.EXTRA_RESET_FLAG, false);
		// Drives onCreate and then onStartCommand (flags 0, start id 1) synchronously on the test
		// thread.
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		return reset;
	}

	private void assertAlarmIn(long period) {
		ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(1, mAlarms.getScheduledAlarms().size());
		// A one-minute tolerance absorbs the time between scheduling and checking; for a period of
		// 3600000 the trigger must fall within 60000 ms of now + 3600000.
		assertTrue(Math.abs(System.currentTimeMillis() + period - alarm.getTriggerAtMs()) < 60000);
		// The alarm's PendingIntent must be aimed at ScheduledWallpaperChangeReceiver, which is
		// what starts the service again when the alarm fires.
		assertEquals(BackgroundService.ScheduledWallpaperChangeReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void changedPeriodReArmsTheAlarmAndDontChangeCancelsIt() {
		// After the activity is set up, each commit below is expected to queue a BackgroundService
		// start, which runStartedService then consumes.
		Robolectric.buildActivity(MainActivity.class).setup();

		mPref.edit().putString("prefChangePeriod", "3600000").commit();
		assertTrue(runStartedService());
		assertAlarmIn(3600000);

		mPref.edit().putString("prefChangePeriod", "604800000").commit();
		runStartedService();
		assertAlarmIn(604800000);

		// A period of "0" means don't change, so the service must cancel the alarm rather than arm
		// one.
		mPref.edit().putString("prefChangePeriod", "0").commit();
		runStartedService();
		assertNull(mAlarms.peekNextScheduledAlarm());
	}

	/** Sends BOOT_COMPLETED as the system would and runs the service it starts; returns its reset flag. */
	private boolean boot() {
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper; idling it runs the boot receiver so
		// that it queues the service start.
		shadowOf(Looper.getMainLooper()).idle();
		return runStartedService();
	}

	@Test
	public void bootReArmsTheAlarmFromTheSavedPeriod() {
		mPref.edit().putString("prefChangePeriod", "86400000").commit();

		assertTrue(boot());
		assertAlarmIn(86400000);
	}

	/** Waits for the wallpaper thread to set a wallpaper of the given colour. */
	private Bitmap awaitWallpaper(int color) throws InterruptedException {
		Bitmap wallpaper = null;
		// The wallpaper is set off the test thread, so this polls every 100 ms for up to about 10
		// s until pixel (0,0) has the expected colour.
		for (int i = 0; i < 100 && (wallpaper == null || wallpaper.getPixel(0, 0) != color); i++) {
			Thread.sleep(100);
			wallpaper = shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		}
		assertEquals(color, wallpaper.getPixel(0, 0));
		return wallpaper;
	}

	private void fireAlarm() {
		mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// A start from the alarm carries no reset flag and still re-arms the next alarm with the
		// saved period.
		assertFalse(runStartedService());
		assertAlarmIn(3600000);
	}

	@Test
	public void alarmSetsTheNextWallpaperScaledToTheScreenAndArmsTheNextAlarm() throws Exception {
		// Starting at saved position 2, the first alarm wraps to 0 and the second moves on to 1,
		// each setting an image of a different colour.
		mPref.edit().putString("prefChangePeriod", "3600000").putString("prefCurrentPosition", "2").commit();
		boot();

		// After the last image comes the first
		fireAlarm();
		assertEquals("0", mPref.getString("prefCurrentPosition", null));
		Bitmap wallpaper = awaitWallpaper(Color.rgb(200, 30, 30));
		Point screen = new Point();
		((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
		// The image must be scaled to exactly the default display's size, not kept at its own
		// size.
		assertEquals(screen.x, wallpaper.getWidth());
		assertEquals(screen.y, wallpaper.getHeight());

		fireAlarm();
		assertEquals("1", mPref.getString("prefCurrentPosition", null));
		awaitWallpaper(Color.rgb(30, 160, 40));
	}
}
