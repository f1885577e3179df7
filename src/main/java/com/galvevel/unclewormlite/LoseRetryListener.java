/*
 * Click handler that passes the click to LoseActivity.playAgain, along with the lose activity it
 * was built with.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class LoseRetryListener
implements View.OnClickListener {
    final LoseActivity activity;

    LoseRetryListener(LoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoseActivity.playAgain(this.activity);
    }
}
