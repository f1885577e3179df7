/*
 * Click handler that calls MainActivity.openControls with the main activity it was constructed
 * with, for any view clicked.
 */
package com.galvevel.unclewormlite;

import android.view.View;

final class MainClickListener
implements View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.openControls(this.activity);
    }
}
