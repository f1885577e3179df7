/*
 * Builds worms and the apple and rock fields straight on the application context, with no screen,
 * and calls their steering, growth and save methods directly. Every test starts in world mode at
 * worldDifficulty 2. Each scheme check sets GameSettings.controls first and then sends events to
 * the same worm. Direction reads -1 for left, 0 for straight and 1 for right. State is saved into
 * a byte array through the Saver interface and read back from it.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the worm and its field rest on: sectors, turns, growth caps, saved state. */
@RunWith(RobolectricTestRunner.class)
public class SteeringTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void worldMode() {
		GameSettings.mode = 0;
		GameSettings.worldDifficulty = 2;
	}

	/**
	 * Down time and event time are both the current uptime, with one pointer and no meta state.
	 */
	static MotionEvent at(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * Makes a fresh worm on each call, on a 480 by 660 field (the size of the bitmaps below), so
	 * no steering state carries from one check to the next.
	 */
	Worm worm() {
		Worm worm = new Worm(context, 480, 660, false, 1.0);
		worm.start(480, 660, 3);
		return worm;
	}

	@Test
	public void sectorsRunClockwiseFromRight() {
		// Sector numbers rise with the angle, and the four points fit eight sectors to each
		// quarter turn: pi/2 is 0, pi is 8, -pi/2 (that is, 3pi/2) is 16, and 0 (a full turn) is
		// 24.
		assertEquals(24, TouchSteering.angleToSector(0));
		assertEquals(0, TouchSteering.angleToSector(Math.PI / 2));
		assertEquals(16, TouchSteering.angleToSector(-Math.PI / 2));
		assertEquals(8, TouchSteering.angleToSector(Math.PI));
		// A new worm heads at angle 0.
		assertEquals(0.0, worm().getAngleRadians(), 1e-9);
	}

	@Test
	public void turnsTakeTheShorterWayRound() {
		Worm worm = worm();
		GameSettings.controls = 5;
		assertEquals(0, worm.getDirection());
		worm.setDirectionRight();
		assertEquals(1, worm.getDirection());
		// Releasing the other key leaves the held one in force.
		worm.clearLeft();
		assertEquals("a left release keeps a right press", 1, worm.getDirection());
		worm.clearRight();
		assertEquals(0, worm.getDirection());
		// A trackball roll turns the worm once: the second read is 0 with no new event.
		worm.onTrackballMove(at(MotionEvent.ACTION_MOVE, -1f, 0.2f));
		assertEquals("a trackball roll left", -1, worm.getDirection());
		assertEquals("it steers once", 0, worm.getDirection());
		// A roll straight behind the heading has no shorter way round, and the tie goes left.
		worm.onTrackballMove(at(MotionEvent.ACTION_MOVE, 0f, 1f));
		assertEquals("straight back turns left", -1, worm.getDirection());

		GameSettings.controls = 1;
		// The last argument is 480, the width the worm was made with. A touch at x 240, its
		// middle, lies straight ahead, a move to (300, 600) turns right, and lifting the finger
		// stops the turn.
		worm.onPointerDown(at(MotionEvent.ACTION_DOWN, 240f, 100f), 480);
		assertEquals("bait straight ahead", 0, worm.getDirection());
		worm.onPointerMove(at(MotionEvent.ACTION_MOVE, 300f, 600f), 480);
		assertEquals(1, worm.getDirection());
		worm.onTouchUp(at(MotionEvent.ACTION_UP, 300f, 600f));
		assertEquals(0, worm.getDirection());

		GameSettings.controls = 3;
		// This scheme ignores a 1-pixel move, but 10 pixels left and 1 down from the touch turns
		// left.
		worm.onPointerDown(at(MotionEvent.ACTION_DOWN, 200f, 200f), 480);
		worm.onPointerMove(at(MotionEvent.ACTION_MOVE, 201f, 200f), 480);
		assertEquals("too short for a swipe", 0, worm.getDirection());
		worm.onPointerMove(at(MotionEvent.ACTION_MOVE, 190f, 201f), 480);
		assertEquals(-1, worm.getDirection());

		GameSettings.controls = 4;
		// Here x 100 lies in the left half of 480 and x 400 in the right, and sliding across turns
		// the worm without a new touch.
		worm.onPointerDown(at(MotionEvent.ACTION_DOWN, 100f, 300f), 480);
		assertEquals(-1, worm.getDirection());
		worm.onPointerMove(at(MotionEvent.ACTION_MOVE, 400f, 300f), 480);
		assertEquals("sliding across the middle", 1, worm.getDirection());
		worm.onTouchUp(at(MotionEvent.ACTION_UP, 400f, 300f));
		assertEquals(0, worm.getDirection());

		GameSettings.controls = 2;
		// With calibration A at 10 and B at 0, a reading of (10, -30) turns right.
		GameSettings.tiltCalibrationA = 10f;
		GameSettings.tiltCalibrationB = 0f;
		worm.setTilt(10f, -30f);
		assertEquals("tilt is read against the calibration", 1, worm.getDirection());
	}

	@Test
	public void growthIsCapped() throws Exception {
		Worm worm = worm();
		// 1 << 20 is 1,048,576, far past the cap, so length plus growth stops at 8192. Below, 120
		// additions stop the apple count at 99, and the Worm2 grid made with 4 stops a growth of
		// 1000 at 344.
		worm.grow(1 << 20);
		assertEquals(8192, stageAndGrowth(worm));
		AppleField apples = new AppleField(context, 1f);
		apples.reset(0, 0);
		for (int i = 0; i < 120; i++) {
			apples.addApples();
		}
		assertEquals(99, apples.getAppleCount());
		Worm2 grid = new Worm2(context, 4);
		grid.reset();
		grid.grow(1000);
		assertEquals(344, grid.length + grid.growth);
	}

	/**
	 * Takes a TouchSteering, so a Worm is passed in and its length and growth are read through
	 * that type.
	 */
	static int stageAndGrowth(TouchSteering worm) {
		return worm.length + worm.growth;
	}

	static byte[] bytes(Saver saver) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saver.save(new DataOutputStream(out));
		return out.toByteArray();
	}

	/**
	 * Lets worm::save, apples::save and rocks::writeState all feed one helper.
	 */
	interface Saver {
		void save(DataOutputStream out) throws IOException;
	}

	static DataInputStream in(byte[] bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	@Test
	public void wormApplesAndRocksSaveAndLoadTheirState() throws Exception {
		Bitmap map = Bitmap.createBitmap(480, 660, Bitmap.Config.ARGB_8888);
		// An opaque black map; scatterApples and spawnRocks get both it and a canvas onto it.
		map.eraseColor(0xFF000000);
		Canvas mapCanvas = new Canvas(map);
		Worm worm = worm();
		GameSettings.controls = 4;
		worm.setDirectionRight();
		// Forty steps turning right move the worm off its start state before it is saved.
		for (int i = 0; i < 40; i++) {
			worm.advance(false);
		}
		byte[] saved = bytes(worm::save);
		Worm loaded = worm();
		loaded.load(in(saved));
		// A second save matching byte for byte shows that load restores everything save writes;
		// head x and angle are compared with zero tolerance.
		assertArrayEquals(saved, bytes(loaded::save));
		assertEquals(worm.getHeadX(), loaded.getHeadX(), 0);
		assertEquals(worm.getAngleRadians(), loaded.getAngleRadians(), 0);

		AppleField apples = new AppleField(context, 1f);
		apples.reset(5, 9);
		apples.scatterApples(mapCanvas, map, false);
		saved = bytes(apples::save);
		AppleField loadedApples = new AppleField(context, 1f);
		loadedApples.load(in(saved));
		assertArrayEquals(saved, bytes(loadedApples::save));
		// The count 9 given to reset survives the round trip.
		assertEquals(9, loadedApples.getAppleCount());

		RockField rocks = new RockField(context, 1f);
		rocks.queueRocks();
		rocks.queueRocks();
		Canvas[] layers = { new Canvas(Bitmap.createBitmap(480, 660, Bitmap.Config.ARGB_8888)) };
		// After two queueRocks calls, one spawn on a single layer, with the worm passed in as
		// well.
		rocks.spawnRocks(layers, layers[0], mapCanvas, map, worm);
		saved = bytes(rocks::writeState);
		assertTrue("a rock was placed", saved.length > 9);
		RockField loadedRocks = new RockField(context, 1f);
		loadedRocks.readState(in(saved));
		assertArrayEquals(saved, bytes(loadedRocks::writeState));
	}
}
