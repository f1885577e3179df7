/*
 * Runs the retro-style worm game on top of GameLoop, keeping a 98 by 66 cell grid twice:
 * backBitmap holds one pixel per cell for collision lookups, and frameBitmap holds scale pixels
 * per cell for display. drawFrame copies frameBitmap to the screen at offsetX, offsetY. initLevel
 * must run before anything else, because it builds the scale, bitmaps, worm, pickups and menu
 * rectangles that every other method reads; readState calls it itself before loading the worm and
 * pickups. In state 14 a menu picks selectedIndex, which chooses both the high-score slot in
 * GameSettings.retroTopScore and the frame interval set in afterPark. stepPlay moves the worm,
 * feeds it pickups and turns a collision into the next state, and endRound adjusts the level that
 * resetGame uses to narrow the border.
 */
package com.galvevel.unclewormlite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BlendMode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

final class RetroScene extends GameLoop {
	/**
	 * Source images for the score panels and the menu; initLevel also copies menuBitmap to make
	 * backBitmap, which resetGame then wipes and reuses as the collision grid.
	 */
	private Bitmap yourScoreBitmap, highScoreBitmap, bonusBitmap,
			menuBitmap, backBitmap;

	private Canvas backCanvas;

	/**
	 * Field image at scale pixels per cell, updated only where cells change and drawn whole in
	 * every frame outside the menu.
	 */
	private Bitmap frameBitmap;

	private Canvas frameCanvas;

	private Rect spriteSrcRect;
	private Rect frameRect;

	/**
	 * Playable area in grid cells, recomputed by resetGame from the level and handed to Worm2 and
	 * Apple for their bounds checks.
	 */
	private final Rect borderRect = new Rect();

	private ScoreDisplay sprites;
	private Apple pickups;

	private final Paint xorPaint = new Paint();
	private final Paint strokePaint;
	/**
	 * Eight transparent pixels that openExit writes into the grid's top border row.
	 */
	private final int[] pixelRow;

	/**
	 * menuRects are the three highlighted menu rows in screen pixels; menuHitRects are the same
	 * rows grown by two cells on each side for touch.
	 */
	private Rect[] menuRects, menuHitRects;
	/**
	 * Menu choice from 0 to 2, starting at 1; it indexes retroTopScore and sets the frame interval
	 * in afterPark.
	 */
	private int selectedIndex;

	private int scale;
	private Rect exitRect;
	private Rect barSrcRect;
	private Rect topRowRect, bottomRowRect, fullRect;

	final RetroView view;

	/**
	 * Trackball movement not yet turned into a whole menu step.
	 */
	private double touchAccumulator;

	public RetroScene(final RetroView view, final SurfaceHolder holder,
					  final GameActivity activity) {
		super(holder, activity);

		this.view = view;

		final Paint paint = this.xorPaint;
		// PixelXorXfermode no longer takes effect; a white difference inverts the two colours.
		paint.setColor(0xFFFFFFFF);
		paint.setBlendMode(BlendMode.DIFFERENCE);

		final Paint framePaint = this.strokePaint = new Paint();
		framePaint.setColor(0xFF4F5043);
		framePaint.setStyle(Paint.Style.STROKE);

		final int[] array = this.pixelRow = new int[8];
		Arrays.fill(array, 0x00000000);

		this.selectedIndex = 1;
	}

	/**
	 * Fills rect with the background colour, stretches the 96 by 8 bar image into it and prints
	 * score at cell column 79 on the row's top edge. The clip is replaced rather than saved, so
	 * callers set their own clip afterwards.
	 */
	private void drawPanel(final Canvas canvas, final Rect rect,
			final Bitmap bmp, final int score) {
		canvas.clipRect(rect, Region.Op.REPLACE);
		canvas.drawColor(0xFFCCE0CF);
		canvas.drawBitmap(bmp, barSrcRect, rect, null);

		int baseX = this.offsetX, scale = this.scale;

		this.sprites.drawScore(canvas, false, score, true, baseX + scale * 79,
				rect.top);
	}

