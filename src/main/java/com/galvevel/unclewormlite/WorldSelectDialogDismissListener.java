/*
 * Dialog button handler that dismisses the dialog without triggering its cancel listener.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class WorldSelectDialogDismissListener implements DialogInterface.OnClickListener
{
    final WorldSelectActivity activity;

    WorldSelectDialogDismissListener(WorldSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
