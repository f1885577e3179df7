/*
 * Base for every screen. It goes fullscreen on narrow displays, inflates the subclass layout, adds
 * a banner ad when it fits, and loads the shared settings into GameSettings. saveSettings writes
 * them back to the same private "settings" preferences, and the ad view is destroyed with the
 * activity.
 */
package com.galvevel.unclewormlite;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public abstract class UncleWormActivity extends Activity {
	
	private AdView adView;
	
	protected abstract int getLayoutId();
	
	protected final void saveSettings() {
		GameSettings.writePreferences(getSharedPreferences("settings", MODE_PRIVATE).edit());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
    	// Window flags must be set before setContentView to take effect; displays under 320 pixels
    	// wide drop the status bar.
    	if (screenWidth < 320) 
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getLayoutId());
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		AdSize size = AdSize.BANNER;
        // Banner size is in density-independent pixels. For example, a 320-wide banner at density
        // 1.5 needs ceil(480.0) = 480 pixels, so the ad is added only on screens at least that
        // wide.
        int realWidth = (int) Math.ceil(size.getWidth() * metrics.density);
        int realHeight = (int) Math.ceil(size.getHeight() * metrics.density);
        
        if (screenWidth >= realWidth) {
    		adView = new AdView(this, size, "YOUR_AD_UNIT_ID");
    		// The layout must contain a LinearLayout with id root; the ad is appended at its end
    		// with weight 0.
    		LinearLayout layout = (LinearLayout) findViewById(R.id.root);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realWidth, realHeight, 0);
    		params.gravity = Gravity.CENTER;
    		layout.addView(adView, params);
    	    
    		AdRequest request = new AdRequest();
    	    adView.loadAd(request);
        }
		
		// Preferences are read after the layout is set, on every creation of any screen.
		GameSettings.readPreferences(getSharedPreferences("settings", MODE_PRIVATE));
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		adView = null;
		super.onDestroy();
	}
}
