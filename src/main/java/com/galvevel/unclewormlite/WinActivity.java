/*
 * Win screen that shows a congratulations message, built from the game mode and the score in the
 * launching intent, and a continue button handled by WinCloseListener.
 */
package com.galvevel.unclewormlite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class WinActivity extends MenuActivity {

	/**
	 * Divisor turning the background width into a text size.
	 */
	private static float TEXT_SCALE = 11;

	@Override
	protected final int getLayoutId() {
		return R.layout.win;
	}

	@Override
	protected final void onWidthChanged(int width) {
		// Text size follows the layout width; for example, width 440 gives size 40.
		setTextSizeById(R.id.text, width/TEXT_SCALE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageResources.put(R.id.image, R.drawable.menu_win_image);
		buttonResources.put(R.id.cont, R.drawable.button_continue);

		Intent intent = getIntent();
		// A missing extra reads as 0, which differs from the limit and so shows OVER.
		int score = intent.getIntExtra(scoreExtra, 0);

		StringBuilder messageBuilder = new StringBuilder();

		messageBuilder.append("CONGRATULATIONS!\n");

		// Mode 0 reports the fixed world count. Any other mode reports the apple target, with OVER
		// before it unless the score equals the target exactly.
		if (GameSettings.mode == 0) {
			messageBuilder.append("YOU PASSED ALL ");
			messageBuilder.append(20);
			messageBuilder.append(" WORLDS!");
		} else {
			messageBuilder.append("YOU ATE ");

			int limit = 30;
			if (score != limit) {
				messageBuilder.append("OVER ");
			}

			messageBuilder.append(limit);
			messageBuilder.append(" APPLES!");
		}

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(messageBuilder);

		View backButton = findViewById(R.id.cont);
		backButton.setOnClickListener(new WinCloseListener(this));
	}
}
