/*
 * Robolectric tests of the period dialog opened from the first settings row. The hour count must
 * stay between 1 and 23, the four type radio buttons must exclude each other, and OK must save the
 * amount, the type index and the period in milliseconds. Reopening the dialog must show the saved
 * choice again.
 */
package com.gallavik.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbetra.WallpapersFordFocusST.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodDialogPreferenceTest
{
	/**
	 * JUnit builds a fresh test instance for each test, so each test starts with a new activity
	 * and its fragment.
	 */
	private MainActivity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private AlertDialog open() {
		PreferenceFragment fragment = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
		// Clicking list position 0 opens the dialog, which getDialog then returns while it is
		// shown.
		fragment.getListView().performItemClick(null, 0, 0);
		return (AlertDialog) ((PeriodDialogPreference) fragment.getPreferenceScreen().getPreference(0)).getDialog();
	}

	private void click(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private RadioButton radio(AlertDialog dialog, int id) {
		return (RadioButton) dialog.findViewById(id);
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the test reads the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOnlyChecked(AlertDialog dialog, int[] buttons, int chosen) {
		for (int other = 0; other < buttons.length; other++) {
			assertEquals(other == chosen, radio(dialog, buttons[other]).isChecked());
		}
	}

	@Test
	public void hoursStayWithinOneAndTwentyThreeAndAreSavedInMilliseconds() {
		AlertDialog dialog = open();
		TextView amount = (TextView) dialog.findViewById(R.id.period_dialog_hour_amoun_text_view);
		// With nothing saved, the amount starts at 1 and don't-change is the checked type.
		assertEquals("1", amount.getText().toString());
		assertTrue(radio(dialog, R.id.period_dialog_dont_change_radio_button).isChecked());

		// Minus at 1 leaves 1, the lower bound.
		click(dialog, R.id.period_dialog_hour_button_minus);
		assertEquals("1", amount.getText().toString());
		// Thirty presses from 1 would reach 31, but the count must stop at 23.
		for (int i = 0; i < 30; i++) {
			click(dialog, R.id.period_dialog_hour_button_plus);
		}
		assertEquals("23", amount.getText().toString());
		// 23 - 1 = 22, which is the amount saved below.
		click(dialog, R.id.period_dialog_hour_button_minus);
		click(dialog, R.id.period_dialog_hour_radio_button);
		assertFalse(radio(dialog, R.id.period_dialog_dont_change_radio_button).isChecked());
		ok(dialog);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		assertEquals("22", sp.getString("prefChangeAmount", null));
		// "0" is the index of the hour type, and the period is 22 × 3600000 = 79200000 ms.
		assertEquals("0", sp.getString("prefTypeChosen", null));
		assertEquals(String.valueOf(22 * 3600000), sp.getString("prefChangePeriod", null));

		dialog = open();
		assertEquals("22", ((TextView) dialog.findViewById(R.id.period_dialog_hour_amoun_text_view)).getText().toString());
		assertTrue(radio(dialog, R.id.period_dialog_hour_radio_button).isChecked());
	}

	@Test
	public void typesExcludeEachOtherAndSaveTheirPeriod() {
		int[] buttons = { R.id.period_dialog_hour_radio_button, R.id.period_dialog_day_radio_button,
				R.id.period_dialog_week_radio_button, R.id.period_dialog_dont_change_radio_button };
		// Periods in button order for hour, day, week and don't change, matching the saved type
		// index.
		String[] periods = { "3600000", "86400000", "604800000", "0" };
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);

		for (int chosen = 0; chosen < buttons.length; chosen++) {
			AlertDialog dialog = open();
			for (int other = 0; other < buttons.length; other++) {
				// Checking every button first means the click alone must clear all the others.
				radio(dialog, buttons[other]).setChecked(true);
			}
			click(dialog, buttons[chosen]);
			assertOnlyChecked(dialog, buttons, chosen);
			ok(dialog);
			assertEquals(String.valueOf(chosen), sp.getString("prefTypeChosen", null));
			assertEquals(periods[chosen], sp.getString("prefChangePeriod", null));

			dialog = open();
			assertOnlyChecked(dialog, buttons, chosen);
			// Closed so that the next round opens a new dialog.
			dialog.dismiss();
		}
	}
}
