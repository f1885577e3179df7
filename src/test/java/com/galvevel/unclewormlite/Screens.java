package com.galvevel.unclewormlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: screens started as the app starts them, dialogs, and the clock. */
final class Screens {
	/** The most that a test waits for what a game does, in game time: generous, as CI machines are busy. */
	static final long PATIENCE = 180_000;

	private Screens() {
	}

	/**
	 * Builds the screen through create, start and resume, then drains the main looper so work
	 * posted during start has run before the test looks.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(0);
		return controller;
	}

	/** Opens the screen that the given one asked for last, checking its class. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/**
	 * Null when the screen started nothing, which the tests use to show that a tap was refused.
	 */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Drains the looper so the click's handler, and anything it posts, has run before the
		// caller checks.
		idle(0);
	}

	/** Runs the main looper with the clock moved on by the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets game threads run for the given time, with the clock moving as they do. */
	static void play(long millis) {
		// Runs in 20 ms steps: the looper clock moves 20 ms, then game threads get 20 ms of real
		// time. A time that is not a multiple of 20 rounds up, so 50 gives three steps, or 60 ms.
		for (long t = 0; t < millis; t += 20) {
			idle(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets game threads run until the condition holds, or the patience runs out. */
	static void playUntil(BooleanSupplier done) {
		// Tests the condition before each step. When PATIENCE runs out it returns without failing,
		// so the caller's next assertion is what reports it.
		for (long t = 0; t < PATIENCE && !done.getAsBoolean(); t += 20) {
			play(20);
		}
	}

	/** Waits until the game thread has drawn its frame and parked, then for the half second in which it takes no tap. */
	static void parked(GameLoop game) {
		playUntil(() -> waiting(game));
		play(600);
	}

	static boolean waiting(GameLoop game) {
		try {
			// Renaming isWaiting breaks this at run time, not at compile time.
			Method waiting = GameLoop.class.getDeclaredMethod("isWaiting");
			waiting.setAccessible(true);
			return (Boolean) waiting.invoke(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Settings read anew from this test's "settings" preferences, as at the app's start. */
	static void loadSettings() throws Exception {
		// Clears the static loaded flag so readPreferences reads again as at a fresh start.
		// Without this, settings from one test would carry into the next.
		Field loaded = GameSettings.class.getDeclaredField("loaded");
		loaded.setAccessible(true);
		loaded.setBoolean(null, false);
		GameSettings.readPreferences(preferences());
	}

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
}
