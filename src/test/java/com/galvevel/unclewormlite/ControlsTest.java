/*
 * Robolectric tests of the controls screen, reached here from the title screen's controls button.
 * They check the help image each tab shows, the tabs hidden on a device that cannot use them, the
 * mode saved on pause, and where OK leads when the screen was opened with the play-on-OK extra.
 * One test adds a fake orientation sensor to drive tilt calibration and its reset.
 */
package com.galvevel.unclewormlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * Loads settings before every test, so each one starts from the GameSettings values
	 * loadSettings gives rather than from values an earlier test assigned.
	 */
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	/**
	 * Gets the resource id the ImageView's drawable was created from, through its Robolectric
	 * shadow, so tab and help images can be compared by R.drawable id.
	 */
	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsShowTheirHelpAndTheChoiceIsSaved() {
		// Controls 3 opens with the slide tab pressed; pressing the steer tab below changes the
		// saved value to 4.
		GameSettings.controls = 3;
		MainActivity title = open(TitleActivity.class, null).get();
		title.findViewById(R.id.controls).performClick();
		ActivityController<ControlsActivity> controller = follow(title, ControlsActivity.class);
		ControlsActivity controls = controller.get();
		// no orientation sensor and no D-pad here
		assertEquals(View.GONE, controls.findViewById(R.id.tab_tilt).getVisibility());
		assertEquals(View.GONE, controls.findViewById(R.id.tab_other).getVisibility());
		assertEquals(R.drawable.menu_tab_slide_pressed, image(controls, R.id.tab_slide));
		assertEquals(R.drawable.menu_help_slide, image(controls, R.id.help));

		controls.findViewById(R.id.tab_bait).performClick();
		assertEquals(R.drawable.menu_help_bait, image(controls, R.id.help));
		controls.findViewById(R.id.tab_steer).performClick();
		assertEquals(R.drawable.menu_tab_steer_pressed, image(controls, R.id.tab_steer));
		assertEquals(R.drawable.button_tab_slide, image(controls, R.id.tab_slide));
		assertEquals(R.drawable.menu_help_steer, image(controls, R.id.help));
		// On the steer tab the calibrate button is INVISIBLE rather than GONE, so it keeps its
		// space in the layout.
		assertEquals(View.INVISIBLE, controls.findViewById(R.id.calibrate).getVisibility());

		controls.findViewById(R.id.ok).performClick();
		assertTrue(controls.isFinishing());
		// The saved value is read only after the activity has been driven through pause.
		controller.pause();
		assertEquals(4, preferences().getInt("controls", 0));
	}

	@Test
	@Config(qualifiers = "+dpad")
	public void tiltTabCalibratesAndResets() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The sensor is registered before the activity opens, because the tab visibility is
		// asserted straight after.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ControlsActivity controls = open(ControlsActivity.class, null).get();
		assertEquals(View.VISIBLE, controls.findViewById(R.id.tab_other).getVisibility());
		controls.findViewById(R.id.tab_tilt).performClick();
		assertEquals(R.drawable.menu_help_tilt, image(controls, R.id.help));
		assertEquals(View.VISIBLE, controls.findViewById(R.id.calibrate).getVisibility());

		controls.findViewById(R.id.calibrate).performClick();
		AlertDialog calibration = dialog();
		assertEquals("Tilt calibration", shadowOf(calibration).getTitle().toString());
		// Sends orientation values 0, 12, -30; the positive button then stores 12 as calibration A
		// and -30 as B.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0f, 12f, -30f }).build());
		press(calibration, DialogInterface.BUTTON_POSITIVE);
		assertEquals(12f, GameSettings.tiltCalibrationA, 0f);
		assertEquals(-30f, GameSettings.tiltCalibrationB, 0f);
		// Once the dialog is confirmed, the activity is no longer registered as a sensor listener.
		assertFalse(shadowSensors.hasListener(controls));

		controls.findViewById(R.id.calibrate).performClick();
		// The neutral button resets both calibration values to zero.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0f, GameSettings.tiltCalibrationA, 0f);
		assertEquals(0f, GameSettings.tiltCalibrationB, 0f);
	}

	@Test
	public void okGoesOnToTheGameItWasOpenedFor() {
		GameSettings.mode = 0;
		GameSettings.worldUnlocked[GameSettings.worldDifficulty] = 2;
		// With both playOnOk and newGame set and mode 0, OK goes on to WorldSelectActivity instead
		// of just closing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlsActivity.class)
				.putExtra(ControlsActivity.playOnOkExtra, true).putExtra(ControlsActivity.newGameExtra, true);
		ControlsActivity controls = open(ControlsActivity.class, intent).get();
		controls.findViewById(R.id.ok).performClick();
		assertEquals(WorldSelectActivity.class.getName(), next(controls).getComponent().getClassName());
	}
}
