/*
 * Click handler that launches the game through ModeActivity.launchGame with false, whatever view
 * was clicked.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ModeStartListener
implements View.OnClickListener {
    final ModeActivity activity;

    ModeStartListener(ModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.launchGame(false);
    }
}
