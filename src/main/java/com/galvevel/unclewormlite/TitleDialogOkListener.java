/*
 * Dialog button handler that only dismisses its dialog, leaving settings and activity state
 * unchanged.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class TitleDialogOkListener implements DialogInterface.OnClickListener
{
    final TitleActivity activity;
    TitleDialogOkListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
