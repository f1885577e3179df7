/*
 * Screen for choosing one of five control tabs and, on the tilt tab, calibrating the orientation
 * sensor. onCreate hides tabs for input the device lacks and marks them visited in GameSettings.
 * It then selects the stored tab, or the first visible one when none is stored. Tab images live in
 * buttonResources and updateTab swaps them. Calibration feeds orientation readings into tiltY and
 * tiltZ until its dialog is dismissed. Any pause stores the tab, saves settings and finishes the
 * screen.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ControlsActivity extends MenuActivity
		implements DialogInterface.OnDismissListener, SensorEventListener {
	/**
	 * Intent extra keys read by closeControls; LoseActivity sets both to true when it sends the
	 * player here before a new game.
	 */
	public static String playOnOkExtra = "com.galvevel.unclewormlite.PlayOnOk";
	public static String newGameExtra = "com.galvevel.unclewormlite.NewGame";

	/**
	 * Tab numbers run from 1 to 5, matching updateTab and getHelpImage; any other value gives help
	 * image 0.
	 */
	int selectedTab;
	/**
	 * Latest orientation values, refreshed only while calibration has this activity registered;
	 * the calibration dialog's listeners are given this activity.
	 */
	float tiltY, tiltZ;

	/**
	 * Only the selected tab gets its pressed image; every other tab gets its normal one. If the
	 * map already holds that image, nothing changes. When init is true, the image is only
	 * recorded, because restoreImages in onStart draws it later, and focus moves to the selected
	 * tab. Otherwise the button is redrawn at once.
	 */
	private void updateTab(int tab, int id, int normalRes, int pressedRes, boolean init) {
		Integer prevId = (Integer) buttonResources.get(id);
		
		if (selectedTab != tab)
			pressedRes = normalRes;
		if (prevId != null && prevId.intValue() == pressedRes)
			return;
		
		buttonResources.put(id, pressedRes);
		if (init) {
			if (selectedTab == tab)
				findViewById(id).requestFocus();
		} else {
			((ImageButton) findViewById(id)).setImageResource(pressedRes);
		}
	}

	/**
	 * Nothing happens when there is no sensor service. onDismiss unregisters the readings, so the
	 * dialog shown here must be the one onCreateDialog builds with this activity as its dismiss
	 * listener.
	 */
	static void startCalibration(ControlsActivity activity) {
		SensorManager sensors = (SensorManager)
				activity.getSystemService(Context.SENSOR_SERVICE);
		if (sensors != null) {
			sensors.registerListener(activity,
					sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_UI);
			// Id 5 is the calibration dialog built in onCreateDialog.
			activity.showDialog(5);
		}
	}

	static void selectTab(ControlsActivity activity, int tab) {
		// The field is set first so that getHelpImage and updateTabs both read the new tab.
		activity.selectedTab = tab;
		((ImageView) activity.findViewById(R.id.help)).setImageResource(activity.getHelpImage());
		activity.updateTabs(false);
	}

	final int getHelpImage() {
		int res;
		switch (selectedTab) {
			case 1: res = R.drawable.menu_help_bait; break;
			case 2: res = R.drawable.menu_help_tilt; break;
			case 3: res = R.drawable.menu_help_slide; break;
			case 4: res = R.drawable.menu_help_steer; break;
			case 5: res = R.drawable.menu_help_other; break;
			default: res = 0; break;
		}
		return res;
	}

	// starts the game if requested, otherwise just closes the screen
	static void closeControls(ControlsActivity activity) {
		// Both extras default to false, so a plain start only closes the screen; when playOnOk is
		// set, newGame tells launchSelect whether to start fresh.
		if (activity.getIntent().getBooleanExtra(playOnOkExtra, false)) {
			activity.launchSelect(activity.getIntent().getBooleanExtra(newGameExtra, false));
		} else {
			activity.finish();
		}
	}

	final void updateTabs(boolean init) {
		updateTab(1, R.id.tab_bait, R.drawable.button_tab_bait, R.drawable.menu_tab_bait_pressed, init);
		updateTab(2, R.id.tab_tilt, R.drawable.button_tab_tilt, R.drawable.menu_tab_tilt_pressed, init);
		updateTab(3, R.id.tab_slide, R.drawable.button_tab_slide, R.drawable.menu_tab_slide_pressed, init);
		updateTab(4, R.id.tab_steer, R.drawable.button_tab_steer, R.drawable.menu_tab_steer_pressed, init);
		updateTab(5, R.id.tab_other, R.drawable.button_tab_other, R.drawable.menu_tab_other_pressed, init);

		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// switching tabs.
		findViewById(R.id.calibrate).setVisibility(selectedTab == 2 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.controls;
	}

	@Override
	protected final void onWidthChanged(int width) {
		// One fifteenth of the width, for example 32 px on a 480 px wide background.
		setTextSizeById(R.id.text, (float) width / 15);
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		Configuration config = getResources().getConfiguration();
		SensorManager sensors = (SensorManager)
				getSystemService(Context.SENSOR_SERVICE);

		boolean noTouch = (config.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH);
		boolean noTilt = sensors.getSensorList(Sensor.TYPE_ORIENTATION).isEmpty();
		// Steering counts as unavailable unless the device navigates with a d-pad or a trackball.
		boolean noSteerDefault = (config.navigation != Configuration.NAVIGATION_DPAD
				&& config.navigation != Configuration.NAVIGATION_TRACKBALL);

		// no control mode would be left, so offer all of them
		if (noTouch && noTilt && noSteerDefault) {
			noTouch = false;
			noTilt = false;
			noSteerDefault = false;
		}

		// lastTab starts at 5 and loses one per hidden tab, so it ends as the number of visible
		// tabs; with no touch and no tilt it is 5 − 3 − 1 = 1. firstTab tracks the lowest visible
		// tab.
		int firstTab = 1, lastTab = 5;
		if (noTouch) {
			findViewById(R.id.tab_bait).setVisibility(View.GONE);
			findViewById(R.id.tab_slide).setVisibility(View.GONE);
			findViewById(R.id.tab_steer).setVisibility(View.GONE);
			// Tabs 1, 3 and 4 are gone, so tilt (2) is the first candidate.
			firstTab = 2;
			lastTab -= 3;

			GameSettings.markControlVisited(1);
			GameSettings.markControlVisited(3);
			GameSettings.markControlVisited(4);
		}
		if (noTilt) {
			findViewById(R.id.tab_tilt).setVisibility(View.GONE);
			// With the touch tabs and tilt both gone, the reset above guarantees that tab 5 is
			// still shown, so it becomes first.
			if (firstTab == 2)
				firstTab = 5;
			--lastTab;

			GameSettings.markControlVisited(2);
		}
		if (noSteerDefault) {
			findViewById(R.id.tab_other).setVisibility(View.GONE);
			--lastTab;

			GameSettings.markControlVisited(5);
		}

		// With a single visible tab there is nothing to choose, so the tab strip and its text are
		// hidden but keep their space.
		if (lastTab == 1) {
			findViewById(R.id.text).setVisibility(View.INVISIBLE);
			findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
		}

		// A stored value of 0 means no choice yet; a nonzero stored tab is used as is, even if it
		// was hidden above.
		selectedTab = GameSettings.controls;
		if (selectedTab == 0)
			selectedTab = firstTab;

		// Must follow the choice of selectedTab, because getHelpImage reads it.
		imageResources.put(R.id.help, getHelpImage());
		imageResources.put(R.id.image, R.drawable.menu_worm_image);

		updateTabs(true);
		buttonResources.put(R.id.calibrate, R.drawable.button_calibrate);
		buttonResources.put(R.id.ok, R.drawable.button_ok);

		// set up listeners
		findViewById(R.id.tab_bait).setOnClickListener(new ControlSelectListener1(this));
		findViewById(R.id.tab_tilt).setOnClickListener(new ControlSelectListener2(this));
		findViewById(R.id.tab_slide).setOnClickListener(new ControlSelectListener3(this));
		findViewById(R.id.tab_steer).setOnClickListener(new ControlSelectListener4(this));
		findViewById(R.id.tab_other).setOnClickListener(new ControlSelectListener5(this));

		findViewById(R.id.calibrate).setOnClickListener(new ControlsActionListener1(this));
		findViewById(R.id.ok).setOnClickListener(new ControlsActionListener2(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Every id except the calibration dialog is left to the superclass.
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;

			case 5:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Tilt calibration")
						.setIcon(R.drawable.icon_launcher)
						.setMessage("Lay your device on a level surface (or hold it in a"
								+ " convenient orientation) then press Calibrate, or press"
								+ " Reset to restore the default calibration settings.")
						.setPositiveButton("Calibrate", new CalibrationSaveListener(this))
						.setNeutralButton("Reset", new CalibrationResetListener(this));

				dialog = builder.create();
				// Any dismissal of the dialog, by either button or by back, runs onDismiss and
				// stops the sensor readings.
				dialog.setOnDismissListener(this);
				break;
		}
		return dialog;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SensorManager sensors = (SensorManager)
				getSystemService(Context.SENSOR_SERVICE);
		sensors.unregisterListener(this);
	}

	@Override
	protected void onPause() {
		// Because this runs on every pause, leaving by any route, and not only by OK, keeps the
		// choice and closes the screen.
		GameSettings.controls = selectedTab;
		saveSettings();
		finish();
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For TYPE_ORIENTATION these are pitch and roll in degrees; azimuth at index 0 is not
		// kept.
		tiltY = event.values[1];
		tiltZ = event.values[2];
	}
}
