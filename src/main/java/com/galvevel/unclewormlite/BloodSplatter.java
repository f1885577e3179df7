/*
 * Plays a splatter animation of 13 square sprites, each scaled to 200 * scale pixels and centred
 * on a point. advance steps a counter from -1 up to 25, and each sprite shows for two steps; stop
 * hides the animation again. draw copies the visible part of the current sprite into an offscreen
 * buffer, masks it by the alpha of the given world bitmap, and paints the buffer onto the target
 * canvas. After release recycles the bitmaps, draw must not run with an active frame.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public final class BloodSplatter {
	private final int	size;
	private final int	halfSize;
	private final Rect	clipRect;
	private final Rect	srcRect;
	private final Rect	dstRect;
	private final Paint	maskPaint;
	private Canvas	bufferCanvas;
	/**
	 * Indexed by frame >> 1, so counter values 0..25 map to sprites 0..12.
	 */
	private Bitmap[]	frames;
	private Bitmap	buffer;
	private int		frame;

	public BloodSplatter(Context ctx, float scale, int viewW, int viewH) {
		// Example: a scale of 1.5 gives a 300 px sprite and a halfSize of 150.
		this.size = Math.round(200.0F * scale);
		this.halfSize = this.size >> 1;
		Resources res = ctx.getResources();
		this.frames = new Bitmap[13];
		this.frames[0] = loadFrame(res, R.drawable.sprite_blood01, this.size);
		this.frames[1] = loadFrame(res, R.drawable.sprite_blood02, this.size);
		this.frames[2] = loadFrame(res, R.drawable.sprite_blood03, this.size);
		this.frames[3] = loadFrame(res, R.drawable.sprite_blood04, this.size);
		this.frames[4] = loadFrame(res, R.drawable.sprite_blood05, this.size);
		this.frames[5] = loadFrame(res, R.drawable.sprite_blood06, this.size);
		this.frames[6] = loadFrame(res, R.drawable.sprite_blood07, this.size);
		this.frames[7] = loadFrame(res, R.drawable.sprite_blood08, this.size);
		this.frames[8] = loadFrame(res, R.drawable.sprite_blood09, this.size);
		this.frames[9] = loadFrame(res, R.drawable.sprite_blood10, this.size);
		this.frames[10] = loadFrame(res, R.drawable.sprite_blood11, this.size);
		this.frames[11] = loadFrame(res, R.drawable.sprite_blood12, this.size);
		this.frames[12] = loadFrame(res, R.drawable.sprite_blood13, this.size);
		this.buffer = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
		this.bufferCanvas = new Canvas(this.buffer);
		this.maskPaint = new Paint();
		// DST_IN keeps the buffer's existing pixels, scaled by the alpha of whatever is drawn with
		// this paint.
		this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		this.clipRect = new Rect(0, 0, viewW, viewH);
		this.dstRect = new Rect();
		this.srcRect = new Rect();
		// A value of -1 means idle: draw does nothing until advance moves the counter to 0.
		this.frame = -1;
	}

	private static Bitmap loadFrame(Resources res, int id, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Density scaling is turned off so the decode keeps the resource's own pixel size before
		// the one explicit scale to size x size.
		opts.inScaled = false;
		Bitmap decoded = BitmapFactory.decodeResource(res, id, opts);
		return Bitmap.createScaledBitmap(decoded, size, size, true);
	}

	public void release() {
		for(int i = 0; i < frames.length; ++i) {
			if(this.frames[i] != null)
				this.frames[i].recycle();

			this.frames[i] = null;
		}

		if(this.buffer != null)
			this.buffer.recycle();

		this.buffer = null;
		this.bufferCanvas = null;
	}

	public void draw(Canvas c, Bitmap worldView, int x, int y) {
		if(this.frame >= 0) {
			this.dstRect.set(0, 0, this.size, this.size);
			this.dstRect.offsetTo(x - this.halfSize, y - this.halfSize);
			this.dstRect.intersect(this.clipRect);
			// Example: size 200, view 480x320, centre (30, 50). dst (-70,-50)-(130,150) is clipped
			// to (0,0)-(130,150), and src becomes (70,50)-(200,200), the same area in sprite-local
			// coordinates.
			this.srcRect.set(0, 0, this.dstRect.width(), this.dstRect.height());
			this.srcRect.offset(this.dstRect.left - x + this.halfSize, this.dstRect.top - y + this.halfSize);

			this.buffer.eraseColor(0);
			this.bufferCanvas.drawBitmap(this.frames[this.frame >> 1], this.srcRect, this.srcRect, null);
			// The world region under the sprite is drawn with DST_IN, so the splatter survives
			// only where the world bitmap is opaque.
			this.bufferCanvas.drawBitmap(worldView, this.dstRect, this.srcRect, this.maskPaint);
			c.save();
			// The buffer's origin is the sprite square's top-left corner; save and restore keep
			// this translation away from later drawing.
			c.translate((float)(x - this.halfSize), (float)(y - this.halfSize));
			c.drawBitmap(this.buffer, 0.0F, 0.0F, null);
			c.restore();
		}
	}

	public void stop() {
		this.frame = -1;
	}

	public boolean advance() {
		boolean finished;
		// Starting from -1, the first 26 calls return false as frame runs 0..25. Later calls
		// return true and leave frame at 25, so the last sprite stays drawn until stop.
		if(this.frame < 25) {
			this.frame++;
			finished = false;
		} else {
			finished = true;
		}

		return finished;
	}
}
