/*
 * Grid worm for the retro scene. Its body is a ring buffer of getSampleCount() cell samples
 * inherited from TouchSteering, tracked by tailIndex and sampleIndex, with a heading stored as one
 * of 32 sectors. advance moves the fractional head one cell length along the current sector and
 * records the new cell. checkCollision then clears the old tail cell and tests and paints the new
 * head, both on a grid bitmap with one pixel per cell and on a frame canvas with cellSize pixels
 * per cell. Growth is banked in growth and paid out one cell per advance.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Worm2 extends TouchSteering {
	@Override
	protected final int getSampleCount() {
		// 345 samples, the most cells the body ring can hold.
		return 23 * 15;
	}

	private final Rect cellRect;
	private final int cellSize;

	public Worm2(final Context context, final int cellSize) {
		super(context);

		this.cellSize = cellSize;
		// One cell's square in frame pixels, moved by paintCell to each cell it paints.
		this.cellRect = new Rect(0, 0, cellSize, cellSize);

		final int length = 32;

		// Sector i points at angle i * 2π / 32, so with y growing downward sector 8 is straight
		// down and sector 24 straight up.
		for (int i = 0; i < length; i++) {
			double angle = (double) i * (2 * Math.PI / (double) 32);

			cosTable[i] = Math.cos(angle);
			sinTable[i] = Math.sin(angle);
		}
	}

	/**
	 * Marks cell (x, y) in the grid bitmap as wall colour or transparent and fills the same cell
	 * on canvas, so the two views stay in step.
	 */
	private void paintCell(final Bitmap cFrame, final Canvas canvas,
			final int x, final int y, final boolean isCollidable) {
		cFrame.setPixel(x, y, isCollidable ? 0xFF4F5043 : 0x00000000);
		this.cellRect.offsetTo(this.cellSize * x, this.cellSize * y);

		// The REPLACE clip limits the fill to this cell; callers wrap their calls in save and
		// restore.
		canvas.clipRect(this.cellRect, Region.Op.REPLACE);
		canvas.drawColor(isCollidable ? 0xFF4F5043 : 0xFFCCE0CF);
	}

	/**
	 * Clears the tail cell, tests the new head cell against the grid bitmap
	 * and paints it unless the worm collided.
	 * @return 0 to keep going, 1 for a collision, or 2 when the head reaches
	 *         the top row of the field.
	 */
	public final int checkCollision(final Bitmap bitmap, final Rect border,
			final Canvas cFrame) {
		cFrame.save();

		final int tailIndex = this.tailIndex;
		final int currentIndex = this.prevTailIndex;

		short xNow, yNow, xPrev, yPrev;

		final short[] xSamples = this.xSamples, ySamples = this.ySamples;

		final int sampleIndex = this.sampleIndex, prevIndex = this.angleIndex;

		// The tail only moves while the worm is not growing, and its cell is kept while the next
		// body sample still lies in it.
		if (tailIndex != currentIndex && (xSamples[tailIndex] != xSamples[currentIndex]
				|| ySamples[tailIndex] != ySamples[currentIndex]))
			this.paintCell(bitmap, cFrame, xSamples[currentIndex],
					ySamples[currentIndex], false);

		xNow = xSamples[sampleIndex];
		yNow = ySamples[sampleIndex];

		xPrev = xSamples[prevIndex];
		yPrev = ySamples[prevIndex];

		int rvalue = 0;

		// The tests run only when the head entered a new cell. Moving diagonally between two
		// filled side cells also counts as a hit, so the worm cannot slip through a diagonal gap
		// in a wall or in its own body.
		if (xNow != xPrev || yNow != yPrev)
			if (!border.contains(xNow, yNow)
					|| bitmap.getPixel(xNow, yNow) != 0)
				rvalue = 1;
			else if (yNow == border.top)
				rvalue = 2;
			else if ((xNow != xPrev && yNow != yPrev)
					&& bitmap.getPixel(xNow, yPrev) != 0
					&& bitmap.getPixel(xPrev, yNow) != 0)
				rvalue = 1;

		// On a collision the head cell is left unpainted.
		if (rvalue != 1)
			this.paintCell(bitmap, cFrame, xNow, yNow, true);

		cFrame.restore();

		return rvalue;
	}

	/**
	 * Adds amount to pending growth but keeps length plus growth at most 344, one below the sample
	 * count; with length 340 and growth 0, grow(10) sets growth to 4.
	 */
	public final void grow(int amount) {
		final int dif = this.length + this.growth + amount;

		if (dif < 23 * 15)
			this.growth += amount;
		else
			this.growth = 23 * 15 - this.length - 1;
	}

	/**
	 * Paints every sample from the tail through the head as filled, rebuilding both views of the
	 * worm from its buffer.
	 */
	public final void drawBody(final Bitmap bitmap, final Canvas cFrame) {
		int currentIndex = this.tailIndex;

		final int endIndex = wrapSampleIndex(this.sampleIndex + 1);

		cFrame.save();

		while (currentIndex != endIndex) {
			this.paintCell(bitmap, cFrame, this.xSamples[currentIndex],
					this.ySamples[currentIndex], true);
			currentIndex = wrapSampleIndex(currentIndex + 1);
		}

		cFrame.restore();
	}

	/**
	 * Reads the layout writeState produces, ignoring the version byte; each buffer is read whole,
	 * getSampleCount() entries at a time.
	 */
	public final void readState(final DataInputStream stream)
			throws IOException {

		final short[] xSamples = this.xSamples;
		final short[] ySamples = this.ySamples;
		final byte[] angleSamples = this.angleSamples;

		final int sampleCount = this.getSampleCount();

		int i;

		stream.readByte();

		for (i = 0; i < sampleCount; i++)
			xSamples[i] = stream.readShort();

		for (i = 0; i < sampleCount; i++)
			ySamples[i] = stream.readShort();

		for (i = 0; i < sampleCount; i++)
			angleSamples[i] = stream.readByte();

		this.length = stream.readInt();
		this.growth = stream.readInt();
		this.headX = stream.readDouble();
		this.headY = stream.readDouble();
		this.tailIndex = stream.readInt();
		this.sampleIndex = stream.readInt();
		this.prevTailIndex = stream.readInt();
		this.angleIndex = stream.readInt();
	}

	public final void writeState(final DataOutputStream stream)
			throws IOException {

		final short[] xSamples = this.xSamples;
		final short[] ySamples = this.ySamples;
		final byte[] angleSamples = this.angleSamples;

		final int sampleCount = this.getSampleCount();

		int i;

		stream.writeByte(1);

		for (i = 0; i < sampleCount; i++)
			stream.writeShort(xSamples[i]);

		for (i = 0; i < sampleCount; i++)
			stream.writeShort(ySamples[i]);

		for (i = 0; i < sampleCount; i++)
			stream.writeByte(angleSamples[i]);

		stream.writeInt(this.length);
		stream.writeInt(this.growth);
		stream.writeDouble(this.headX);
		stream.writeDouble(this.headY);
		stream.writeInt(this.tailIndex);
		stream.writeInt(this.sampleIndex);
		stream.writeInt(this.prevTailIndex);
		stream.writeInt(this.angleIndex);
	}

	@Override
	public final void recycle() {
		return;
	}

	@Override
	public final void reset() {
		super.reset();

		// Sets growth so that the worm ends up 24 cells long.
		this.growth = 24 - this.length;

		// The head starts at (48.5, 63.5), the middle of cell (48, 63), which is the last row
		// inside the border. Sector 24 makes it head straight up.
		this.headX = 98.0 / 2 - 0.5;
		this.headY = 66.0 - 0.5 - 2;

		this.xSamples[0] = (short) this.headX;
		this.ySamples[0] = (short) this.headY;

		this.angleSamples[0] = 24;
	}

	@Override
	public final double getCenterX() {
		return this.headX * this.cellSize;
	}

	@Override
	public final double getCenterY() {
		return this.headY * this.cellSize;
	}

	/**
	 * Moves the head one step. While growth is positive it drops by one, the tail index stays put
	 * and length rises by one; otherwise the tail moves on one sample.
	 */
	public final void advance() {
		boolean drained = false;

		if (this.growth > 0) {
			this.growth--;
			drained = true;
		}

		// While the worm is still growing its tail stays in place.
		this.prevTailIndex = this.tailIndex;

		if (drained)
			this.length++;
		else
			this.tailIndex = wrapSampleIndex(this.prevTailIndex + 1);

		this.angleIndex = this.sampleIndex;
		this.sampleIndex = wrapSampleIndex(this.angleIndex + 1);

		final int prevIndex = this.angleIndex, segment = this.angleSamples[prevIndex];

		final double headX, headY;

		headX = this.headX += cosTable[segment];
		headY = this.headY += sinTable[segment];

		// The int cast truncates the head position to the cell it lies in.
		int xRaw = (int) headX, yRaw = (int) headY;

		int dx, dy;

		dx = xRaw - this.xSamples[prevIndex];
		dy = yRaw - this.ySamples[prevIndex];

		// Keep the new head cell next to the previous one.
		if (dx < -1)
			xRaw++;
		else if (dx > 1)
			xRaw--;

		if (dy < -1)
			yRaw++;
		else if (dy > 1)
			yRaw--;

		// Only the stored cell is clamped, not headX, so the sample can lag behind the head: with
		// the previous sample at x 10 and headX at 12.3, x 11 is stored.
		this.xSamples[this.sampleIndex] = (short) xRaw;
		this.ySamples[this.sampleIndex] = (short) yRaw;

		// The next sector adds getDirection() to the current one and wraps the sum, so steering
		// turns relative to the present heading.
		final int dir = getDirection() + segment;

		this.angleSamples[this.sampleIndex] = (byte) wrapSector(dir);
	}
}
