/*
 * An image view that reports each nonzero width it receives to its hosting MenuActivity, so the
 * menu can size its text to the screen.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.util.AttributeSet;

public class BackgroundView extends UpscalableImageView {
	private MenuActivity menu;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof MenuActivity)
			menu = (MenuActivity) context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero widths are ignored, and so are contexts that are not a MenuActivity.
		if (menu != null && w > 0)
			menu.onWidthChanged(w);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
