/*
 * Click handler that closes ModeActivity with finish, whatever view was clicked.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ModeExitListener
implements View.OnClickListener {
    final ModeActivity activity;

    ModeExitListener(ModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
