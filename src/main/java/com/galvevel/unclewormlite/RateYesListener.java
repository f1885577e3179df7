/*
 * Answers a click on any button of its dialog by opening the store page for this package with an
 * ACTION_VIEW intent. It tries the market: address first. If no activity handles that, it retries
 * with the http store address, and if that fails too the click does nothing.
 */
package com.galvevel.unclewormlite;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateYesListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateYesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            intent.setData(Uri.parse("market://details?id=com.galvevel.unclewormlite"));
            this.activity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // The same intent is reused; only its data is replaced.
            try {
                intent.setData(Uri.parse("http://market.android.com/details?id=com.galvevel.unclewormlite"));
                this.activity.startActivity(intent);
            } catch(ActivityNotFoundException ignored) { }
        }

    }
}
