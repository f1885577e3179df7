/*
 * Click handler for the lose screen that closes LoseActivity with finish, whatever view was
 * clicked.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class LoseExitListener
implements View.OnClickListener {
    final LoseActivity activity;

    LoseExitListener(LoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
