/*
 * Drives the retro game through RetroActivity's game thread, then tests its parts on their own:
 * the grid worm's collisions, apples, digit display, round scoring and menu speeds. The grid is a
 * 98 by 66 bitmap. On it, DARK marks occupied cells such as the worm's trail and the walls set
 * here, and apples show on screen as a 3 by 3 block of it. Touches and screen reads turn a cell
 * into view coordinates with the scene offsets and a whole-number scale of fieldWidth / 98.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvevel.unclewormlite.display.ScreenShadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RetroTest {
	/**
	 * The colour read as filled: occupied grid cells and, on screen, apples.
	 */
	private static final int DARK = 0xFF4F5043;
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<RetroActivity> controller;
	private View view;
	private RetroScene scene;

	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	void open() {
		controller = Screens.open(RetroActivity.class, null);
		view = controller.get().findViewById(R.id.game);
		scene = (RetroScene) ((GameSurfaceView) view).getThread();
		// Waiting past state 0 gives the scene's first real screen: the menu, or PAUSED when a run
		// was saved.
		playUntil(() -> scene.state != 0);
	}

	/** A touch at grid cell (x, y) of the field. */
	void touchCell(int action, float x, float y) {
		// Integer scale: for example, a fieldWidth of 392 gives 4, so cell (65, 32) is touched at
		// the offsets plus (260, 128).
		int scale = scene.fieldWidth / 98;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, scene.offsetX + x * scale, scene.offsetY + y * scale, 0));
	}

	void tapCell(float x, float y) {
		touchCell(MotionEvent.ACTION_DOWN, x, y);
		touchCell(MotionEvent.ACTION_UP, x, y);
		// A short play lets the scene take the tap before the next step.
		play(100);
	}

	int cell(Bitmap shot, int x, int y) {
		int scale = scene.fieldWidth / 98;
		// Reads the pixel in the middle of the cell, half a scale in from its top-left corner.
		return shot.getPixel(scene.offsetX + x * scale + scale / 2, scene.offsetY + y * scale + scale / 2);
	}

	/** The grid cell at the middle of an apple on the screen, or null. */
	int[] apple() {
		Bitmap shot = ((ScreenShadow) Shadow.extract(view)).getScreen();
		// Checks cells 3 to 61 down and 3 to 93 across, so each 3 by 3 block stays inside the
		// grid; the first fully DARK block is returned.
		for (int y = 3; y < 62; y++) {
			for (int x = 3; x < 94; x++) {
				boolean blob = true;
				for (int i = -1; i <= 1 && blob; i++) {
					for (int j = -1; j <= 1 && blob; j++) {
						blob = cell(shot, x + i, y + j) == DARK;
					}
				}
				if (blob) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	@Test
	public void retroRunFromItsMenuToACrashAndBack() {
		GameSettings.controls = 1;
		GameSettings.retroTopScore[0] = 0;
		open();
		// The scene opens on its menu, state 14. A first tap at (65, 32) leaves it there, and the
		// tap in the loop starts a run.
		assertEquals("the menu", 14, scene.state);
		parked(scene);
		tapCell(65, 32);
		assertEquals(14, scene.state);
		int score = 0;
		int grown = 0;
		// Up to three runs, because a run can end before it scores. A run without a score is left
		// with a tap at (1, 1), back to the menu.
		for (int run = 0; run < 3 && score == 0; run++) {
			parked(scene);
			tapCell(65, 32);
			playUntil(() -> scene.state == 5);
			assertEquals(5, scene.state);
			// 60 is the interval for speed 0, as fasterSpeedsWaitLessBetweenSteps checks.
			assertEquals("slow", 60, scene.frameInterval);
			// Growth is recorded as play starts, so it can be compared once an apple is eaten.
			grown = SteeringTest.stageAndGrowth(scene.worm);
			for (long t = 0; t < PATIENCE && scene.getScore() == 0 && scene.state == 5; t += 100) {
				int[] apple = apple();
				if (apple != null) {
					touchCell(MotionEvent.ACTION_DOWN, apple[0], apple[1]);
				}
				play(100);
			}
			score = scene.getScore();
			if (score == 0) {
				parked(scene);
				tapCell(1, 1);
				playUntil(() -> scene.state == 14);
			}
		}
		// An apple scores its size, 4 to 8, and grows the worm by four times that; for example,
		// size 5 scores 5 and adds 20.
		assertTrue("an apple scores its size", score >= 4 && score <= 8);
		assertEquals("and grows the worm", grown + 4 * score, SteeringTest.stageAndGrowth(scene.worm));

		// A paused and reopened activity resumes the run in state 3 with the same score.
		controller.pause();
		controller.stop().destroy();
		open();
		assertEquals("PAUSED", 3, scene.state);
		assertEquals(score, scene.getScore());
		parked(scene);
		tapCell(1, 1);
		// Holding a touch 20 cells left of the field's edge keeps steering until state 8.
		touchCell(MotionEvent.ACTION_DOWN, -20, 33);
		playUntil(() -> scene.state == 8);
		assertEquals("crashed, with the score panel", 8, scene.state);
		assertTrue(scene.getScore() >= score);
		// The top score for speed 0 is the score at the crash.
		assertEquals("the speed's high score", scene.getScore(), GameSettings.retroTopScore[0]);
		touchCell(MotionEvent.ACTION_UP, -20, 33);
		parked(scene);
		tapCell(1, 1);
		playUntil(() -> scene.state == 14);
		assertEquals("back to the menu", 14, scene.state);
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	@Test
	public void gridWormHitsWallsScoresTheTopRowAndCannotSqueezeDiagonally() {
		// checkCollision returns 0 for a clear step, 1 for a hit, off-field or squeezed step, and
		// 2 at the top row. The playing area runs from (1, 1) to (96, 64).
		Worm2 worm = new Worm2(context, 1);
		Bitmap grid = Bitmap.createBitmap(98, 66, Bitmap.Config.ARGB_8888);
		Canvas frame = new Canvas(Bitmap.createBitmap(98, 66, Bitmap.Config.ARGB_8888));
		Rect field = new Rect(1, 1, 96, 64);
		worm.reset();
		worm.advance();
		// The first step after reset is clear, at row 62, and turns its cell DARK.
		assertEquals(0, worm.checkCollision(grid, field, frame));
		assertEquals(62, worm.getSampleY());
		assertEquals("its cell is now a wall", DARK, grid.getPixel(48, 62));
		// A DARK cell just above at (48, 61) makes the next step a hit.
		grid.setPixel(48, 61, DARK);
		worm.advance();
		assertEquals(1, worm.checkCollision(grid, field, frame));

		// From (30.5, 2.5) with heading 24, one step reaches the top row.
		place(worm, 30.5, 2.5, 24);
		worm.advance();
		assertEquals("the top row", 2, worm.checkCollision(grid, field, frame));
		// From (1.5, 30.5) with heading 16, the step leaves the field.
		place(worm, 1.5, 30.5, 16);
		worm.advance();
		assertEquals("off the field", 1, worm.checkCollision(grid, field, frame));

		grid.eraseColor(0);
		grid.setPixel(11, 10, DARK);
		// From (10.9, 10.1) at heading 28 the step lands on (11, 9). It is clear with only (11,
		// 10) DARK, but a hit once (10, 9) is DARK too, even though (11, 9) is empty.
		place(worm, 10.9, 10.1, 28);
		worm.advance();
		assertEquals("one side open", 0, worm.checkCollision(grid, field, frame));
		grid.setPixel(10, 9, DARK);
		grid.setPixel(11, 9, 0);
		place(worm, 10.9, 10.1, 28);
		worm.advance();
		assertEquals(11, worm.getSampleX());
		assertEquals(9, worm.getSampleY());
		assertEquals("squeezed between two corners", 1, worm.checkCollision(grid, field, frame));
	}

	/**
	 * Resets the worm, then sets its head, first sample and first heading. The casts drop the
	 * fraction, so 30.5 becomes 30.
	 */
	static void place(Worm2 worm, double x, double y, int heading) {
		worm.reset();
		worm.headX = x;
		worm.headY = y;
		worm.xSamples[0] = (short) x;
		worm.ySamples[0] = (short) y;
		worm.angleSamples[0] = (byte) heading;
	}

	@Test
	public void applesAreEatenTenTimesThenStayGone() {
		Apple apple = new Apple(context, 1);
		Worm2 worm = new Worm2(context, 1);
		worm.reset();
		Bitmap grid = Bitmap.createBitmap(98, 66, Bitmap.Config.ARGB_8888);
		Canvas gridCanvas = new Canvas(grid);
		Canvas frame = new Canvas(Bitmap.createBitmap(98, 66, Bitmap.Config.ARGB_8888));
		Rect field = new Rect(1, 1, 96, 64);
		apple.activate();
		// Each of ten rounds respawns the apple and moves the worm's current sample onto its first
		// grid pixel. Eating then returns a size of 4 to 8, grows the worm by four times it and
		// clears the grid; a second eat returns 0.
		for (int eaten = 0; eaten < 10; eaten++) {
			assertFalse(apple.isIdle());
			apple.respawn(gridCanvas, grid, field, frame, false);
			int[] at = firstPixel(grid);
			worm.xSamples[worm.sampleIndex] = (short) at[0];
			worm.ySamples[worm.sampleIndex] = (short) at[1];
			int before = SteeringTest.stageAndGrowth(worm);
			int size = apple.eatIfHit(worm, grid, gridCanvas, frame);
			assertTrue(size >= 4 && size <= 8);
			assertEquals(before + 4 * size, SteeringTest.stageAndGrowth(worm));
			assertNull("the apple is gone from the grid", firstPixel(grid));
			assertEquals("eaten once", 0, apple.eatIfHit(worm, grid, gridCanvas, frame));
		}
		assertTrue(apple.isIdle());

		apple.activate();
		// A fully DARK grid leaves no room, so respawn keeps the apple active but not placed, and
		// it cannot be eaten.
		grid.eraseColor(DARK);
		apple.respawn(gridCanvas, grid, field, frame, true);
		assertFalse("no room: it waits for the next try", apple.isIdle());
		assertEquals(0, apple.eatIfHit(worm, grid, gridCanvas, frame));
	}

	/**
	 * Returns the first non-zero pixel in row order, or null for a blank bitmap.
	 */
	static int[] firstPixel(Bitmap grid) {
		for (int y = 0; y < grid.getHeight(); y++) {
			for (int x = 0; x < grid.getWidth(); x++) {
				if (grid.getPixel(x, y) != 0) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	@Test
	public void scoresShowTheirLastThreeDigits() {
		ScoreDisplay display = new ScoreDisplay(context, 1);
		// Digits are 4 by 6 cells side by side in retro_digits_small; the score uses three places,
		// at x 0, 4 and 8.
		Bitmap digits = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.retro_digits_small);
		Bitmap drawn = Bitmap.createBitmap(20, 6, Bitmap.Config.ARGB_8888);
		// 1234 shows as 2, 3, 4, the last three digits.
		display.drawScore(new Canvas(drawn), true, 1234, false, 0, 0);
		assertDigit(digits, drawn, 2, 0);
		assertDigit(digits, drawn, 3, 4);
		assertDigit(digits, drawn, 4, 8);

		drawn.eraseColor(0);
		// With the fourth argument true, 7 fills only the last place and the leading places stay
		// blank, while -1 draws nothing.
		display.drawScore(new Canvas(drawn), true, 7, true, 0, 0);
		assertDigit(digits, drawn, 7, 8);
		assertNull("hidden leading digits", firstPixel(Bitmap.createBitmap(drawn, 0, 0, 8, 6)));
		drawn.eraseColor(0);
		display.drawScore(new Canvas(drawn), true, -1, true, 0, 0);
		assertNull(firstPixel(drawn));
	}

	static void assertDigit(Bitmap digits, Bitmap drawn, int digit, int x) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				// Compares only whether a pixel is drawn, not its colour. Digit d takes columns 4d
				// to 4d+3 of the sheet, so digit 3 takes 12 to 15.
				assertEquals("digit " + digit, digits.getPixel(digit * 4 + i, j) != 0, drawn.getPixel(x + i, j) != 0);
			}
		}
	}

	@Test
	public void theTopRowGivesTheRoundBonusAndTheSixthRoundWins() throws Exception {
		GameSettings.controls = 1;
		GameSettings.retroTopScore[1] = 0;
		RetroScene retro = (RetroScene) Robolectric.buildActivity(RetroActivity.class).create().get().gameThread;
		// 392 by 264 is four times the 98 by 66 grid.
		retro.setScreenSize(392, 264);
		retro.initLevel();
		Method openExit = RetroScene.class.getDeclaredMethod("openExit");
		openExit.setAccessible(true);
		// Each round's top-row step returns 6, and the sixth returns 9. Scores add 16 times the
		// round number: 16, 48, 96 after rounds 1 to 3, and 336 after six.
		int[] results = { 6, 6, 6, 6, 6, 9 };
		int score = 0;
		for (int round = 0; round < 6; round++) {
			retro.level = round;
			retro.startRound();
			retro.resetGame(false);
			// openExit is private and is invoked by reflection before the worm is placed on the
			// top row.
			openExit.invoke(retro);
			// From (48.5, 2.5) with heading 24, the next step reaches the top row, as in the
			// collision test.
			place((Worm2) retro.worm, 48.5, 2.5, 24);
			assertEquals(results[round], retro.stepPlay());
			score += (round + 1) * 16;
			assertEquals(score, retro.getScore());
			assertEquals(score, GameSettings.retroTopScore[1]);
			retro.endRound(results[round]);
		}
		// Ending the sixth round with 9 starts over at level 0.
		assertEquals("a new run", 0, retro.level);
	}

	@Test
	public void fasterSpeedsWaitLessBetweenSteps() throws Exception {
		GameSettings.controls = 1;
		RetroScene retro = (RetroScene) Robolectric.buildActivity(RetroActivity.class).create().get().gameThread;
		// afterPark turns the private speed choice into frameInterval: 0 gives 60, 1 gives 40 and
		// 2 gives 20.
		Field selected = RetroScene.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		int[] intervals = { 60, 40, 20 };
		for (int speed = 0; speed < 3; speed++) {
			selected.setInt(retro, speed);
			retro.afterPark();
			assertEquals(intervals[speed], retro.frameInterval);
		}
	}
}
