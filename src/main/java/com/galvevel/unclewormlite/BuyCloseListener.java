/*
 * Click handler that closes the BuyActivity it was built with by calling finish on it.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class BuyCloseListener implements View.OnClickListener {
    final BuyActivity activity;

    BuyCloseListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
