/*
 * On click, calls the activity's startRetro when GameSettings marks AYCE unlocked, and otherwise
 * shows dialog 2.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class TitleAyceStartListener implements View.OnClickListener
{
    final TitleActivity activity;
    TitleAyceStartListener(TitleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (GameSettings.ayceUnlocked)
        {
            activity.startRetro();            
        }
        else
        {
            activity.showDialog(2);
        }
    }
}
