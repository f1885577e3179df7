/*
 * End-of-game screen that shows the score and a message chosen by intent extras. Play again runs
 * controls setup first when no control mode is configured; otherwise it calls launchSelect for a
 * new game. The screen finishes whenever it pauses.
 */
package com.galvevel.unclewormlite;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class LoseActivity extends MenuActivity {
	public static String messageTypeExtra = "com.galvevel.unclewormlite.MessageType";

	// shows the controls screen first if no control mode has been chosen yet
	static void playAgain(LoseActivity activity) {
		if (!GameSettings.controlsConfigured()) {
			Intent intent = new Intent(activity, ControlsActivity.class);
			// With both extras set, OK on the controls screen calls launchSelect(true) instead of
			// only closing.
			intent.putExtra(ControlsActivity.playOnOkExtra, true);
			intent.putExtra(ControlsActivity.newGameExtra, true);
			activity.startActivity(intent);
		} else {
			activity.launchSelect(true);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.lose;
	}

	@Override
	protected final void onWidthChanged(int width) {
		// One eleventh of the width, for example 40 px on a 440 px wide background.
		setTextSizeById(R.id.score, (float) width / 11);
		setTextSizeById(R.id.message, (float) width / 11);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageResources.put(R.id.image, R.drawable.menu_worm_image);
		buttonResources.put(R.id.playagain, R.drawable.button_playagain);
		buttonResources.put(R.id.menu, R.drawable.button_menu);

		Intent intent = getIntent();
		// Missing extras give a score of 0 and message type 0, which leaves the message empty.
		int score = intent.getIntExtra(scoreExtra, 0);
		int messageType = intent.getIntExtra(messageTypeExtra, 0);
		StringBuilder scoreText = new StringBuilder();
		StringBuilder message = new StringBuilder();

		scoreText.append("SCORE: ");
		scoreText.append(score);
		// The unit follows GameSettings.mode: 0 counts worlds and any other value counts apples.
		// So 3 in mode 0 reads "SCORE: 3 WORLDS" and 1 reads "SCORE: 1 WORLD".
		scoreText.append(GameSettings.mode == 0 ? " WORLD" : " APPLE");
		if (score != 1)
			scoreText.append("S");
		
		switch (messageType) {
			case 0: break;
			case 1:
				message.append("ALL-YOU-CAN-EAT AND RETRO MODES UNLOCKED!");
				break;
			case 2:
				message.append("CONSIDER TRYING A DIFFERENT CONTROL MODE");
				break;
			case 3:
				message.append("NEW TOP SCORE!");
				// Only mode 1 adds the top-hat goal; 1 is the value AyceModeActivity returns from
				// getMode.
				if (GameSettings.mode == 1) {
					message.append("\nEAT ");
					message.append(30);
					message.append(" APPLES AND UNCLE WORM WINS A TOP HAT!");
				}
				break;
		}
		((TextView) findViewById(R.id.score)).setText(scoreText);
		((TextView) findViewById(R.id.message)).setText(message);

		findViewById(R.id.playagain).setOnClickListener(new LoseRetryListener(this));
		findViewById(R.id.menu).setOnClickListener(new LoseExitListener(this));
	}

	@Override
	protected void onPause() {
		// Finishing on every pause keeps this screen from being returned to.
		finish();
		super.onPause();
	}
}
