/*
 * Stand-in for the ad service's banner view: a plain View that takes its place in the layout and
 * shows nothing; no ad is fetched or shown.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		// Size and ad unit are ignored.
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
