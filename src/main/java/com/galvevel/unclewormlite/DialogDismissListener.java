/*
 * Closes the dialog whose button was clicked, for any button index, and keeps the main activity
 * passed in at construction.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class DialogDismissListener
implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
