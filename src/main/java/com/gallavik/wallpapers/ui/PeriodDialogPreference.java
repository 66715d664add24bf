/*
 * A custom dialog preference for choosing how often the wallpaper changes: every 1 to 23 hours,
 * daily, weekly, or not at all. On bind, it loads its own stored amount and type, then sets up the
 * plus and minus buttons and four radio buttons that keep each other exclusive. Pressing OK stores
 * the amount, the type and a period in milliseconds under the shared period key.
 * PreferenceListener reacts to that key and reschedules BackgroundService.
 */
package com.gallavik.wallpapers.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbetra.WallpapersFordFocusST.R;
import com.gallavik.wallpapers.preference.PreferenceListener;

/**
 * 
 * Custom dialog preference for changing image period.
 * 
 */
public class PeriodDialogPreference extends DialogPreference {

	/**
	 * These type codes are stored as strings under PREF_KEY_TYPE_CHOSEN, so their values must stay
	 * the same across releases.
	 */
	private final int TYPE_HOUR = 0;
	private final int TYPE_DAY = 1;
	private final int TYPE_WEEK = 2;
	private final int TYPE_DONT_CHANGE = 3;

	private final String PREF_KEY_CHANGE_AMOUNT = "prefChangeAmount";
	private final String PREF_KEY_TYPE_CHOSEN = "prefTypeChosen";

	/**
	 * These defaults are replaced by loadPreferences every time the dialog view is bound.
	 */
	private int mTypeChosen = TYPE_DONT_CHANGE;
	private int mValue = 0;
	private Context mContext;
	
	public PeriodDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// setPersistent(false) leaves storage to savePreference, which writes several keys itself.
		mContext = context;
		
		// Don't allow system to auto-save and restore settings
		setPersistent(false);
		
		// Set up layout
		setDialogLayoutResource(R.layout.period_dialog_preference);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		
		// Read preference
		loadPreferences();
		
		// Set up "hour input" controls
		final TextView hourAmountTextView = view.findViewById(R.id.period_dialog_hour_amoun_text_view);		
		hourAmountTextView.setText(String.valueOf(mValue));
		
		view.findViewById(R.id.period_dialog_hour_button_plus).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Once in that range, the plus and minus buttons keep the hour amount between 1
				// and 23.
				if (mValue < 23) {
					mValue++;
					hourAmountTextView.setText(String.valueOf(mValue));
				} 
			}
		});
		
		view.findViewById(R.id.period_dialog_hour_button_minus).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (mValue > 1) {
					mValue--;
					hourAmountTextView.setText(String.valueOf(mValue));		
				} 
			}
		});
		
		
		// Set up radio buttons
		final RadioButton hourRadioButton = view.findViewById(R.id.period_dialog_hour_radio_button);
		final RadioButton dayRadioButton = view.findViewById(R.id.period_dialog_day_radio_button);
		final RadioButton weekRadioButton = view.findViewById(R.id.period_dialog_week_radio_button);
		final RadioButton dontChangeRadioButton = view.findViewById(R.id.period_dialog_dont_change_radio_button);
		
		hourRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each radio listener records its type and unchecks the other three, so only one
				// shows as checked.
				mTypeChosen = TYPE_HOUR;
				dayRadioButton.setChecked(false);
				weekRadioButton.setChecked(false);
				dontChangeRadioButton.setChecked(false);
			}
		});
		
		dayRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTypeChosen = TYPE_DAY;
				hourRadioButton.setChecked(false);
				weekRadioButton.setChecked(false);
				dontChangeRadioButton.setChecked(false);
			}
		});
		
		weekRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTypeChosen = TYPE_WEEK;
				hourRadioButton.setChecked(false);
				dayRadioButton.setChecked(false);
				dontChangeRadioButton.setChecked(false);
			}
		});
		
		dontChangeRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTypeChosen = TYPE_DONT_CHANGE;
				hourRadioButton.setChecked(false);
				dayRadioButton.setChecked(false);
				weekRadioButton.setChecked(false);
			}
		});
		
		// Retrieve the correct status to show
		switch (mTypeChosen){
		case TYPE_HOUR: 
			hourRadioButton.setChecked(true);
			dayRadioButton.setChecked(false);
            weekRadioButton.setChecked(false);
            dontChangeRadioButton.setChecked(false);
            break;
        case TYPE_DAY:
        	hourRadioButton.setChecked(false);
			dayRadioButton.setChecked(true);
            weekRadioButton.setChecked(false);
            dontChangeRadioButton.setChecked(false);
        	break;
        case TYPE_WEEK:
        	hourRadioButton.setChecked(false);
			dayRadioButton.setChecked(false);
            weekRadioButton.setChecked(true);
            dontChangeRadioButton.setChecked(false);
        	break;
        case TYPE_DONT_CHANGE:
        	hourRadioButton.setChecked(false);
			dayRadioButton.setChecked(false);
            weekRadioButton.setChecked(false);
            dontChangeRadioButton.setChecked(true);
        	break;
    }	
	}
	
	private void savePreference() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		
		// TYPE_DONT_CHANGE matches no case and keeps 0, which BackgroundService reads as "cancel
		// the alarm". For example, TYPE_HOUR with mValue 3 gives 10800000, and a week gives
		// 604800000, which fits in an int.
		int millis = 0;
		
		switch (mTypeChosen) {
		case TYPE_HOUR:
			millis = 1 * 60 * 60 * 1000 * mValue;
			break;
		case TYPE_DAY:
			millis = 24 * 60 * 60 * 1000;
			break;
		case TYPE_WEEK:
			millis = 7 * 24 * 60 * 60 * 1000;
			break;
		}
		
		// The hour amount is saved even for day and week, so the counter shows it again when the
		// dialog reopens.
		edit.putString(PREF_KEY_CHANGE_AMOUNT, String.valueOf(mValue));
		// When this value differs from the stored one, registered listeners such as
		// PreferenceListener are notified after the commit.
		edit.putString(PreferenceListener.PREF_KEY_CHANGE_PERIOD, String.valueOf(millis));
		edit.putString(PREF_KEY_TYPE_CHOSEN, String.valueOf(mTypeChosen));
		edit.commit();
	}
	
	private void loadPreferences() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Both values are stored as strings. A missing amount reads as 1, and a missing type reads
		// as TYPE_DONT_CHANGE.
		mValue = Integer.parseInt(sp.getString(PREF_KEY_CHANGE_AMOUNT, "1"));
		mTypeChosen = Integer.parseInt(sp.getString(PREF_KEY_TYPE_CHOSEN, String.valueOf(TYPE_DONT_CHANGE)));
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// Only OK saves. Closing the dialog any other way leaves the stored values unchanged, and
		// the next bind reloads them.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				savePreference();
				dialog.dismiss();
			}
		});
		
		// No negative button is shown.
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

}
