/*
 * Game surface for retro mode that creates a RetroScene thread except in the layout editor.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.util.AttributeSet;

public class RetroView extends GameSurfaceView {
	
    public RetroView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		if (!isInEditMode())
			thread = new RetroScene(this, getHolder(), (GameActivity) context);
	}
}
