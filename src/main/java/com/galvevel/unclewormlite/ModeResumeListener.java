/*
 * Click handler that shows dialog 4 when the resume_game view is visible, and otherwise launches
 * the game through ModeActivity.launchGame with true.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ModeResumeListener
implements View.OnClickListener {
    final ModeActivity activity;

    ModeResumeListener(ModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.findViewById(R.id.resume_game).getVisibility() == View.VISIBLE) {
            this.activity.showDialog(4);
        } else {
            this.activity.launchGame(true);
        }
    }
}
