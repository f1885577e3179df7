/*
 * Confirms the warning dialog. It marks the current difficulty as warned and saves before
 * launching the world in selectedIndex, so the flag persists even if the launch fails.
 */
package com.galvevel.unclewormlite;

import android.content.DialogInterface;

final class WorldUnlockDialogListener implements DialogInterface.OnClickListener
{
    final WorldSelectActivity activity;

    WorldUnlockDialogListener(WorldSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        GameSettings.worldFirstWarned[GameSettings.worldDifficulty] = true;

        activity.saveSettings();

        activity.launchModern(true, activity.selectedIndex);
    }
}
