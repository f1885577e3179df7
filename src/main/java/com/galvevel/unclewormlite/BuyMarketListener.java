/*
 * Click handler that opens an app details page with one VIEW intent. It first tries a
 * market-scheme URI; if no activity can handle that, it retries with a web URL. If that also
 * fails, the click does nothing.
 */
package com.galvevel.unclewormlite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BuyMarketListener implements View.OnClickListener {
    final BuyActivity activity;

    BuyMarketListener(BuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            intent.setData(Uri.parse("market://details?id=com.galvevel.uncleworm"));
            this.activity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("http://market.android.com/details?id=com.galvevel.uncleworm"));
                this.activity.startActivity(intent);
            } catch(ActivityNotFoundException ignored) { }
        }

    }
}
