/*
 * Base for main menus that adds a sound button with an overlay, a controls button and a rating
 * prompt. The sound_toggle overlay is visible only while sound is off. It is refreshed on every
 * start and through refreshSoundToggle. On returning to the screen, onRestart shows the rating
 * dialog when GameSettings.shouldPromptRate allows it.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class MainActivity extends MenuActivity
		implements DialogInterface.OnDismissListener {
	/**
	 * Lets code that holds only a MainActivity reference refresh the private overlay after
	 * soundEnabled changes.
	 */
	static void refreshSoundToggle(MainActivity activity) {
		activity.updateSoundToggle();
	}

	private void updateSoundToggle() {
		findViewById(R.id.sound_toggle)
				.setVisibility(GameSettings.soundEnabled ? View.INVISIBLE : View.VISIBLE);
	}

	static void openControls(MainActivity activity) {
		activity.startActivity(new Intent(activity, ControlsActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		imageResources.put(R.id.sound_toggle, R.drawable.menu_button_sound_toggle);
		buttonResources.put(R.id.sound, R.drawable.button_sound);
		buttonResources.put(R.id.controls, R.drawable.button_controls);
		
		findViewById(R.id.sound).setOnClickListener(new MainToggleListener(this));
		findViewById(R.id.controls).setOnClickListener(new MainClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;
			case 3:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Rate this app")
						.setIcon(R.drawable.icon_launcher)
						.setMessage("You're quite the skilled wormer! Would you like"
								+ " to help Uncle Worm by leaving a positive rating"
								+ " on the Android Market?")
						.setPositiveButton("Yes please!", new RateYesListener(this))
						.setNegativeButton("No thanks, don't ask me again",
								new DialogDismissListener(this));

				dialog = builder.create();
				// onDismiss sets ratePrompted and saves for every dismissal, so "Yes please!" and
				// back set it too, not only the negative button.
				dialog.setOnDismissListener(this);
				break;
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		GameSettings.ratePrompted = true;
		saveSettings();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when returning from a stopped state, so the first display of the
		// menu never prompts.
		if (GameSettings.shouldPromptRate())
			showDialog(3);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repeated on every start so the overlay matches any sound change made while another
		// screen was in front.
		updateSoundToggle();
	}
}
