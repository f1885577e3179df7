/*
 * Passes a tap on a list item to the activity's launchModern, with true and the tapped position.
 */
package com.galvevel.unclewormlite;

import android.view.View;
import android.widget.AdapterView;

final class AyceSelectItemClickListener implements AdapterView.OnItemClickListener
{
    final AyceSelectActivity activity;

    AyceSelectItemClickListener(AyceSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.launchModern(true, position);
    }
}
