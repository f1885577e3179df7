/*
 * Dialog button handler that dismisses the dialog first and then finishes the GameActivity it
 * holds.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class GameExitListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    GameExitListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
