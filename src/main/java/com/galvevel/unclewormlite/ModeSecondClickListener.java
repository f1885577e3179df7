package com.galvevel.unclewormlite;

import android.view.View;

/**
 * Forwards a view click to the activity's increaseDifficulty.
 */
final class ModeSecondClickListener implements View.OnClickListener {

	final ModeActivity activity;

	ModeSecondClickListener(ModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.increaseDifficulty();
	}
}
