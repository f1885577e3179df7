/*
 * Dialog button handler that cancels its dialog, which runs the dialog's cancel handling before it
 * closes.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes its dialog and then has the mode activity update its buttons,
 * passing true.
 */
final class ModeCancelListener implements DialogInterface.OnClickListener {

	final ModeActivity activity;

	ModeCancelListener(ModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
