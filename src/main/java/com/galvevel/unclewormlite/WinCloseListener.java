/*
 * On click, finishes the owning activity, closing that screen.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class WinCloseListener implements View.OnClickListener
{
    final WinActivity activity;

    WinCloseListener(WinActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
