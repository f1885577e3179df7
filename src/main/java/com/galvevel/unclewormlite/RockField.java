/*
 * Keeps up to 99 rocks, each with a position and one of 20 sprite kinds, places queued rocks at
 * random free spots and draws them onto several canvases. The constructor loads and scales the
 * sprites and copies their pixels into one flat array. spawnRocks compares that array with a
 * target bitmap to find spots where no opaque rock pixel lands on anything but opaque black.
 * queueRocks adds to pendingCount, spawnRocks drains it as far as its tries allow, and drawAll
 * redraws the placed rocks; readState and writeState carry the positions, kinds and pending count.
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RockField {
	/**
	 * Side of a rock sprite in pixels, and the number of pixels in one sprite.
	 */
	private final int rockSize, pixelsPerRock;

	/**
	 * rockPixels holds all 20 sprites back to back, kind k starting at k * pixelsPerRock;
	 * scratchPixels takes one sprite-sized patch of the target bitmap.
	 */
	private final int[] rockPixels, scratchPixels;
	/**
	 * Parallel arrays for placed rocks, valid up to rockCount and sized for 99.
	 */
	private final int[] rockX, rockY, rockKind;

	/**
	 * pendingCount counts rocks queued but not yet placed.
	 */
	private int rockCount, pendingCount;

	/**
	 * DST_OUT removes overlay pixels wherever the drawn rock is opaque.
	 */
	private final Paint clearPaint;

	private Bitmap[] rockBitmaps;

	private static Bitmap loadScaled(final Resources resources,
			final int resId, final int rockSize) {
		final Bitmap bmpObj = BitmapFactory.decodeResource(resources, resId);

		return Bitmap.createScaledBitmap(bmpObj, rockSize, rockSize, true);
	}

	public RockField(final Context context, final float scale) {
		final int rockSize;

		// Rocks are 40 units scaled by scale and rounded to whole pixels, so a scale of 1.5
		// gives 60x60 sprites.
		this.rockSize = rockSize = Math.round(40 * scale);
		final Resources rm;

		rm = context.getResources();

		final Bitmap[] rockBitmaps;

		this.rockBitmaps = rockBitmaps = new Bitmap[20];

		rockBitmaps[0] = loadScaled(rm, R.drawable.sprite_rock01, rockSize);
		rockBitmaps[1] = loadScaled(rm, R.drawable.sprite_rock02, rockSize);
		rockBitmaps[2] = loadScaled(rm, R.drawable.sprite_rock03, rockSize);
		rockBitmaps[3] = loadScaled(rm, R.drawable.sprite_rock04, rockSize);
		rockBitmaps[4] = loadScaled(rm, R.drawable.sprite_rock05, rockSize);
		rockBitmaps[5] = loadScaled(rm, R.drawable.sprite_rock06, rockSize);
		rockBitmaps[6] = loadScaled(rm, R.drawable.sprite_rock07, rockSize);
		rockBitmaps[7] = loadScaled(rm, R.drawable.sprite_rock08, rockSize);
		rockBitmaps[8] = loadScaled(rm, R.drawable.sprite_rock09, rockSize);
		rockBitmaps[9] = loadScaled(rm, R.drawable.sprite_rock10, rockSize);
		rockBitmaps[10] = loadScaled(rm, R.drawable.sprite_rock11, rockSize);
		rockBitmaps[11] = loadScaled(rm, R.drawable.sprite_rock12, rockSize);
		rockBitmaps[12] = loadScaled(rm, R.drawable.sprite_rock13, rockSize);
		rockBitmaps[13] = loadScaled(rm, R.drawable.sprite_rock14, rockSize);
		rockBitmaps[14] = loadScaled(rm, R.drawable.sprite_rock15, rockSize);
		rockBitmaps[15] = loadScaled(rm, R.drawable.sprite_rock16, rockSize);
		rockBitmaps[16] = loadScaled(rm, R.drawable.sprite_rock17, rockSize);
		rockBitmaps[17] = loadScaled(rm, R.drawable.sprite_rock18, rockSize);
		rockBitmaps[18] = loadScaled(rm, R.drawable.sprite_rock19, rockSize);
		rockBitmaps[19] = loadScaled(rm, R.drawable.sprite_rock20, rockSize);

		final Paint clearPaint = this.clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		final int pixelsPerRock = this.pixelsPerRock = rockSize * rockSize;
		final int[] rockPixels = this.rockPixels = new int[pixelsPerRock * 20];

		this.scratchPixels = new int[pixelsPerRock];

		for (int i = 0; i < 20; i++)
			rockBitmaps[i].getPixels(rockPixels, i * pixelsPerRock, rockSize,
					0, 0, rockSize, rockSize);

		this.rockX = new int[99];
		this.rockY = new int[99];
		this.rockKind = new int[99];
	}

	/**
	 * Draws the rock at index normally on every canvas in canvases and on canvas, and cuts its
	 * shape out of overlayCanvas.
	 */
	private void drawRock(final Canvas[] canvases, final Canvas canvas,
			final Canvas overlayCanvas, final int index) {

		final Bitmap rockBmp = this.rockBitmaps[this.rockKind[index]];

		final int rockX = this.rockX[index];
		final int rockY = this.rockY[index];

		for (int i = 0, l = canvases.length; i < l; i++)
			canvases[i].drawBitmap(rockBmp, rockX, rockY, null);

		canvas.drawBitmap(rockBmp, rockX, rockY, null);
		overlayCanvas.drawBitmap(rockBmp, rockX, rockY, this.clearPaint);
	}

	public final void recycle() {
		final Bitmap[] rockBitmaps = this.rockBitmaps;

		for (int i = 0; i < 20; i++) {
			if (rockBitmaps[i] != null)
				rockBitmaps[i].recycle();

			rockBitmaps[i] = null;
		}
	}

	/**
	 * Reads the layout writeState produces: a version byte, which is ignored, then the count, all
	 * x values, all y values, all kinds and pendingCount.
	 */
	public final void readState(final DataInputStream stream)
			throws IOException {
		stream.readByte();

		int i;

		this.rockCount = stream.readInt();

		for (i = 0; i < this.rockCount; i++)
			this.rockX[i] = stream.readInt();

		for (i = 0; i < this.rockCount; i++)
			this.rockY[i] = stream.readInt();

		for (i = 0; i < this.rockCount; i++)
			this.rockKind[i] = stream.readInt();

		this.pendingCount = stream.readInt();
	}

	public final void writeState(final DataOutputStream stream)
			throws IOException {

		int i;

		stream.writeByte(1);

		stream.writeInt(this.rockCount);

		for (i = 0; i < this.rockCount; i++)
			stream.writeInt(this.rockX[i]);

		for (i = 0; i < this.rockCount; i++)
			stream.writeInt(this.rockY[i]);

		for (i = 0; i < this.rockCount; i++)
			stream.writeInt(this.rockKind[i]);

		stream.writeInt(this.pendingCount);
	}

	public final void drawAll(final Canvas[] canvases, final Canvas canvas,
			final Canvas overlayCanvas) {

		int i;

		for (i = 0; i < this.rockCount; i++)
			this.drawRock(canvases, canvas, overlayCanvas, i);
	}

	/**
	 * Places as many pending rocks as it can. Each rock gets a random kind and a random top-left
	 * corner inside the bitmap. A spot is rejected when it lies in the box around the worm's head,
	 * or when an opaque sprite pixel covers a bitmap pixel other than opaque black. The eight
	 * tries are shared by all rocks in one call, and rocks left over stay pending for the next
	 * call.
	 */
	public final void spawnRocks(final Canvas[] canvases, final Canvas canvas,
			final Canvas overlayCanvas, final Bitmap bitmap,
			final TouchSteering worm) {

		int i = this.pendingCount;

		if (i == 0)
			return;

		final int rockSize = this.rockSize, pixelsPerRock = this.pixelsPerRock;

		final int minX, minY;

		// Top-left corners strictly between the head minus two sprites and the head plus one
		// sprite are refused. With rockSize 60 and the head at (300, 200), that is x 181 to 359
		// and y 81 to 259.
		minX = (int) worm.getHeadX() - rockSize * 2;
		minY = (int) worm.getHeadY() - rockSize * 2;

		final int maxX, maxY;

		maxX = (int) worm.getHeadX() + rockSize;
		maxY = (int) worm.getHeadY() + rockSize;

		final int[] scratchPixels = this.scratchPixels, rockPixels = this.rockPixels;

		// Subtracting the sprite size keeps every rock fully inside the bitmap.
		final int maxW = bitmap.getWidth() - rockSize, maxH = bitmap
				.getHeight() - rockSize;

		int tries = 8;

		while (i > 0 && tries > 0) {
			final int randomKind = (int) (Math.random() * 20);

			while (true) {
				final int randomX = (int) (Math.random() * maxW);
				final int randomY = (int) (Math.random() * maxH);

				// Never place a rock right around the worm.
				if (randomX > minX && randomX < maxX && randomY > minY
						&& randomY < maxY)
					continue;

				bitmap.getPixels(scratchPixels, 0, rockSize, randomX, randomY,
						rockSize, rockSize);

				int rectIndex = randomKind * pixelsPerRock;

				int pixel;
				int rvalue = 1;

				// The sprite is checked pixel by pixel against the patch, and the first conflict
				// stops the scan.
				for (pixel = 0; pixel < pixelsPerRock; pixel++, rectIndex++)
					if (scratchPixels[pixel] != 0xFF000000
							&& (rockPixels[rectIndex] & 0xFF000000) != 0) {
						rvalue = 0;
						break;
					}

				/*
				 * A spot that overlaps something else uses up one of the
				 * tries; once they are gone no more rocks are placed.
				 */
				if (rvalue == 0 && --tries > 0)
					continue;

				// If the tries ran out on a bad spot, rvalue is still 0, so nothing is placed, and
				// the outer loop ends because tries is 0.
				if (rvalue == 1) {
					this.rockX[this.rockCount] = randomX;
					this.rockY[this.rockCount] = randomY;
					this.rockKind[this.rockCount] = randomKind;

					this.drawRock(canvases, canvas, overlayCanvas,
							this.rockCount);
					this.rockCount++;

					i--;
				}

				break;
			}
		}

		this.pendingCount = i;
	}

	/**
	 * Queues one more rock while the total stays within 99. Once placed plus pending would pass
	 * 99, the added amount is 99 minus the total, so a total of 98 adds one and a total of 99 adds
	 * none.
	 */
	public final void queueRocks() {

		int newAvailable = this.rockCount + this.pendingCount + 1;

		if (newAvailable > 99)
			newAvailable = 99 - this.rockCount - this.pendingCount;
		else
			newAvailable = 1;

		this.pendingCount += newAvailable;
	}
}
