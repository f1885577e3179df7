/*
 * Robolectric tests that play the world and all-you-can-eat games on ModernActivity's game thread
 * and read the LevelScreen state it exposes. Input goes in as touch, key, trackball and
 * orientation events sent to the game view. The helpers open the game, tap past screens that wait
 * for a tap, and find apples by scanning the drawn frame for strongly red pixels. They bait the
 * worm toward those apples and make it crash by circling into itself. The shared fields
 * controller, view and screen are set when a game opens, and close shuts down any game a test
 * leaves running.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galvevel.unclewormlite.display.ScreenShadow;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The world and all-you-can-eat games, played on the screen the game thread draws. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Set each time a game opens and read by every helper; close uses it to end a game that is
	 * still live after a test.
	 */
	private ActivityController<ModernActivity> controller;
	private View view;
	private LevelScreen screen;

	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	@After
	public void close() {
		// Skipped when the test has already destroyed its game, so the lifecycle calls are not
		// repeated on a destroyed activity.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	/** Opens the game as the select screens do and taps past its first screen. */
	int start(int mode, int controls, int level) {
		// Returns the first state after 0, for example 1 for a fresh world and 3 when a saved game
		// resumes, as worldGameEatsTheApplesAndLeavesForTheNextWorld asserts.
		GameSettings.mode = mode;
		GameSettings.controls = controls;
		controller = open(ModernActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModernActivity.class)
				.putExtra(GameActivity.levelExtra, level));
		view = controller.get().findViewById(R.id.game);
		// The game view is a GameSurfaceView whose thread is the LevelScreen the tests drive.
		screen = (LevelScreen) ((GameSurfaceView) view).getThread();
		// Waiting out state 0 first makes the state captured next the game's first real screen.
		waitWhile(0);
		int first = screen.state;
		tapUntilPlaying();
		return first;
	}

	void waitWhile(int state) {
		// Callers that need the new state assert it afterwards, as tapUntilPlaying does with state
		// 5.
		playUntil(() -> screen.state != state);
	}

	/** Taps each screen that waits for a tap, once the game takes it, until the worm is under way. */
	void tapUntilPlaying() {
		// At most ten rounds, so a game that never reaches state 5 fails the assertion below
		// instead of looping forever.
		for (int t = 0; t < 10 && screen.state != 5; t++) {
			// State 4 takes no tap; the loop only waits for it to pass.
			if (screen.state != 4) {
				parked(screen);
				tap();
			}
			waitWhile(4);
		}
		assertEquals(5, screen.state);
	}

	void tap() {
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		touch(MotionEvent.ACTION_UP, 1, 1);
	}

	void touch(int action, float x, float y) {
		// Down time and event time are both now, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	Bitmap screenShot() {
		// Reads the frame that the ScreenShadow attached to the view holds.
		return ((ScreenShadow) Shadow.extract(view)).getScreen();
	}

	/** Where an apple shows on the screen, or null. */
	int[] apple() {
		Bitmap shot = screenShot();
		// Scans every second row and column from the top left. The first pixel with red above 190
		// and green and blue below 40 counts as an apple.
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				int pixel = shot.getPixel(x, y);
				if ((pixel >> 16 & 255) > 190 && (pixel >> 8 & 255) < 40 && (pixel & 255) < 40) {
					// The touch point is shifted 6 right and 8 down from that pixel; for example,
					// a hit at (40, 100) returns (46, 108).
					return new int[] { x + 6, y + 8 };
				}
			}
		}
		return null;
	}

	/** Baits the worm to each apple on the screen until one is eaten. */
	void eatAnApple() {
		int before = apples();
		// Steps in 100 ms of play. It stops when apples() changes, when play leaves state 5, or
		// after PATIENCE ms.
		for (long t = 0; t < PATIENCE && apples() == before && screen.state == 5; t += 100) {
			int[] apple = apple();
			// The frame is rescanned each step, so the bait follows whichever apple is found first
			// now.
			if (apple != null) {
				touch(MotionEvent.ACTION_DOWN, apple[0], apple[1]);
			}
			play(100);
		}
		// The bait is released however the loop ended, so no touch stays held for the next step.
		touch(MotionEvent.ACTION_UP, 0, 0);
	}

	int apples() {
		// In mode 1 during play it returns the negated score; in world mode it returns the apples
		// left. Either way an eaten apple changes the value eatAnApple watches, for example a
		// score going from 3 to 4 gives -3 then -4.
		return screen.state == 5 && GameSettings.mode == 1 ? -screen.getScore() : remaining();
	}

	int remaining() {
		try {
			// Reads LevelScreen's private apples field by reflection. A renamed field fails as an
			// AssertionError rather than giving a wrong count.
			java.lang.reflect.Field field = LevelScreen.class.getDeclaredField("apples");
			field.setAccessible(true);
			return ((AppleField) field.get(screen)).getAppleCount();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays until the worm crashes: it eats an apple to grow, then circles into its own body. */
	void crash() {
		// Up to five attempts, because an attempt can leave state 5 without reaching 13. Each
		// attempt first taps back into play when needed.
		for (int t = 0; t < 5 && screen.state != 13; t++) {
			if (screen.state != 5) {
				tapUntilPlaying();
			}
			eatAnApple();
			circle();
		}
		assertEquals(13, screen.state);
		// Waiting past state 13 lets the caller assert the screen that follows, 2 or 8 in the
		// tests below.
		waitWhile(13);
	}

	/** Holds a bait just beside the head, so the worm circles while it plays. */
	void circle() {
		// The bait stays held until play (state 5) ends, and is then released.
		baitBesideHead();
		waitWhile(5);
		touch(MotionEvent.ACTION_UP, 0, 0);
	}

	void baitBesideHead() {
		Worm worm = (Worm) screen.worm;
		// Puts the touch 12 pixels left of the head, turning field coordinates into view
		// coordinates with the offsets. For example, a head at (100, 80) with offsets (10, 20)
		// gives a touch at (98, 100).
		touch(MotionEvent.ACTION_DOWN, (float) worm.getCenterX() + screen.offsetX - 12, (float) worm.getCenterY() + screen.offsetY);
	}

	/** Taps past the last message, which finishes the game, and returns the end screen it opens; a hasty player taps twice. */
	Intent endGame(boolean twice) {
		parked(screen);
		tap();
		playUntil(() -> controller.get().isFinishing());
		assertTrue(controller.get().isFinishing());
		// The hasty second tap comes after finishing has begun; the test then plays until the game
		// thread is no longer alive.
		if (twice) {
			tap();
			playUntil(() -> !screen.isAlive());
		}
		// A watchdog interrupts the test thread if controller.pause() has not returned within 60
		// seconds. A hanging pause then fails the assertion instead of blocking the run.
		Thread test = Thread.currentThread();
		// A one-element array, so the lambda can set a flag that the test thread reads.
		boolean[] hung = new boolean[1];
		Thread watch = new Thread(() -> {
			try {
				Thread.sleep(60_000);
				hung[0] = true;
				test.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watch.start();
		controller.pause();
		// Interrupting the watchdog ends its sleep early, and its catch swallows that, so hung
		// stays false whenever pause returned in time.
		watch.interrupt();
		assertFalse("the pause returns", hung[0]);
		return next(controller.get());
	}

	@Test
	public void worldGameEatsTheApplesAndLeavesForTheNextWorld() {
		GameSettings.worldDifficulty = 0;
		// World difficulty 0 with controls 1 at level 0 opens on state 1, the hint screen.
		assertEquals("the hint screen", 1, start(0, 1, 0));
		// Up to five rounds, each eating up to ten apples, until state 6 appears. Any other state
		// taps back into play first.
		for (int t = 0; t < 5 && screen.state != 6; t++) {
			if (screen.state != 5) {
				tapUntilPlaying();
			}
			for (int apple = 0; apple < 10 && remaining() > 0 && screen.state == 5; apple++) {
				eatAnApple();
			}
			waitWhile(5);
		}
		assertEquals("WELL DONE!", 6, screen.state);
		tapUntilPlaying();
		// Once the next world is under way, its field holds WORLD_LAYOUTS[0][1] apples.
		assertEquals(ModernView.WORLD_LAYOUTS[0][1], remaining());

		controller.pause();
		// After the pause, world 0's unlock value is 1 and the save file named for index 0 exists.
		assertEquals(1, GameSettings.worldUnlocked[0]);
		File save = controller.get().getFileStreamPath(ModernView.WORLD_STATE_NAMES[0]);
		assertTrue(save.exists());
		controller.stop().destroy();
		// Reopening the game resumes from that save: start now sees state 3 first, and the apple
		// count is unchanged.
		assertEquals("PAUSED", 3, start(0, 1, 0));
		assertEquals(ModernView.WORLD_LAYOUTS[0][1], remaining());
	}

	@Test
	public void crashCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		GameSettings.worldDifficulty = 2;
		start(0, 1, 0);
		// lives is private. It is read by reflection and later forced to 1, so the next crash is
		// the last.
		java.lang.reflect.Field lives = LevelScreen.class.getDeclaredField("lives");
		lives.setAccessible(true);
		crash();
		assertEquals("YOU CRASHED!", 2, screen.state);
		int left = lives.getInt(screen);
		tapUntilPlaying();
		// Tapping back into play after a crash costs exactly one life.
		assertEquals(left - 1, lives.getInt(screen));
		lives.setInt(screen, 1);
		crash();
		assertEquals("GAME OVER", 8, screen.state);
		// Two taps, so endGame also checks that a second tap does not keep the pause from
		// returning.
		Intent end = endGame(true);
		assertEquals(LoseActivity.class.getName(), end.getComponent().getClassName());
		assertEquals(2, end.getIntExtra(LoseActivity.messageTypeExtra, 0));
		// Game over leaves no save file under the name at index 2, the difficulty set above.
		assertFalse(controller.get().getFileStreamPath(ModernView.WORLD_STATE_NAMES[2]).exists());
	}

	/** Apples are chased before any rock lies in the way: a game to score and crash, then one to wait for a rock. */
	@Test
	public void allYouCanEatScoresApplesDropsRocksAndEndsOnACrash() {
		GameSettings.ayceDifficulty = 0;
		// The top score starts at 0, so this game's score becomes the new top and the end screen
		// gets message type 3.
		GameSettings.ayceTopScore[0] = 0;
		start(1, 1, 1);
		crash();
		assertEquals(8, screen.state);
		int score = screen.getScore();
		assertTrue("each apple a point", score >= 1);
		Intent end = endGame(false);
		assertEquals(LoseActivity.class.getName(), end.getComponent().getClassName());
		assertEquals(score, end.getIntExtra(MenuActivity.scoreExtra, 0));
		assertEquals(3, end.getIntExtra(LoseActivity.messageTypeExtra, 0));
		assertEquals(score, GameSettings.ayceTopScore[0]);
		// Destroyed here, so the later games in this test can replace controller.
		controller.stop().destroy();

		// An apple that happens to lie on the circle grows the worm into its own body: then a fresh game.
		boolean rock = false;
		for (int run = 0; run < 3 && !rock; run++) {
			if (run > 0) {
				finishGame();
			}
			start(1, 1, 1);
			// The grey count is taken before baiting, so a new rock shows as a rise in the count
			// while the worm circles.
			int rocks = greyPixels();
			baitBesideHead();
			playUntil(() -> greyPixels() > rocks || screen.state != 5);
			touch(MotionEvent.ACTION_UP, 0, 0);
			// A run counts only if play was still on when the grey count rose; otherwise the next
			// run starts a fresh game.
			rock = screen.state == 5 && greyPixels() > rocks;
		}
		assertTrue("a rock once the time ran out", rock);
	}

	int greyPixels() {
		// Counts sampled pixels, every second row and column, whose red, green and blue are equal
		// and between 81 and 179. For example, 0x808080 counts, but white and black do not.
		Bitmap shot = screenShot();
		int count = 0;
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				int pixel = shot.getPixel(x, y);
				int r = pixel >> 16 & 255;
				if (r > 80 && r < 180 && r == (pixel >> 8 & 255) && r == (pixel & 255)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Waits until the worm is wholly on the field, where it starts to take steering, then steers it
	 * and returns its turn once that passes half a radian either way.
	 */
	double headingAfter(Runnable steer) {
		playUntil(this::onField);
		double before = screen.worm.getAngleRadians();
		steer.run();
		double[] turn = new double[1];
		// The turn is stored at each check, so the value returned is the first one past 0.5
		// radians. Its sign tells the direction the tests assert.
		playUntil(() -> Math.abs(turn[0] = screen.worm.getAngleRadians() - before) > 0.5);
		return turn[0];
	}

	boolean onField() {
		try {
			// The worm's private startingOutside flag is read by reflection; the worm is on the
			// field once it is false.
			java.lang.reflect.Field outside = Worm.class.getDeclaredField("startingOutside");
			outside.setAccessible(true);
			return !outside.getBoolean(screen.worm);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void finishGame() {
		// Ends the current game, so the next start in the same test opens a new one and close
		// finds it destroyed.
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	@Test
	public void everyControlModeSteersTheWorm() {
		start(0, 1, 0);
		// Bait: holding a touch 150 pixels to the right of the head turns the heading by more than
		// +0.5 radians.
		assertTrue("bait", headingAfter(() -> touch(MotionEvent.ACTION_DOWN, (float) screen.worm.getCenterX() + screen.offsetX + 150,
				(float) screen.worm.getCenterY() + screen.offsetY)) > 0.5);
		finishGame();

		start(0, 3, 0);
		// Controls 3: a drag 20 pixels left, from 200 to 180, turns it below -0.5.
		assertTrue("slide", headingAfter(() -> {
			touch(MotionEvent.ACTION_DOWN, 200, 400);
			touch(MotionEvent.ACTION_MOVE, 180, 400);
		}) < -0.5);
		finishGame();

		start(0, 4, 0);
		// Controls 4: holding a touch at (400, 400) turns it by more than +0.5.
		assertTrue("steer", headingAfter(() -> touch(MotionEvent.ACTION_DOWN, 400, 400)) > 0.5);
		finishGame();

		start(0, 5, 0);
		// Controls 5: holding D-pad left turns it below -0.5; the key is released before the game
		// ends.
		assertTrue("keys", headingAfter(() -> view.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))) < -0.5);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		finishGame();

		start(0, 5, 0);
		// Also controls 5: trackball moves of +1 in x are sent one at a time, each followed by
		// play until the heading changes. It stops after ten moves or once the turn passes 0.5.
		assertTrue("trackball", headingAfter(() -> {
			double start = screen.worm.getAngleRadians();
			for (int t = 0; t < 10 && screen.worm.getAngleRadians() - start <= 0.5; t++) {
				double heading = screen.worm.getAngleRadians();
				long now = SystemClock.uptimeMillis();
				view.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1f, 0f, 0));
				playUntil(() -> screen.worm.getAngleRadians() != heading);
			}
		}) > 0.5);
	}

	@Test
	public void tiltWaitsForTheArrowsToAlignThenSteers() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before the game opens, and calibration is zeroed, so the
		// values sent act unchanged.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		GameSettings.tiltCalibrationA = 0f;
		GameSettings.tiltCalibrationB = 0f;
		GameSettings.mode = 0;
		GameSettings.controls = 2;
		// Unlike start, no level extra is sent and the first screens are driven here.
		controller = open(ModernActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModernActivity.class));
		view = controller.get().findViewById(R.id.game);
		screen = (LevelScreen) ((GameSurfaceView) view).getThread();
		waitWhile(0);
		// While tilt (0, -30) is held, the game stays in state 4 for over 60 drawn frames. The
		// same tilt later steers the worm by more than +0.5.
		Runnable right = () -> tilt(sensors, 0f, -30f);
		right.run();
		parked(screen);
		tap();
		ScreenShadow display = Shadow.extract(view);
		// The wait is counted in frames the game drew, not in time.
		int frames = display.getFrames();
		playUntil(() -> display.getFrames() > frames + 60);
		assertEquals("waits for the arrows", 4, screen.state);
		// Tilt (30, 0) lets the game leave state 4 for play.
		tilt(sensors, 30f, 0f);
		waitWhile(4);
		assertEquals(5, screen.state);
		assertTrue("tilt", headingAfter(right) > 0.5);
	}

	static void tilt(SensorManager sensors, float y, float z) {
		// Sends orientation values (0, y, z) to every listener of the default orientation sensor.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0f, y, z }).build());
	}

	@Test
	public void outOfMemoryShowsTheDialogAndCloseEndsTheGame() {
		start(0, 1, 0);
		controller.get().showOutOfMemory();
		// Lets the main looper run before the dialog is looked up.
		idle(0);
		AlertDialog dialog = dialog();
		assertEquals("Out of memory", message(dialog));
		// The neutral button of the out-of-memory dialog finishes the game activity.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(controller.get().isFinishing());
	}
}
