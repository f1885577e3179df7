/*
 * Holds the game's settings and progress in process-wide static fields. readPreferences fills them
 * once from SharedPreferences, migrating values stored by older formats. writePreferences saves
 * them back, stamped with format 3. Other classes read and change the fields directly; the arrays
 * sized four are indexed by worldDifficulty elsewhere. mode and legacyUpgrade are never written to
 * preferences.
 */
package com.galvevel.unclewormlite;

import android.content.SharedPreferences;

public final class GameSettings
{
    public static boolean soundEnabled;

    public static int controls;

    public static boolean[] worldFirstWarned = new boolean[4];

    public static int[] worldUnlocked = new int[4];

    public static int[] worldTopScore = new int[4];

    public static int[] ayceTopScore = new int[2];

    public static int[] retroTopScore = new int[3];

    public static float tiltCalibrationA;

    public static float tiltCalibrationB;

    /**
     * Bit n-1 is set once control n has been visited; 0x1F means controls 1 to 5 have all been
     * seen.
     */
    public static int visitedControls;

    public static boolean ayceUnlocked;

    public static int worldDifficulty;

    public static int ayceDifficulty;

    public static boolean ratePrompted;

    /**
     * Not persisted; HudRenderer shows world, lives and apples when this is 0, and a score
     * otherwise.
     */
    public static int mode;

    /**
     * Set by readPreferences only for existing preferences older than format 3.
     */
    public static boolean legacyUpgrade;

    /**
     * Makes readPreferences act only on its first call in the process; later calls keep the values
     * already in memory.
     */
    private static boolean loaded = false;

    public static void markControlVisited(int controlId)
    {
        // Subtraction binds tighter than the shift, so controlId 3 sets bit 2 (value 4); an id of
        // 0 gives a shift of -1, which Java masks to 31.
        visitedControls |= 1 << controlId - 1;
    }

    public static void writePreferences(SharedPreferences.Editor preferences)
    {
        // readPreferences compares against this stamp to decide on migration, so both methods must
        // change together.
        preferences.putInt("version", 3);
        preferences.putBoolean("sound", soundEnabled);
        preferences.putInt("controls", controls);

        preferences.putBoolean("worldFirstWarned0", worldFirstWarned[0]);
        preferences.putBoolean("worldFirstWarned1", worldFirstWarned[1]);
        preferences.putBoolean("worldFirstWarned2", worldFirstWarned[2]);
        preferences.putBoolean("worldFirstWarned3", worldFirstWarned[3]);
        
        preferences.putInt("worldUnlocked0", worldUnlocked[0]);
        preferences.putInt("worldUnlocked1", worldUnlocked[1]);
        preferences.putInt("worldUnlocked2", worldUnlocked[2]);
        preferences.putInt("worldUnlocked3", worldUnlocked[3]);

        preferences.putInt("worldTopScore0", worldTopScore[0]);
        preferences.putInt("worldTopScore1", worldTopScore[1]);
        preferences.putInt("worldTopScore2", worldTopScore[2]);
        preferences.putInt("worldTopScore3", worldTopScore[3]);

        preferences.putInt("ayceTopScore0", ayceTopScore[0]);
        preferences.putInt("ayceTopScore1", ayceTopScore[1]);

        preferences.putInt("retroTopScore0", retroTopScore[0]);
        preferences.putInt("retroTopScore1", retroTopScore[1]);
        preferences.putInt("retroTopScore2", retroTopScore[2]);

        preferences.putFloat("tiltCalibration1", tiltCalibrationA);
        preferences.putFloat("tiltCalibration2", tiltCalibrationB);

        preferences.putInt("visitedControls", visitedControls);

        preferences.putBoolean("ayceUnlocked", ayceUnlocked);

        preferences.putInt("worldDifficulty", worldDifficulty);
        preferences.putInt("ayceDifficulty", ayceDifficulty);

        preferences.putBoolean("ratePrompted", ratePrompted);

        // commit writes synchronously on the calling thread.
        preferences.commit();
    }

