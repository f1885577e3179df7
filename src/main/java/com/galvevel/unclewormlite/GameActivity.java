package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;

public abstract class GameActivity extends UncleWormActivity {
	public static String levelExtra = "com.galvevel.unclewormlite.Level";

	private final Handler handler = new Handler();
	/**
	 * outOfMemoryTask runs on the UI thread through handler, so the game thread can ask for dialogs
	 * without touching views itself.
	 */
	private final Runnable outOfMemoryTask = new GameDialogRunnable(this);

	public final void showOutOfMemory() {
		handler.post(outOfMemoryTask);
	}

	private GameSurfaceView gameView;
	private SensorManager sensorManager;
	protected GameLoop gameThread;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// Only tilt control (mode 2) needs orientation readings, so sensorManager stays null for
		// every other mode.
		if (GameSettings.controls == 2) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}
		gameView = (GameSurfaceView) findViewById(R.id.game);
		gameThread = gameView.getThread();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;

			case 7:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage("Out of memory")
						.setNeutralButton("Close", new GameExitListener(this));

				dialog = builder.create();
				break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		// The game is saved on every pause. While finishing, shutdown is called on the thread so
		// it is not left blocked before onDestroy joins it.
		gameThread.requestPause(isFinishing());
		gameThread.saveGame(isFinishing());
		saveSettings();
		if (sensorManager != null)
			sensorManager.unregisterListener(gameThread);
		if (isFinishing())
			gameThread.shutdown();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null)
			sensorManager
					.registerListener(
							gameThread,
							sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
							SensorManager.SENSOR_DELAY_GAME);
		// The thread is released to render again after the sensor is registered.
		gameThread.releaseRender();
	}

	@Override
	protected void onDestroy() {
		// This unblocks the thread so that join can return.
		gameThread.shutdown();
		// The join is retried after an interrupt, so destruction never goes on while the thread is
		// still running.
		for (boolean joining = true; joining; ) {
			try {
				gameThread.join();
				joining = false;
			} catch (InterruptedException e) { }
		}
		super.onDestroy();
	}
}
