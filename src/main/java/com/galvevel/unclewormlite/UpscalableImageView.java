/*
 * ImageView that remeasures itself so that its content area matches the drawable's width-to-height
 * ratio. When either dimension is not fixed, it starts from the full size the parent offers rather
 * than the drawable's own size.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UpscalableImageView extends ImageView {

	public UpscalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Drawable drawable = getDrawable();
		int dw = 0;
		int dh = 0;
		boolean resizeWidth = false;
		boolean resizeHeight = false;
		float ratio = 0;

		if (drawable != null) {
			dw = drawable.getIntrinsicWidth();
			dh = drawable.getIntrinsicHeight();

			// Drawables without an intrinsic size report a non-positive value; clamping to 1 keeps
			// the ratio finite.
			if (dw <= 0) {
				dw = 1;
			}

			if (dh <= 0) {
				dh = 1;
			}

			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// Only dimensions not given as EXACTLY may be changed.
			resizeWidth = widthMode != MeasureSpec.EXACTLY;
			resizeHeight = heightMode != MeasureSpec.EXACTLY;
			ratio = (float) dw / dh;
		}

		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		int widthSize, heightSize;

		if (resizeWidth || resizeHeight) {
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
			heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// Adjusts only when the padded content ratio differs from the drawable's; for example,
			// a 400x300 spec with no padding and a 100x50 drawable gives 1.33 against 2.
			if (ratio != 0 && Math.abs(((float) widthSize - paddingWidth) / (heightSize - paddingHeight) - ratio) > 0.0000001) {
				boolean done = false;

				if (resizeWidth) {
					// Width is tried first: 300 times 2 is 600, which is more than 400, so width
					// is kept and height is tried instead, giving 400/2 = 200.
					int newWidth = (int) ((heightSize - paddingHeight) * ratio) + paddingWidth;

					if (newWidth <= widthSize) {
						widthSize = newWidth;
						done = true;
					}
				}

				if (!done && resizeHeight) {
					int newHeight = (int) ((widthSize - paddingWidth) / ratio) + paddingHeight;

					// never grow beyond the measured height
					if (newHeight <= heightSize) {
						heightSize = newHeight;
					}
				}
			}
		} else {
			// Reached when both dimensions are exact or there is no drawable, since both flags
			// then stay false; size is the drawable plus padding, resolved against the specs.
			int w = dw + paddingWidth;
			int h = dh + paddingHeight;

			widthSize = resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec);
			heightSize = resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec);
		}

		setMeasuredDimension(widthSize, heightSize);
	}
}
