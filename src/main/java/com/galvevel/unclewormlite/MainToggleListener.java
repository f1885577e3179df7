/*
 * Click handler that flips the global sound flag, then starts the music when the flag is now on or
 * pauses it when off, refreshes the sound toggle's display and saves the settings.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class MainToggleListener
implements View.OnClickListener {
    final MainActivity activity;

    MainToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean enabled = !GameSettings.soundEnabled;
        GameSettings.soundEnabled = enabled;
        if (enabled) {
            this.activity.startMusic();
        } else {
            MainActivity.pauseMusic();
        }
        MainActivity.refreshSoundToggle(this.activity);
        this.activity.saveSettings();
    }
}
