/*
 * Click handler holding the ControlsActivity it was built with; every click runs that activity's
 * static calibration-start helper on it.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ControlsActionListener1 implements View.OnClickListener {
    final ControlsActivity activity;

    ControlsActionListener1(ControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Delegates the click to the activity's startCalibration.
        ControlsActivity.startCalibration(activity);
    }
}
