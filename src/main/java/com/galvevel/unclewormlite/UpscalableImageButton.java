/*
 * Image button whose measure pass shrinks one side so the area inside the padding keeps the
 * drawable's aspect ratio. This lets an image fill the space it is given instead of staying at its
 * intrinsic size. When both specs are EXACTLY, the exact sizes are used. Otherwise the spec sizes
 * are taken and the non-exact side is trimmed to fit the ratio.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class UpscalableImageButton extends ImageButton {

	public UpscalableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int h = 0;
		int w = 0;
		float viewAspectRatio = 0;
		boolean isFullWidth = false, isFullHeight = false;
		
		// Get image dimensions
        Drawable drawable = getDrawable();
        
        if (drawable != null) {
            w = drawable.getIntrinsicWidth();
            // Zero or negative intrinsic sizes, as color drawables report, become 1, so the ratio
            // below never divides by zero.
            if (w <= 0) w = 1;
            h = drawable.getIntrinsicHeight();
            if (h <= 0) h = 1;
            
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // A side counts as full when its spec is AT_MOST or UNSPECIFIED, meaning it may be
            // shrunk to fit the ratio.
            isFullWidth = (widthMode != MeasureSpec.EXACTLY);
            isFullHeight = (heightMode != MeasureSpec.EXACTLY);
            
            viewAspectRatio = (float) w / h;
        }
       
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int sizeW, sizeH;
        // With both sides fixed, resolveSize returns the exact spec sizes.
        if (!isFullWidth && !isFullHeight) {
	        int widgetWidth = Math.max(paddingLeft + paddingRight + w, getSuggestedMinimumWidth());
	        int widgetHeight = Math.max(paddingTop + paddingBottom + h, getSuggestedMinimumHeight());
	
	        sizeW = resolveSize(widgetWidth, widthMeasureSpec);
	        sizeH = resolveSize(widgetHeight, heightMeasureSpec);
        }
        else {
            sizeW = MeasureSpec.getSize(widthMeasureSpec);
            sizeH = MeasureSpec.getSize(heightMeasureSpec);
            
            // Only adjust when the spec's aspect ratio differs from the image's
            boolean done = true;

            if (viewAspectRatio != 0) {
                // Ratio of the space inside the padding, compared below with the image's w / h.
                float specAspectRatio = (float)(sizeW - paddingLeft - paddingRight) / (sizeH - paddingTop - paddingBottom);
                float aspectDiff = specAspectRatio - viewAspectRatio;
                if (Math.abs(aspectDiff) > 0.0000001)
                    done = false;
            }

            if (!done && isFullWidth) {
                // Width is derived from the available height. For example, a 200x100 image with a
                // content height of 150 gives width 300, which is kept only if it fits within
                // sizeW.
                int adjustedWidth = (int)((sizeH - paddingTop - paddingBottom) * viewAspectRatio) + paddingLeft + paddingRight;
                if (adjustedWidth <= sizeW) {
                    done = true;
                    sizeW = adjustedWidth;
                }
            }
            // Otherwise height is derived from width: with sizeW 250 and no padding, the same
            // image gives 125. If neither fits, the spec sizes stay.
            if (!done && isFullHeight) {
                int adjustedHeight = (int)((sizeW - paddingLeft - paddingRight) / viewAspectRatio) + paddingTop + paddingBottom;
                if (adjustedHeight <= sizeH) {
                    done = true;
                    sizeH = adjustedHeight;
                }
            }
        }
        setMeasuredDimension(sizeW, sizeH);
	}
}