	/**
	 * Opens a gap in the top border. The grid pixels at x 45 to 52 on row 1 become transparent, so
	 * Worm2 no longer reads them as wall, and the matching cells on the field image are repainted
	 * in the background colour.
	 */
	private void openExit() {
		int[] pixelRow;
		Canvas canvas;

		pixelRow = this.pixelRow;

		backBitmap.setPixels(pixelRow, 0, 8, 45, 1, 8, 1);

		canvas = frameCanvas;

		canvas.save();
		canvas.clipRect(exitRect, Region.Op.REPLACE);
		canvas.drawColor(0xFFCCE0CF);
		canvas.restore();
	}

	/**
	 * Bonus for finishing a round, 16 per level: level 0 gives 16 and level 5 gives 96.
	 */
	private int roundBonus() {
		return (this.level + 1) * 16;
	}

	@Override
	protected final String getSaveFileName() {
		return "retroState";
	}

	/**
	 * States 8 and 9 send the next round back to level 0, state 6 moves on one level, and any
	 * other state keeps the level.
	 */
	@Override
	protected final void endRound(final int state) {
		if (state == 8 || state == 9)
			this.level = 0;
		else if (state == 6)
			this.level++;
	}

	@Override
	protected final void drawFrame(final Canvas canvas, final boolean always) {
		int state = this.state;

		// In the menu state the menu image is stretched over the field and the best score for the
		// selected speed is printed at cell (84, 59). The selected row is then inverted through
		// xorPaint.
		if (state == 14) {
			canvas.clipRect(this.screenRect, Region.Op.REPLACE);
			canvas.drawColor(0xFFCCE0CF);
			canvas.drawBitmap(this.menuBitmap, spriteSrcRect, this.screenRect,
					null);

			int baseX, baseY, scale;

			baseX = this.offsetX;
			baseY = this.offsetY;
			scale = this.scale;

			this.sprites.drawScore(canvas, true,
					GameSettings.retroTopScore[this.selectedIndex], false, baseX + scale
							* 84, baseY + scale * 59);

			canvas.clipRect(this.menuRects[this.selectedIndex],
					Region.Op.REPLACE);
			canvas.drawPaint(xorPaint);
			return;
		}

		canvas.drawBitmap(frameBitmap, this.offsetX, this.offsetY, null);

		// After a crash (state 8) the panels show this score and the stored best; in states 6 and
		// 9 they show the round bonus and the total. Both rows are then inverted together by
		// clipping to their union.
		if (state == 8) {
			this.drawPanel(canvas, topRowRect, yourScoreBitmap, score);
			this.drawPanel(canvas, bottomRowRect, highScoreBitmap,
					GameSettings.retroTopScore[this.selectedIndex]);
			canvas.clipRect(fullRect, Region.Op.REPLACE);
			canvas.drawPaint(xorPaint);
		} else if (state == 6 || state == 9) {
			this.drawPanel(canvas, topRowRect, bonusBitmap, this.roundBonus());
			this.drawPanel(canvas, bottomRowRect, yourScoreBitmap, score);
			canvas.clipRect(fullRect, Region.Op.REPLACE);
			canvas.drawPaint(xorPaint);
		}
	}

