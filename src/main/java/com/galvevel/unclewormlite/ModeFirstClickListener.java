package com.galvevel.unclewormlite;

import android.view.View;

/**
 * Forwards a view click to the activity's decreaseDifficulty.
 */
final class ModeFirstClickListener implements View.OnClickListener {

	final ModeActivity activity;

	ModeFirstClickListener(ModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.decreaseDifficulty();
	}
}
