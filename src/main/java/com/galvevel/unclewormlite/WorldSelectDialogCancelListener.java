/*
 * Dialog button handler that cancels rather than dismisses, so any cancel listener set on the
 * dialog runs as well.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class WorldSelectDialogCancelListener implements DialogInterface.OnClickListener
{
    final WorldSelectActivity activity;

    WorldSelectDialogCancelListener(WorldSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