	/**
	 * Rebuilds the grid and field for the current level. With always set it redraws an existing
	 * position: either the pickups or the opened exit, then the whole worm body. Otherwise it
	 * paints the fresh worm's head through checkCollision and ignores that call's result.
	 */
	@Override
	protected final void resetGame(final boolean always) {

		final int level = this.level;

		Canvas canvas1;
		Bitmap bmpObj;

		// The border shrinks by 8 cells on each side for every extra round: with level 2 it
		// spans x 17 to 80. Worm2 treats anything outside this rect as a hit.
		this.borderRect.set(level * 8 + 1, 1, 97 - level * 8 - 1, 64);

		bmpObj = this.backBitmap;

		// Clearing to transparent makes every grid cell read as 0, so only the border stroked next
		// counts as wall.
		bmpObj.eraseColor(0x00000000);
		this.backCanvas.drawRect(borderRect, strokePaint);

		bmpObj = this.frameBitmap;

		// The field starts in the background colour, and the grid is stretched over it, so each
		// bordered cell appears scale pixels wide.
		bmpObj.eraseColor(0xFFCCE0CF);

		canvas1 = this.frameCanvas;

		canvas1.drawBitmap(this.backBitmap, this.spriteSrcRect, this.frameRect,
				null);

		final Worm2 worm2 = (Worm2) this.worm;

		if (always) {
			final Apple pickups = this.pickups;

			if (pickups.isIdle())
				openExit();
			else
				pickups.draw(this.backCanvas, this.backBitmap, this.frameCanvas);

			((Worm2) this.worm).drawBody(this.backBitmap, this.frameCanvas);
		} else
			worm2.checkCollision(this.backBitmap, this.borderRect,
					this.frameCanvas);

		// Pickups are placed inside the new border; stepPlay calls the same method with true on
		// every step.
		this.pickups.respawn(this.backCanvas, this.backBitmap, this.borderRect,
				this.frameCanvas, false);

		System.gc();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean value = false;

		if (this.state != 14)
			value = super.onKeyDown(keyCode, event);
		else if (event.getRepeatCount() == 0) {
			int selectedIndex;

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				selectedIndex = this.selectedIndex;

				if (selectedIndex > 0) {
					this.selectedIndex = selectedIndex - 1;
					this.drawFullFrame();
				}

				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				selectedIndex = this.selectedIndex;

				if (selectedIndex < 2) {
					this.selectedIndex = selectedIndex + 1;
					this.drawFullFrame();
				}

				return true;

			case KeyEvent.KEYCODE_DPAD_CENTER:
				this.setState(4);
				this.press();
				return true;
			}
		}

