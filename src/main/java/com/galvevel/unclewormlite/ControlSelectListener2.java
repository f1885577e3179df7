/*
 * Click handler that calls ControlsActivity.selectTab with tab 2 for the activity passed at
 * construction.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class ControlSelectListener2 implements View.OnClickListener {
    final ControlsActivity activity;

    ControlSelectListener2(ControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ControlsActivity.selectTab(activity, 2);
    }
}
