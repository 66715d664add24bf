/*
 * Robolectric tests of app start and the launcher screen: the application counts its runs and
 * initialises ImageLoader, the screen's first preference is the period dialog preference, and back
 * finishes the screen.
 */
package com.gallavik.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Builds the activity with the package's launcher intent, so it starts as it would from
		// the launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
		return controller.setup().get();
	}

	@Test
	public void startCountsTheRunAndListsThePeriodPreference() {
		App app = (App) RuntimeEnvironment.getApplication();
		// Robolectric creates App once before the test, so one run has already been counted.
		assertEquals(1, App.getCountRun(app));
		assertTrue(ImageLoader.getInstance().isInited());
		// A second onCreate stands for a second run and must raise the stored "key_index" to 2.
		app.onCreate();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_index", 0));

		MainActivity activity = launch();
		// The preferences fragment sits in android.R.id.content, where MainActivity puts it.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(fragment.getPreferenceScreen().getPreference(0) instanceof PeriodDialogPreference);
	}

	@Test
	public void backPressFinishesTheScreen() {
		MainActivity activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
