package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class ModeConfirmListener implements DialogInterface.OnClickListener {

	final ModeActivity activity;

	ModeConfirmListener(ModeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dismiss first, then let the activity refresh its buttons with true.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.updateButtons(true);
	}
}
