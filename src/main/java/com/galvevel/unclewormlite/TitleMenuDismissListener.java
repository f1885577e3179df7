/*
 * Saves the activity's settings whenever the dialog closes, whether by a button, back or any other
 * dismissal.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class TitleMenuDismissListener implements DialogInterface.OnDismissListener
{
    final TitleActivity activity;
    TitleMenuDismissListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        activity.saveSettings();
    }
}
