/*
 * Dialog button handler that only dismisses its dialog; pressing it changes no settings or state.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class TitleDialogDismissListener implements DialogInterface.OnClickListener
{
    final TitleActivity activity;
    TitleDialogDismissListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
