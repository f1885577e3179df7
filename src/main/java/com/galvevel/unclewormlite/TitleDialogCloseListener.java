/*
 * Dialog button handler that only dismisses the dialog it belongs to, with no further effect on
 * settings.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class TitleDialogCloseListener implements DialogInterface.OnClickListener
{
    final TitleActivity activity;
    TitleDialogCloseListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