		return value;
	}

	@Override
	public final boolean onTrackballEvent(final MotionEvent event) {
		boolean value = false;

		if (this.state != 14)
			value = super.onTrackballEvent(event);
		else
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.setState(4);
				this.press();

				value = true;
				break;

			case MotionEvent.ACTION_MOVE:
				this.touchAccumulator += event.getY();

				final int i = (int) this.touchAccumulator;

				if (i != 0) {
					this.selectedIndex += i;
					this.touchAccumulator = 0;

					if (this.selectedIndex < 0)
						this.selectedIndex = 0;
					else if (this.selectedIndex >= 3)
						this.selectedIndex = 2;

					this.drawFullFrame();
				}

				value = true;
				break;
			}

		return value;
	}

	/**
	 * Writes a version byte, the screen size, state, level, score and menu choice, then the worm
	 * and the pickups; readState must read them in the same order.
	 */
	@Override
	protected final boolean writeState(final DataOutputStream stream)
			throws IOException {
		stream.writeByte(1);
		stream.writeInt(this.screenWidth);
		stream.writeInt(this.screenHeight);
		stream.writeInt(this.state);
		stream.writeInt(this.level);
		stream.writeInt(this.score);
		stream.writeInt(this.selectedIndex);

		((Worm2) this.worm).writeState(stream);
		this.pickups.save(stream);

		return true;
	}

	@Override
	protected final boolean readState(final DataInputStream stream)
			throws IOException {
		// The version byte is read and ignored.
		stream.readByte();

		this.screenWidth = stream.readInt();
		this.screenHeight = stream.readInt();

		// initLevel has to run here, after the screen size is known and before the worm and
		// pickups are loaded, because it replaces both objects with new ones.
		this.initLevel();

		this.state = stream.readInt();
		this.level = stream.readInt();
		this.score = stream.readInt();
		this.selectedIndex = stream.readInt();

		((Worm2) this.worm).readState(stream);
		this.pickups.load(stream);

		return true;
	}

	@Override
	protected final void initLevel() {
		final int screenW = this.screenWidth, screenH = this.screenHeight;

		int scale;

		// scale is the largest whole number of pixels per cell that fits 98 by 66 cells on screen.
		// On an 800 by 480 screen, 480 * 98 / 66 is about 712.7, which is not above 800, so scale
		// is 480 / 66 = 7, the field is 686 by 462 and the offsets are 57 and 9.
		this.scale = scale = screenH * 98.0 / 66.0 > screenW ? screenW / 98
				: screenH / 66;

		final int fieldWidth = this.fieldWidth = scale * 98;
		final int fieldHeight = this.fieldHeight = scale * 66;

		this.offsetX = (screenW - fieldWidth) >> 1;
		this.offsetY = (screenH - fieldHeight) >> 1;

		final GameActivity activity = this.activity;

		this.worm = new Worm2(activity, scale);
		this.pickups = new Apple(activity, scale);
		this.sprites = new ScoreDisplay(activity, scale);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps decoded images at their stored pixel size rather than scaling them for screen
		// density, which the fixed source rectangles below rely on.
		opts.inScaled = false;

		Resources res = activity.getResources();

		yourScoreBitmap = BitmapFactory.decodeResource(res,
				R.drawable.retro_your_score, opts);

		highScoreBitmap = BitmapFactory.decodeResource(res,
				R.drawable.retro_high_score, opts);

		bonusBitmap = BitmapFactory.decodeResource(res, R.drawable.retro_bonus,
				opts);

		menuBitmap = BitmapFactory.decodeResource(res, R.drawable.retro_menu,
				opts);

		final Rect[] menuRects = this.menuRects = new Rect[3];
		final Rect[] menuHitRects = this.menuHitRects = new Rect[3];

		menuRects[0] = new Rect(scale * 59, scale * 29, scale * 76, scale * 35);
		menuRects[1] = new Rect(scale * 59, scale * 39, scale * 83, scale * 45);
		menuRects[2] = new Rect(scale * 59, scale * 49, scale * 73, scale * 55);

		// Menu rows move to screen coordinates, and each hit area grows by two cells on every
		// side. For example, row 1 at scale 7 spans y 273 to 315 before the offset and 259 to 329
		// as a hit area.
		for (int i = 0; i < 3; i++) {
			menuRects[i].offset(this.offsetX, this.offsetY);
			menuHitRects[i] = new Rect(menuRects[i]);
			menuHitRects[i].inset(scale * -2, scale * -2);
		}

		this.backBitmap = menuBitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.backCanvas = new Canvas(backBitmap);

		this.frameBitmap = Bitmap.createBitmap(fieldWidth, fieldHeight,
				Bitmap.Config.ARGB_8888);
		this.frameCanvas = new Canvas(frameBitmap);

		this.spriteSrcRect = new Rect(0, 0, 98, 66);
		this.frameRect = new Rect(0, 0, fieldWidth, fieldHeight);

		this.screenRect.set(frameRect);
		this.screenRect.offset(this.offsetX, this.offsetY);

		// exitRect is in field pixels, not screen pixels, because openExit paints it on
		// frameCanvas.
		this.exitRect = new Rect(scale * 45, scale * 1, scale * 53, scale * 2);
		this.barSrcRect = new Rect(0, 0, 96, 8);

		int offsetX = this.offsetX, offsetY = this.offsetY;

		// The two result rows cover cell rows 25 to 32 and 33 to 40 across 96 cells, matching the
		// 96 by 8 bar image; fullRect is their union, used for the inversion.
		this.topRowRect = new Rect(offsetX + scale * 1, offsetY + scale * 25,
				offsetX + fieldWidth - scale * 1, offsetY + scale * 33);
		this.bottomRowRect = new Rect(offsetX + scale * 1,
				offsetY + scale * 33, offsetX + fieldWidth - scale * 1,
				offsetY + scale * 41);
		this.fullRect = new Rect(this.topRowRect);
		this.fullRect.union(this.bottomRowRect);
	}

	/**
	 * A menu touch inside a hit area selects that row, or starts play in state 4 if the row is
	 * already selected; a touch elsewhere falls through and returns false.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean value = false;

		if (this.state != 14)
			value = super.onTouchEvent(event);
		else
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				int touchedIndex = -1;

				for (int i = 0; i < 3; i++)
					if (this.menuHitRects[i].contains((int) event.getX(),
							(int) event.getY()))
						touchedIndex = i;

				if (touchedIndex >= 0) {
					if (touchedIndex != this.selectedIndex) {
						this.selectedIndex = touchedIndex;
						this.drawFullFrame();
					} else {
						this.setState(4);
						this.press();
					}

					return true;
				}

				break;
			}

		return value;
	}

	/**
	 * Level 0 starts a new game by clearing the score and showing the menu; later levels go
	 * straight to state 4 and keep the score.
	 */
	@Override
	protected final void startRound() {
		((Worm2) this.worm).reset();
		this.pickups.activate();
		this.touchAccumulator = 0;

		if (this.level == 0) {
			this.score = 0;
			this.setState(14);
		} else
			this.setState(4);
	}

	@Override
	protected final int stepCountdown() {
		return 5;
	}

	@Override
	protected final int stepCrash() {
		return 8;
	}

	/**
	 * One game step. The worm moves, and pickups are checked before the collision test so that
	 * points from this step count. The step returns 0 to continue, or the state to switch to.
	 */
	@Override
	protected final int stepPlay() {
		final Worm2 worm2 = (Worm2) this.worm;
		final Apple pickups = this.pickups;
		final Canvas backCanvas = this.backCanvas;
		final Bitmap backBitmap = this.backBitmap;
		final Rect borderRect = this.borderRect;
		final Canvas frameCanvas = this.frameCanvas;
		final int pointsGained;
		int result = 0;

		worm2.advance();
		pointsGained = pickups.eatIfHit(worm2, backBitmap, backCanvas,
				frameCanvas);

		if (pointsGained > 0) {
			this.score += pointsGained;

			// Once no pickup is left, the exit in the top border opens.
			if (pickups.isIdle())
				this.openExit();
		}

		int collision = worm2.checkCollision(backBitmap, borderRect,
				frameCanvas);

		// Collision 1 ends in state 13. Collision 2 means the worm reached the exit: it adds the
		// round bonus and ends in state 9 after level 5, or state 6 otherwise. Either way the best
		// score for the chosen speed is raised if it was beaten.
		if (collision != 0) {
			switch (collision) {
			case 1:
				result = 13;
				break;

			case 2:
				this.score += this.roundBonus();

				if (this.level == 5)
					result = 9;
				else
					result = 6;
			}

			if (this.score > GameSettings.retroTopScore[this.selectedIndex])
				GameSettings.retroTopScore[this.selectedIndex] = this.score;
		}

		pickups.respawn(backCanvas, backBitmap, borderRect, frameCanvas, true);
		return result;
	}

	@Override
	protected final boolean canContinue() {
		return false;
	}

	@Override
	protected final void onStart() {
		return;
	}

	@Override
	protected final void beforePark() {
		return;
	}

	@Override
	protected final void afterPark() {
		// Choice 0 gives 60, 1 gives 40 and 2 gives 20, so a higher choice means a shorter
		// interval.
		this.frameInterval = (3 - this.selectedIndex) * 20;
	}

	@Override
	public final void shutdown() {
		super.shutdown();

		this.sprites.recycle();
		this.pickups.releaseBitmaps();

		if (this.yourScoreBitmap != null)
			this.yourScoreBitmap.recycle();

		this.yourScoreBitmap = null;

		if (this.highScoreBitmap != null)
			this.highScoreBitmap.recycle();

		this.highScoreBitmap = null;

		if (this.bonusBitmap != null)
			this.bonusBitmap.recycle();

		this.bonusBitmap = null;

		if (this.menuBitmap != null)
			this.menuBitmap.recycle();

		this.menuBitmap = null;

		if (this.backBitmap != null)
			this.backBitmap.recycle();

		this.backBitmap = null;
		this.backCanvas = null;

		if (this.frameBitmap != null)
			this.frameBitmap.recycle();

		this.frameBitmap = null;
		this.frameCanvas = null;
	}
}
