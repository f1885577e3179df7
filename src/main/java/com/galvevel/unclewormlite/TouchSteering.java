/*
 * Turns player input into a turn of -1, 0 or 1 relative to the current heading, which is the
 * sector at angleSamples[angleIndex]. Angles are held as 32 sectors running clockwise on screen,
 * with sector 0 pointing right and 24 pointing up. Touch, trackball, tilt and tap handlers write
 * shared fields under stateLock or tiltLock, and getDirection reads them under the same locks,
 * choosing the source by GameSettings.controls. Subclasses supply the sample count and the
 * steering centre, and wrapSampleIndex keeps indices inside the sample arrays.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import java.util.Arrays;

public abstract class TouchSteering {
	/**
	 * On platforms older than this, every touch is treated as pointer 0 and read with getX.
	 */
	private static final boolean hasMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;
	// Radians to one of 32 sectors (16 / PI).
	private static final double normalize = 5.092958178940651;

	protected final short[] xSamples;
	protected final short[] ySamples;
	protected final byte[] angleSamples;
	protected final double[] sinTable = new double[32];
	protected final double[] cosTable = new double[32];
	protected int length;
	protected int growth;
	protected double headX;
	protected double headY;
	protected int sampleIndex;
	protected int angleIndex;
	protected int tailIndex;
	protected int prevTailIndex;
	/**
	 * Guards tapDirection and the touch fields, which the input handlers write and the direction
	 * getters read.
	 */
	private final Object stateLock = new Object();
	private final Object tiltLock = new Object();
	/**
	 * The squared pixel distance that a single move step must reach to count as a swipe.
	 */
	private final int minSwipeDistSq;
	/**
	 * Tap mode: the half (0 left, 1 right) each pointer id 0..9 was last on; pointerCounts holds
	 * how many pointers are on each half.
	 */
	private int[] pointerSides;
	private int[] pointerCounts;
	private double tiltX;
	private double tiltY;
	private int tapDirection;
	private boolean touchActive;
	private float touchX;
	private float touchY;
	private int touchAngle;
	private float downX;
	private float downY;

	public TouchSteering(Context context) {
		// getSampleCount runs here before the subclass constructor does, so it must not depend on
		// fields that constructor sets.
		int steer = this.getSampleCount();
		this.xSamples = new short[steer];
		this.ySamples = new short[steer];
		this.angleSamples = new byte[steer];

		float density = 4.0F * context.getResources().getDisplayMetrics().density;
		// Example: a density of 1.5 gives 6 px, stored as 36.
		minSwipeDistSq = (int)(density * density);
		pointerSides  = new int[10];
		pointerCounts = new int[2];
	}

	public static int angleToSector(double angle) {
		// atan2 results in -pi..pi round to -16..16, and the shift of 8 maps them into 0..31. For
		// example, 0 (up) becomes 24, pi/2 (right) becomes 0, and both pi and -pi become 8.
		int sector = (int)Math.round(normalize * angle);
		return sector < 8 ? sector + 24 : sector - 8;
	}

	protected abstract int getSampleCount();
	protected abstract double getCenterX();
	protected abstract double getCenterY();

	public final double getHeadX() {
		return this.headX;
	}

	public final double getHeadY() {
		return this.headY;
	}

	public final int getSampleX() {
		return this.xSamples[this.sampleIndex];
	}

	public final int getSampleY() {
		return this.ySamples[this.sampleIndex];
	}

	public final double getAngleRadians() {
		// This is the inverse of angleToSector, back to the atan2(dx, -dy) convention: sector 24
		// gives 0, sector 0 gives pi/2, and sector 8 gives -pi.
		int angle = this.angleSamples[this.angleIndex];
		if(angle < 8)
			angle += 8;
		else
			angle -= 24;

		return angle * (Math.PI / 16D);
	}

	public final int getDirection() {
		int direction;
		// Mode 1 steers toward the finger, 2 toward the tilt, 3 along the latest swipe, 4 by
		// screen half, and 5 by one-shot swipe or trackball angles or else taps; any other value
		// returns 0.
		switch(GameSettings.controls) {
			case 1:
				direction = this.getTouchDirection();
				break;
			case 2:
				direction = this.directionOf(angleToSector(this.getTiltAngle()));
				break;
			case 3:
				direction = this.getSwipeDirection();
				break;
			case 4:
				direction = this.getTapDirection();
				break;
			case 5:
				direction = this.consumeDirection();
				break;
			default:
				direction = 0;
		}
		return direction;
	}

	private int getTouchDirection() {
		boolean active;
		float x;
		float y;
		synchronized(this.stateLock)
		{
			active = this.touchActive;
			x = this.touchX;
			y = this.touchY;
		}

		if(!active)
			return 0;

		// The angle runs from the steering centre to the finger, with screen y flipped so that up
		// is 0.
		return directionOf(angleToSector(Math.atan2(x - this.getCenterX(), this.getCenterY() - y)));
	}

	private int getSwipeDirection() {
		boolean active;
		int angle;
		synchronized(this.stateLock)
		{
			active = this.touchActive;
			angle = this.touchAngle;
		}

		if(!active)
			return 0;

		return directionOf(angle);
	}

	private int getTapDirection() {
		int direction;
		synchronized(this.stateLock) {
			direction = this.tapDirection;
		}

		return direction;
	}

	/**
	 * Clears touchActive so each pending swipe or trackball angle steers for one call only; with
	 * none pending, the tap direction is returned.
	 */
	private int consumeDirection() {
		boolean active;
		int tap;
		int angle;
		synchronized(this.stateLock)
		{
			active = this.touchActive;
			tap = this.tapDirection;
			angle = this.touchAngle;
			this.touchActive = false;
		}

		if(active)
			return directionOf(angle);

		return tap;
	}

	public final void setDirectionLeft() {
		synchronized(this.stateLock) {
			this.tapDirection = -1;
		}
	}

	public final void setDirectionRight() {
		synchronized(this.stateLock) {
			this.tapDirection = 1;
		}
	}

	public final void clearLeft() {
		// Clears only when the direction still matches, so releasing left after pressing right
		// keeps the turn to the right.
		synchronized(this.stateLock) {
			if(this.tapDirection == -1)
				this.tapDirection = 0;
		}
	}

	public final void clearRight() {
		synchronized(this.stateLock) {
			if(this.tapDirection == 1)
				this.tapDirection = 0;
		}
	}

	public final double getTiltAngle() {
		double tx;
		double ty;
		synchronized(this.tiltLock)
		{
			tx = this.tiltX;
			ty = this.tiltY;
		}

		// Offsets are in degrees. At the calibrated pose both sines are 0 and atan2 gives 0, which
		// is sector 24. Example: tx equal to A and ty 30 degrees below B give atan2(0.5, 0) =
		// pi/2, which is sector 0.
		return Math.atan2(Math.sin(Math.toRadians((double)GameSettings.tiltCalibrationB - ty)), Math.sin(Math.toRadians(tx - (double)GameSettings.tiltCalibrationA)));
	}

	// Turn direction (-1, 0, 1) needed to reach the given sector from the current heading.
	private int directionOf(int sample) {
		// Example: with heading 24, target 0 gives delta -24 + 32 = 8, so 1; target 16 gives 24,
		// so -1; an opposite target (delta 16) also gives -1.
		int delta = sample - this.angleSamples[this.angleIndex];
		if(delta < 0)
			delta += 32;

		return delta > 0 ? (delta < 16 ? 1 : -1) : 0;
	}

	protected static int wrapSector(int sector) {
		// Wraps only once, so the input must lie in -32..63.
		if(sector < 0)
			sector += 32;
		else if(sector >= 32)
			sector -= 32;

		return sector;
	}

	public final void setTilt(double x, double y) {
		synchronized(this.tiltLock) {
			this.tiltX = x;
			this.tiltY = y;
		}
	}

	/**
	 * Trackball motion stores a pending angle whatever the mode; a zero move leaves the stored
	 * angle unchanged.
	 */
	public final void onTrackballMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if(x != 0.0F || y != 0.0F) {
			int sector = angleToSector(Math.atan2(x, -y));
			synchronized(this.stateLock)
			{
				this.touchActive = true;
				this.touchAngle = sector;
			}
		}
	}

	public final void onPointerDown(MotionEvent event, int width) {
		switch(GameSettings.controls) {
			case 1:
				float x = event.getX();
				float y = event.getY();
				synchronized(this.stateLock)
				{
					this.touchActive = true;
					this.touchX = x;
					this.touchY = y;
				}
				break;
			case 3:
				// Swipe mode drops any earlier swipe and starts measuring from this touch.
				synchronized(this.stateLock) {
					this.touchActive = false;
				}

				this.downX = event.getX();
				this.downY = event.getY();
				break;
			case 4:
				int pointerId;
				if(hasMultiTouch) {
					pointerId = PointerUtil.getActivePointerId(event);
				} else {
					pointerId = 0;
				}

				// Ids of 10 and up are ignored, matching the size of pointerSides.
				if(pointerId >= 0 && pointerId < 10) {
					float pointerX = hasMultiTouch ? PointerUtil.getActivePointerX(event) : event.getX();
					// The left half is side 0 (turn -1) and the right half is side 1 (turn 1); the
					// newest touch sets the direction.
					int side = pointerX < width >> 1 ? 0 : 1;
					int direction = side == 0 ? -1 : 1;
					synchronized(this.stateLock) {
						this.tapDirection = direction;
					}

					this.pointerSides[pointerId] = side;
					this.pointerCounts[side]++;
				}
		}
	}

	public final void onTouchUp(MotionEvent event) {
		switch(GameSettings.controls) {
			case 1:
				synchronized(this.stateLock) {
					this.touchActive = false;
				}
				break;
			case 3:
				synchronized(this.stateLock)
				{
					this.touchActive = false;
				}

				// A value of -1 marks no touch, so moves before the next down never count as
				// swipes.
				this.downX = -1.0F;
				this.downY = -1.0F;
				break;
			case 4:
				int pointerId;
				if(hasMultiTouch) {
					pointerId = PointerUtil.getActivePointerId(event);
				} else {
					pointerId = 0;
				}

				if(pointerId >= 0 && pointerId < 10) {
					int side = this.pointerSides[pointerId];
					int count = this.pointerCounts[side];
					// The count never drops below zero. The direction clears only when the last
					// pointer leaves that half and the direction still points there. Example: left
					// down, right down, left up leaves direction 1.
					if(count > 0) {
						count--;
					}

					int direction = side == 0 ? -1 : 1;
					if(count == 0) {
						synchronized(this.stateLock) {
							if(this.tapDirection == direction) {
								this.tapDirection = 0;
							}
						}
					}

					this.pointerCounts[side] = count;
				}
		}
	}

	/**
	 * Wraps only once, so the index must lie in -count..2*count-1.
	 */
	protected final int wrapSampleIndex(int index) {
		int count = getSampleCount();
		if(index < 0)
			index += count;
		else if(index >= count)
			index -= count;

		return index;
	}

	public final void onPointerMove(MotionEvent event, int width) {
		switch(GameSettings.controls) {
			case 1:
				float x = event.getX();
				float y = event.getY();
				synchronized(this.stateLock)
				{
					this.touchActive = true;
					this.touchX = x;
					this.touchY = y;
				}
				break;
			case 3:
				x = event.getX();
				y = event.getY();

				float dx = x - this.downX;
				float dy = y - this.downY;
				// Distance is measured from the previous event, not from the first touch, because
				// downX and downY are updated below on every move.
				if (this.downX > -1.0F && dx * dx + dy * dy >= this.minSwipeDistSq)
				{
					int angle = angleToSector(Math.atan2(dx, -dy));
					synchronized(this.stateLock)
					{
						this.touchActive = true;
						this.touchAngle = angle;
					}
				}

				this.downX = x;
				this.downY = y;
				break;
			case 4:
				int pointerId;
				if(hasMultiTouch) {
					pointerId = PointerUtil.getActivePointerId(event);
				} else {
					pointerId = 0;
				}

				if(pointerId >= 0 && pointerId < 10) {
					int side;
					float pointerX = hasMultiTouch ? PointerUtil.getActivePointerX(event) : event.getX();
					side = pointerX < (width >> 1) ? 0 : 1;
					int oldSide = this.pointerSides[pointerId];

					// A pointer that crosses to the other half switches the direction and moves
					// its count to the new half.
					if(side != oldSide) {
						int direction = side == 0 ? -1 : 1;
						synchronized(this.stateLock) {
							this.tapDirection = direction;
						}

						this.pointerSides[pointerId] = side;
						int oldCount = this.pointerCounts[oldSide];

						if(oldCount > 0) {
							oldCount--;
						}

						this.pointerCounts[oldSide] = oldCount;
						this.pointerCounts[side]++;
					}
				}
		}
	}

	protected void reset() {
		// touchAngle 24 is the up sector; the tilt values are left as they were.
		this.length = 1;
		this.sampleIndex = 0;
		this.tailIndex = 0;
		this.prevTailIndex = 0;
		this.angleIndex = 0;
		this.tapDirection = 0;
		this.touchActive = false;
		this.touchX = 0.0F;
		this.touchY = 0.0F;
		this.touchAngle = 24;
		this.downX = -1.0F;
		this.downY = -1.0F;
		Arrays.fill(pointerSides, 0);
		Arrays.fill(pointerCounts, 0);
	}

	public abstract void recycle();
}
