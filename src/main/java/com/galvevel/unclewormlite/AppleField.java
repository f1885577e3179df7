/*
 * Keeps the apples on the playfield. It places them at random on black parts of the background,
 * draws and animates them, finds when the worm's head pixels overlap one, and saves or restores
 * their state. A single opaque-pixel mask, built from the first sprite, drives the placement test,
 * the collision test and the solid and shadow images. Apples wait in pendingApples until
 * scatterApples moves them into the parallel appleX, appleY and appleFrame arrays, which hold up
 * to 99. eatApples removes them and may queue one more. addApples raises totalApples, and only
 * mode 0 lowers it for each apple eaten.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppleField {

	// graphics variables
	private final int cellSize, cellArea; // "cell" area on screen
	/**
	 * Fourteen animation frames, each cellSize pixels square.
	 */
	private final Bitmap[] appleBitmaps;
	private Bitmap solidBitmap, shadowBitmap; // solid apple bitmap drawn where an apple is eaten, and "shadow" version for scattering
	/**
	 * Opaque black where the first sprite is fully opaque and 0 elsewhere; used by both the
	 * placement and the collision tests.
	 */
	private final int[] appleMask;
	/**
	 * Reused buffer holding one cell of background pixels during scatterApples.
	 */
	private final int[] scratchPixels;

	// state variables
	private int appleCount, totalApples, pendingApples;
	/**
	 * Parallel arrays that are valid only for indexes 0..appleCount-1; appleFrame runs from 0 to
	 * 27.
	 */
	private final int[] appleX, appleY, appleFrame;

	public AppleField(Context context, float scale) {
		// For example, scale 1.5 gives 36-pixel cells.
		cellSize = Math.round(24.0f*scale);
		Resources res = context.getResources();

		appleBitmaps = new Bitmap[14];
		appleBitmaps[0] = loadSprite(res, R.drawable.sprite_apple01, cellSize);
		appleBitmaps[1] = loadSprite(res, R.drawable.sprite_apple02, cellSize);
		appleBitmaps[2] = loadSprite(res, R.drawable.sprite_apple03, cellSize);
		appleBitmaps[3] = loadSprite(res, R.drawable.sprite_apple04, cellSize);
		appleBitmaps[4] = loadSprite(res, R.drawable.sprite_apple05, cellSize);
		appleBitmaps[5] = loadSprite(res, R.drawable.sprite_apple06, cellSize);
		appleBitmaps[6] = loadSprite(res, R.drawable.sprite_apple07, cellSize);
		appleBitmaps[7] = loadSprite(res, R.drawable.sprite_apple08, cellSize);
		appleBitmaps[8] = loadSprite(res, R.drawable.sprite_apple09, cellSize);
		appleBitmaps[9] = loadSprite(res, R.drawable.sprite_apple10, cellSize);
		appleBitmaps[10] = loadSprite(res, R.drawable.sprite_apple11, cellSize);
		appleBitmaps[11] = loadSprite(res, R.drawable.sprite_apple12, cellSize);
		appleBitmaps[12] = loadSprite(res, R.drawable.sprite_apple13, cellSize);
		appleBitmaps[13] = loadSprite(res, R.drawable.sprite_apple14, cellSize);

		cellArea = cellSize*cellSize;

		appleMask = new int[cellArea];
		int[] shadowPixels = new int[cellArea];
		appleBitmaps[0].getPixels(shadowPixels, 0, cellSize, 0, 0, cellSize, cellSize);

		for (int i = 0; i < cellArea; ++i) {
			// Only fully opaque sprite pixels count, so partly transparent edges are left out of
			// both the mask and the shadow.
			if ((shadowPixels[i] & 0xFF000000) == 0xFF000000) {
				appleMask[i] = 0xFF000000;
				shadowPixels[i] = 0xFF888888;
			} else {
				appleMask[i] = 0;
				shadowPixels[i] = 0;
			}
		}

		solidBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		solidBitmap.setPixels(appleMask, 0, cellSize, 0, 0, cellSize, cellSize);

		shadowBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		shadowBitmap.setPixels(shadowPixels, 0, cellSize, 0, 0, cellSize, cellSize);

		scratchPixels = new int[cellArea];

		appleX = new int[99];
		appleY = new int[99];
		appleFrame = new int[99];
	}

	private static Bitmap loadSprite(Resources res, int resId, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the image's own pixel size with no density scaling, then scales to exactly
		// size by size with filtering.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	public final void recycle() {

		for (int i = 0; i < appleBitmaps.length; ++i) {
			if (appleBitmaps[i] != null) {
				appleBitmaps[i].recycle();
			}

			appleBitmaps[i] = null;
		}

		if (solidBitmap != null) {
			solidBitmap.recycle();
		}

		solidBitmap = null;

		if (shadowBitmap != null) {
			shadowBitmap.recycle();
		}

		shadowBitmap = null;
	}

	public final void reset(int appleCount, int wormLength) {
		// The first argument becomes the number waiting to be scattered and the second the total;
		// no apples are left placed.
		this.pendingApples = appleCount;
		this.totalApples = wormLength;
		this.appleCount = 0;
	}

	public final void drawApples(Canvas canvas) {
		for (int i=0; i<appleCount; ++i) {
			// Halving frames 0..27 gives sprites 0..13, so each sprite shows for two animate
			// ticks.
			canvas.drawBitmap(appleBitmaps[appleFrame[i]>>1], appleX[i], appleY[i], null);
		}
	}

	public final void scatterApples(Canvas canvas, Bitmap background, boolean useBreaker) {
		int apples = pendingApples;

		if (apples == 0) {
			return;
		}

		int size = cellSize;
		int area = cellArea;
		int[] pixels = scratchPixels;
		int[] mask = appleMask;

		int range = background.getWidth()-size;
		int bound = background.getHeight()-size;

		// Counts attempts across all apples but only drops when useBreaker is set; without it the
		// loop retries until every pending apple is placed.
		int breaker = 8;
		boolean valid;
		int x, y, i;

		while (apples > 0 && breaker > 0) {
			do {
				// The corner is kept at least one cell from the right and bottom edges, so the
				// whole cell lies inside the background.
				x = (int) (Math.random()*range);
				y = (int) (Math.random()*bound);
				background.getPixels(pixels, 0, size, x, y, size, size);
				valid = true;

				for (i = 0; i < area; ++i) {
					// Rejects the spot if any pixel under the apple's opaque area is not pure
					// black.
					if (pixels[i] != Color.BLACK && (mask[i] & 0xFF000000) != 0) {
						valid = false;
						break;
					}
				}

				if (useBreaker) {
					--breaker;
				}

			} while (valid == false && breaker > 0);

			if (valid) {
				appleX[appleCount] = x;
				appleY[appleCount] = y;
				appleFrame[appleCount] = (int) (Math.random()*28);
				++appleCount;

				// The shadow is drawn on the given canvas at once; apples that could not be placed
				// stay in pendingApples for a later call.
				canvas.drawBitmap(shadowBitmap, x, y, null);
				--apples;
			}
		}

		pendingApples = apples;
	}

	public final void load(DataInputStream fs) throws IOException {
		byte version = fs.readByte();
		appleCount = fs.readInt();

		for (int i=0; i<appleCount; ++i) {
			appleX[i] = fs.readInt();
		}

		for (int i=0; i<appleCount; ++i) {
			appleY[i] = fs.readInt();
		}

		totalApples = fs.readInt();
		pendingApples = fs.readInt();

		// Older data has one extra int where the frames would be; it is skipped and random frames
		// are used instead.
		if (version < 2) {
			fs.readInt();

			for (int i=0; i<appleCount; ++i) {
				appleFrame[i] = (int) (Math.random()*28);
			}
		} else {
			for (int i=0; i<appleCount; ++i) {
				appleFrame[i] = fs.readInt();
			}
		}
	}

	public final void save(DataOutputStream fs) throws IOException {
		// Order is version byte, count, all x, all y, total, pending, all frames; load reads the
		// same order.
		fs.writeByte(2); //version
		fs.writeInt(appleCount);

		for (int i=0; i<appleCount; ++i) {
			fs.writeInt(appleX[i]);
		}

		for (int i=0; i<appleCount; ++i) {
			fs.writeInt(appleY[i]);
		}

		fs.writeInt(totalApples);
		fs.writeInt(pendingApples);

		for (int i=0; i<appleCount; ++i) {
			fs.writeInt(appleFrame[i]);
		}
	}

	public final boolean eatApples(Worm worm, Canvas c, int growth) {
		int appleCount = this.appleCount;
		int cellSize = this.cellSize;
		int[] mask = appleMask;
		boolean eaten = false;

		if (appleCount != 0) {
			int x = (int) worm.getHeadX();
			int y = (int) worm.getHeadY();
			int s = worm.getHalfSize();
			int w = worm.getSize();
			int[] data = worm.getSegmentPixels();
			int maskOffset = worm.getHeadMaskOffset();

			int wormLeft = x-s;
			int wormTop = y-s;
			int wormRight = x+s;
			int wormBottom = y+s;

			// Walks from the end, so removing entry i only shifts entries that were already
			// checked.
			for (int i = appleCount-1; i >= 0; --i) {
				int appleX = this.appleX[i];
				int appleY = this.appleY[i];

				// Overlap of the head's box (centre plus or minus half size) with the apple cell;
				// when they don't overlap, the row loop does not run.
				int left = Math.max(wormLeft, appleX);
				int right = Math.min(wormRight, appleX+cellSize);
				int top = Math.max(wormTop, appleY);
				int bottom = Math.min(wormBottom, appleY+cellSize);

				boolean collision = false;

				for (int yy = top; yy < bottom && collision == false; ++yy) {
					// The worm data has row stride from getSize and starts at offset
					// getHeadMaskOffset.
					int shift = (left-wormLeft)+((yy-wormTop)*w);
					int index = maskOffset+shift;
					int position = (left-appleX)+((yy-appleY)*cellSize);
					int width = right-left;

					for (int xx = 0; xx < width; ++xx, ++index, ++position) {
						// A hit needs alpha bits set in both the worm pixel and the apple mask
						// pixel.
						if ((data[index] & mask[position] & 0xFF000000) != 0) {
							collision = true;
							c.drawBitmap(solidBitmap, appleX, appleY, null);
							break;
						}
					}
				}

				if (collision) {
					// Shifting keeps the remaining apples in order; this.appleCount is read
					// because it falls as apples are removed.
					for (int j = i; j < this.appleCount-1; ++j) {
						this.appleX[j] = this.appleX[j+1];
						this.appleY[j] = this.appleY[j+1];
						this.appleFrame[j] = this.appleFrame[j+1];
					}

					--this.appleCount;

					if (GameSettings.mode == 0) {
						--totalApples;
					}

					if (growth > 0) {
						worm.grow(growth);
					}

					eaten = true;
				}
			}

			// When the field empties and totalApples is still positive, one apple is queued for
			// the next scatter.
			if (this.appleCount == 0 && totalApples > 0) {
				pendingApples = 1;
			}
		}

		return eaten;
	}

	public final void drawShadows(Canvas g) {
		for (int i=0; i<appleCount; ++i) {
			g.drawBitmap(shadowBitmap, appleX[i], appleY[i], null);
		}
	}

	public final boolean isEmpty() {
		// True only when no apple is placed and none is waiting.
		return (appleCount+pendingApples) == 0;
	}

	public final int getAppleCount() {
		// Returns totalApples, not the number of apples placed.
		return totalApples;
	}

	public final void addApples() {
		int add;

		// Keeps placed plus waiting apples within the 99-slot arrays; for example, 60 placed and
		// 39 waiting gives add 0.
		if (appleCount+pendingApples+1 > 99) {
			add = 99-appleCount-pendingApples;
		} else {
			add = 1;
		}

		pendingApples += add;
		totalApples += add;
	}

	public final void animate() {
		for (int i = 0; i < this.appleCount; ++i) {
			++appleFrame[i];

			// Wraps after 28 ticks, matching the 14 sprites shown for two ticks each.
			if (appleFrame[i] == 28) {
				appleFrame[i] = 0;
			}
		}
	}
}
