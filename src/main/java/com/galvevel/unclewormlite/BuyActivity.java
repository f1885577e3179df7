/*
 * Menu screen that shows a free-version message and two buttons, wired to BuyCloseListener and
 * BuyMarketListener. Its image ids go into the inherited resource maps, so MenuActivity loads and
 * clears them as the screen starts and stops.
 */
package com.galvevel.unclewormlite;

import android.os.Bundle;
import android.widget.TextView;

public class BuyActivity extends MenuActivity {
	public static String worldsMessageKey = "com.galvevel.unclewormlite.WorldsMessage";

	@Override
	protected final int getLayoutId() {
		return R.layout.buy;
	}

	@Override
	protected final void onWidthChanged(int width) {
		// Both texts use one fifteenth of the width, so a 450 px wide background gives 30 px text.
		setTextSizeById(R.id.message, (float) width / 15);
		setTextSizeById(R.id.text, (float) width / 15);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageResources.put(R.id.image, R.drawable.menu_buy_image);
		buttonResources.put(R.id.cont, R.drawable.button_continue);
		buttonResources.put(R.id.buy, R.drawable.button_buy);

		StringBuilder message = new StringBuilder().append("YOU ARE PLAYING THE FREE VERSION");
		((TextView) findViewById(R.id.message)).setText(message);
		
		findViewById(R.id.cont).setOnClickListener(new BuyCloseListener(this));
		findViewById(R.id.buy).setOnClickListener(new BuyMarketListener(this));
	}
}
