/*
 * Robolectric tests of the world and all-you-can-eat menus. They check the difficulty steppers,
 * the top score and hat shown for each difficulty, the difficulty saved on pause, and where New
 * Game and Resume lead. Until visitedControls is 0x1F, the first New Game or Resume goes through
 * the controls screen. An existing save file shows Resume and makes New Game ask before deleting
 * that file.
 */
package com.galvevel.unclewormlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	static String text(Activity activity, int id) {
		// The labels are TextSwitchers, so the text is read from whichever child is showing.
		return ((TextView) ((TextSwitcher) activity.findViewById(id)).getCurrentView()).getText().toString();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void worldMenuStepsDifficultyAndShowsItsScores() {
		// The menu opens on NORMAL with 0 worlds. The top score of 1 at index 0 shows only at
		// EASY, and the hat appears at DIABOLICAL once index 3's unlock value is 20.
		GameSettings.worldTopScore[0] = 1;
		GameSettings.worldUnlocked[3] = 20;
		ActivityController<WorldModeActivity> controller = open(WorldModeActivity.class, null);
		WorldModeActivity mode = controller.get();
		assertEquals("DIFFICULTY: NORMAL", text(mode, R.id.difficulty));
		assertEquals("TOP SCORE: 0 WORLDS", text(mode, R.id.top_score));
		mode.findViewById(R.id.difficulty_dec).performClick();
		assertEquals("DIFFICULTY: EASY", text(mode, R.id.difficulty));
		assertEquals("TOP SCORE: 1 WORLD", text(mode, R.id.top_score));
		// Each end of the stepper disables its own button: decrement at EASY, increment at
		// DIABOLICAL.
		assertFalse(mode.findViewById(R.id.difficulty_dec).isEnabled());
		assertEquals(View.INVISIBLE, visibility(mode, R.id.tophat));
		for (String name : new String[] { "NORMAL", "EXPERT", "DIABOLICAL" }) {
			mode.findViewById(R.id.difficulty_inc).performClick();
			assertEquals("DIFFICULTY: " + name, text(mode, R.id.difficulty));
		}
		assertFalse(mode.findViewById(R.id.difficulty_inc).isEnabled());
		assertEquals(View.VISIBLE, visibility(mode, R.id.tophat));
		controller.pause();
		// After the pause, the chosen difficulty is stored as 3, and the menu has set mode 0.
		assertEquals(3, preferences().getInt("worldDifficulty", 0));
		assertEquals(0, GameSettings.mode);
	}

	@Test
	public void newGameAndResumeGoThroughControlsUntilAllWereTried() throws Exception {
		ActivityController<WorldModeActivity> controller = open(WorldModeActivity.class, null);
		WorldModeActivity mode = controller.get();
		assertEquals(View.GONE, visibility(mode, R.id.resume_game));
		// The first New Game goes through the controls screen with newGame set; pressing it again
		// opens the game directly.
		mode.findViewById(R.id.new_game).performClick();
		Intent controls = next(mode);
		assertEquals(ControlsActivity.class.getName(), controls.getComponent().getClassName());
		assertTrue(controls.getBooleanExtra(ControlsActivity.newGameExtra, false));
		mode.findViewById(R.id.new_game).performClick();
		assertEquals(ModernActivity.class.getName(), next(mode).getComponent().getClassName());

		File save = new File(mode.getFilesDir(), ModernView.WORLD_STATE_NAMES[1]);
		// An empty file with this name is enough. The activity is cycled from pause back to
		// resume, so the menu checks for the save again.
		mode.openFileOutput(save.getName(), 0).close();
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, visibility(mode, R.id.resume_game));
		mode.findViewById(R.id.new_game).performClick();
		AlertDialog confirm = dialog();
		assertEquals("Starting a new game will cause your progress in the current game to be lost.", message(confirm));
		// Cancelling the confirmation starts nothing.
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(mode));
		mode.findViewById(R.id.resume_game).performClick();
		// Resume also goes through the controls screen, but with newGame false.
		controls = next(mode);
		assertEquals(ControlsActivity.class.getName(), controls.getComponent().getClassName());
		assertFalse(controls.getBooleanExtra(ControlsActivity.newGameExtra, true));

		// With 0x1F, Resume opens the game and keeps the save, while a confirmed New Game opens it
		// and deletes the save.
		GameSettings.visitedControls = 0x1F;
		mode.findViewById(R.id.resume_game).performClick();
		assertEquals(ModernActivity.class.getName(), next(mode).getComponent().getClassName());
		assertTrue(save.exists());
		mode.findViewById(R.id.new_game).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(ModernActivity.class.getName(), next(mode).getComponent().getClassName());
		assertFalse(save.exists());
	}

	@Test
	public void allYouCanEatMenuCountsApplesAndAwardsTheHatAtThirty() {
		// The menu opens on NORMAL showing 29 and no hat; EXPERT shows 30 with the hat and is the
		// last step.
		GameSettings.ayceTopScore[1] = 30;
		GameSettings.ayceTopScore[0] = 29;
		AyceModeActivity mode = open(AyceModeActivity.class, null).get();
		// Opening this menu sets mode 1.
		assertEquals(1, GameSettings.mode);
		assertEquals("DIFFICULTY: NORMAL", text(mode, R.id.difficulty));
		assertEquals("TOP SCORE: 29 APPLES", text(mode, R.id.top_score));
		assertEquals(View.INVISIBLE, visibility(mode, R.id.tophat));
		mode.findViewById(R.id.difficulty_inc).performClick();
		assertEquals("DIFFICULTY: EXPERT", text(mode, R.id.difficulty));
		assertEquals("TOP SCORE: 30 APPLES", text(mode, R.id.top_score));
		assertEquals(View.VISIBLE, visibility(mode, R.id.tophat));
		assertFalse(mode.findViewById(R.id.difficulty_inc).isEnabled());

		GameSettings.visitedControls = 0x1F;
		// New Game opens AyceSelectActivity directly here.
		mode.findViewById(R.id.new_game).performClick();
		assertEquals(AyceSelectActivity.class.getName(), next(mode).getComponent().getClassName());
		mode.findViewById(R.id.back).performClick();
		assertTrue(mode.isFinishing());
	}
}