    public static void readPreferences(SharedPreferences preferences)
    {
        if (!loaded)
        {
            // writePreferences always writes "sound", so a missing key means nothing has been
            // saved yet.
            boolean newPrefs = !preferences.contains("sound");

            // Data with no stamp is treated as format 1.
            int version = preferences.getInt("version", 1);

            soundEnabled = preferences.getBoolean("sound", true);
            controls = preferences.getInt("controls", 0);

            // values stored by older versions serve as defaults for the per-world keys
            boolean oldWorldFirstWarned = preferences.getBoolean("worldFirstWarned", false);
            
            int oldWorldUnlocked = preferences.getInt("worldUnlocked", 0);

            if (version < 2)
            {
                // Format 1 counts were one lower: a stored 4 becomes 5, while 0 stays 0.
                if (oldWorldUnlocked > 0)
                {
                    oldWorldUnlocked += 1;
                }
            }

            int oldWorldTopScore = preferences.getInt("worldTopScore", 0);

            int oldAyceTopScore = preferences.getInt("ayceTopScore", 0);

            worldFirstWarned[0] = preferences.getBoolean("worldFirstWarned0", false);
            worldFirstWarned[1] = preferences.getBoolean("worldFirstWarned1", false);
            // Old single values seed only some slots: warned and top score go to index 2, unlocked
            // to indices 0 to 2, and the AYCE score to index 1; values stored under the per-index
            // keys always win.
            worldFirstWarned[2] = preferences.getBoolean("worldFirstWarned2", oldWorldFirstWarned);
            worldFirstWarned[3] = preferences.getBoolean("worldFirstWarned3", false);

            worldUnlocked[0] = preferences.getInt("worldUnlocked0", oldWorldUnlocked);
            worldUnlocked[1] = preferences.getInt("worldUnlocked1", oldWorldUnlocked);
            worldUnlocked[2] = preferences.getInt("worldUnlocked2", oldWorldUnlocked);
            worldUnlocked[3] = preferences.getInt("worldUnlocked3", 0);

            worldTopScore[0] = preferences.getInt("worldTopScore0", 0);
            worldTopScore[1] = preferences.getInt("worldTopScore1", 0);
            worldTopScore[2] = preferences.getInt("worldTopScore2", oldWorldTopScore);
            worldTopScore[3] = preferences.getInt("worldTopScore3", 0);

            ayceTopScore[0] = preferences.getInt("ayceTopScore0", 0);
            ayceTopScore[1] = preferences.getInt("ayceTopScore1", oldAyceTopScore);

            retroTopScore[0] = preferences.getInt("retroTopScore0", 0);
            retroTopScore[1] = preferences.getInt("retroTopScore1", 0);
            retroTopScore[2] = preferences.getInt("retroTopScore2", 0);

            tiltCalibrationA = preferences.getFloat("tiltCalibration1", 0f);
            tiltCalibrationB = preferences.getFloat("tiltCalibration2", 0f);

            // If controls were already chosen, all five are treated as visited; otherwise none
            // are.
            visitedControls = preferences.getInt("visitedControls", controls == 0 ? 0 : 0x1F);

            // Existing installs start with AYCE unlocked and new ones start locked; the difficulty
            // defaults below also differ between them.
            ayceUnlocked = preferences.getBoolean("ayceUnlocked", !newPrefs);

            worldDifficulty = preferences.getInt("worldDifficulty", newPrefs ? 1 : 2);
            ayceDifficulty = preferences.getInt("ayceDifficulty", newPrefs ? 0 : 1);

            ratePrompted = preferences.getBoolean("ratePrompted", false);

            legacyUpgrade = !newPrefs && version < 3;

            loaded = true;
        }
    }

    public static boolean controlsConfigured()
    {
        return controls != 0;
    }

    public static boolean allControlsVisited()
    {
        return visitedControls == 0x1F;
    }

    public static boolean shouldPromptRate()
    {
        if (ratePrompted)
        {
            return false;
        }
        else
        {
            // The prompt becomes due when any one threshold is reached, and stays off once
            // ratePrompted is true.
            return worldUnlocked[0] >= 15
                || worldUnlocked[1] >= 15
                || worldUnlocked[2] >= 15
                || worldUnlocked[3] >= 15
                || ayceTopScore[0] >= 20
                || ayceTopScore[1] >= 20
                || retroTopScore[0] >= 300
                || retroTopScore[1] >= 300
                || retroTopScore[2] >= 300;
        }
    }
}
