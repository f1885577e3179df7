/*
 * On click, opens AyceModeActivity if AYCE is unlocked in GameSettings; otherwise asks the
 * activity to show dialog 2.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class TitleAyceModeListener implements View.OnClickListener
{
    final TitleActivity activity;
    TitleAyceModeListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (GameSettings.ayceUnlocked)
        {
            activity.openActivity(AyceModeActivity.class);            
        }
        else
        {
            activity.showDialog(2);
        }
    }
}
