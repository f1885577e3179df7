/*
 * Handles a tap on a world in the selection grid, checking it against the unlock count for the
 * current worldDifficulty.
 */
package com.galvevel.unclewormlite;

import android.view.View;
import android.widget.AdapterView;

final class WorldSelectItemClickListener implements AdapterView.OnItemClickListener
{
    final WorldSelectActivity activity;

    WorldSelectItemClickListener(WorldSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Stored first so WorldUnlockDialogListener can launch this world after the warning.
        activity.selectedIndex = position;

        // With worldUnlocked[1] at 3 on difficulty 1, positions 0 to 2 are playable and 3 or
        // higher show dialog 6.
        if (position >= GameSettings.worldUnlocked[GameSettings.worldDifficulty])
        {
            activity.showDialog(6);
        }
        else
        {
            // show the first-time warning dialog once per difficulty,
            // unless on the first world

            if (position > 0 && !GameSettings.worldFirstWarned[GameSettings.worldDifficulty])
            {
                activity.showDialog(8);
            }
            else
            {
                activity.launchModern(true, position);
            }
        }
    }
}
