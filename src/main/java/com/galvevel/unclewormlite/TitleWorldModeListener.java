/*
 * On click, opens WorldModeActivity; unlike the AYCE listeners, nothing is checked first.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class TitleWorldModeListener implements View.OnClickListener
{
    final TitleActivity activity;
    TitleWorldModeListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openActivity(WorldModeActivity.class);            
    }
}
