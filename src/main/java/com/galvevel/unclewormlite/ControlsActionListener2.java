/*
 * Click handler holding the ControlsActivity it was built with; every click runs that activity's
 * static close helper on it.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ControlsActionListener2 implements View.OnClickListener {
    final ControlsActivity activity;

    ControlsActionListener2(ControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Delegates the click to the activity's closeControls.
        ControlsActivity.closeControls(activity);
    }
}
