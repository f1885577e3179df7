/*
 * Drives the world and arena pick screens under Robolectric: each is opened with Screens.open and
 * its cells are tapped by position. Each test reloads the static GameSettings, then sets the mode
 * and unlocks it needs before the screen is built. A tap either raises a dialog, which is checked
 * by its message and dismissed with a button, or starts ModernActivity with the cell position as
 * its level extra.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {
	/**
	 * GameSettings fields are static, so without this reload one test's writes would reach the
	 * next.
	 */
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	/**
	 * The null view and zero id are enough because only the position is checked; idle(0) lets the
	 * main looper run what the tap queued before the caller looks for a dialog or a started
	 * screen.
	 */
	static void click(SelectActivity select, int position) {
		GridView grid = (GridView) select.findViewById(R.id.grid);
		grid.performItemClick(null, position, 0);
		idle(0);
	}

	@Test
	public void worldGridStartsOnlyPassedWorldsAndWarnsOnce() throws Exception {
		GameSettings.mode = 0;
		// With slot 1 at 3, cells 1 and 2 start a game below, while cell 5 is refused.
		GameSettings.worldUnlocked[1] = 3;
		WorldSelectActivity select = open(WorldSelectActivity.class, null).get();
		GridView grid = (GridView) select.findViewById(R.id.grid);
		assertEquals(20, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.thumb_tutorial, shadowOf(first.getDrawable()).getCreatedFromResId());
		// Cell 3 draws a plain colour rather than a picture.
		assertTrue(((ImageView) grid.getAdapter().getView(3, null, grid)).getDrawable() instanceof ColorDrawable);

		click(select, 5);
		assertEquals("You cannot start from this world as you have not passed it yet.", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertNull(next(select));

		// An empty save for slot 1, so the check below can see that starting from a later world
		// deletes it.
		File save = new File(select.getFilesDir(), ModernView.WORLD_STATE_NAMES[1]);
		select.openFileOutput(save.getName(), 0).close();
		click(select, 2);
		AlertDialog warning = dialog();
		assertEquals("Note: To achieve the maximum score of 24 worlds you must start from the first world.", message(warning));
		press(warning, DialogInterface.BUTTON_POSITIVE);
		Intent game = next(select);
		assertEquals(ModernActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra(GameActivity.levelExtra, -1));
		assertTrue(GameSettings.worldFirstWarned[1]);
		assertFalse(save.exists());

		// No dialog is pressed here, because cell 1 starts the game at once.
		click(select, 1);
		assertEquals(1, next(select).getIntExtra(GameActivity.levelExtra, -1));
	}

	@Test
	public void arenaGridStartsTheChosenArena() {
		GameSettings.mode = 1;
		AyceSelectActivity select = open(AyceSelectActivity.class, null).get();
		assertEquals(4, ((GridView) select.findViewById(R.id.grid)).getAdapter().getCount());
		click(select, 2);
		Intent game = next(select);
		assertEquals(ModernActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra(GameActivity.levelExtra, -1));
	}
}
