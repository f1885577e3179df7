/*
 * Sends GameSettings' static fields through the "settings" preferences and back with
 * Screens.loadSettings, which clears the loaded flag so each read starts over. One test writes a
 * value into every field and reads them all back. One feeds the older single-value keys and checks
 * how they spread into the per-slot arrays. One checks the defaults of an empty store, and one
 * checks when the rate prompt is due.
 */
package com.galvevel.unclewormlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void everyWrittenSettingReadsBack() throws Exception {
		// Starts from defaults, as each test begins with empty preferences.
		loadSettings();
		GameSettings.soundEnabled = false;
		GameSettings.controls = 4;
		GameSettings.worldFirstWarned[3] = true;
		GameSettings.worldUnlocked[2] = 7;
		GameSettings.worldTopScore[3] = 9;
		GameSettings.ayceTopScore[1] = 33;
		GameSettings.retroTopScore[2] = 250;
		GameSettings.tiltCalibrationA = 1.5f;
		GameSettings.tiltCalibrationB = -2.5f;
		// 0x15 is binary 10101, so a value with gaps between its set bits must come back whole.
		GameSettings.visitedControls = 0x15;
		GameSettings.ayceUnlocked = true;
		GameSettings.worldDifficulty = 3;
		GameSettings.ayceDifficulty = 1;
		GameSettings.ratePrompted = true;
		GameSettings.writePreferences(preferences().edit());
		// These three are cleared after the write, so their asserts below can only pass on values
		// read from storage.
		GameSettings.controls = 0;
		GameSettings.worldUnlocked[2] = 0;
		GameSettings.retroTopScore[2] = 0;
		loadSettings();
		assertFalse(GameSettings.soundEnabled);
		assertEquals(4, GameSettings.controls);
		assertTrue(GameSettings.worldFirstWarned[3]);
		assertEquals(7, GameSettings.worldUnlocked[2]);
		assertEquals(9, GameSettings.worldTopScore[3]);
		assertEquals(33, GameSettings.ayceTopScore[1]);
		assertEquals(250, GameSettings.retroTopScore[2]);
		assertEquals(1.5f, GameSettings.tiltCalibrationA, 0f);
		assertEquals(-2.5f, GameSettings.tiltCalibrationB, 0f);
		assertEquals(0x15, GameSettings.visitedControls);
		assertTrue(GameSettings.ayceUnlocked);
		assertEquals(3, GameSettings.worldDifficulty);
		assertEquals(1, GameSettings.ayceDifficulty);
		assertTrue(GameSettings.ratePrompted);
		// A save from the current writer is not taken for an older one.
		assertFalse(GameSettings.legacyUpgrade);
	}

	@Test
	public void olderSavesMigrate() throws Exception {
		// The older layout has one value per key and no "version" key.
		preferences().edit().putBoolean("sound", true).putInt("controls", 2).putInt("worldUnlocked", 3)
				.putInt("worldTopScore", 7).putInt("ayceTopScore", 12).putBoolean("worldFirstWarned", true).commit();
		loadSettings();
		// The single unlocked count 3 reads as 4 in each of the first three slots; the top score 7
		// and the warned flag land in slot 2, and the arena score 12 lands in slot 1.
		assertArrayEquals(new int[] { 4, 4, 4, 0 }, GameSettings.worldUnlocked);
		assertArrayEquals(new int[] { 0, 0, 7, 0 }, GameSettings.worldTopScore);
		assertArrayEquals(new int[] { 0, 12 }, GameSettings.ayceTopScore);
		assertArrayEquals(new boolean[] { false, false, true, false }, GameSettings.worldFirstWarned);
		assertTrue(GameSettings.allControlsVisited());
		assertTrue(GameSettings.ayceUnlocked);
		assertEquals(2, GameSettings.worldDifficulty);
		assertEquals(1, GameSettings.ayceDifficulty);
		assertTrue(GameSettings.legacyUpgrade);

		// With a "version" of 2 stored beside the same keys, slot 0 reads the count 3 as it
		// stands, and legacyUpgrade still holds.
		preferences().edit().putInt("version", 2).commit();
		loadSettings();
		assertEquals(3, GameSettings.worldUnlocked[0]);
		assertTrue(GameSettings.legacyUpgrade);
	}

	@Test
	public void freshInstallStartsLockedAndUnvisited() throws Exception {
		loadSettings();
		assertTrue(GameSettings.soundEnabled);
		assertFalse(GameSettings.ayceUnlocked);
		assertFalse(GameSettings.controlsConfigured());
		assertFalse(GameSettings.allControlsVisited());
		assertEquals(1, GameSettings.worldDifficulty);
		assertEquals(0, GameSettings.ayceDifficulty);
		assertFalse(GameSettings.legacyUpgrade);
		// Marking controls 1 through 5 is enough for allControlsVisited.
		for (int control = 1; control <= 5; control++) {
			GameSettings.markControlVisited(control);
		}
		assertTrue(GameSettings.allControlsVisited());
	}

	@Test
	public void ratePromptWaitsForAThresholdAndAsksOnce() throws Exception {
		loadSettings();
		// All-zero scores are below every threshold.
		assertFalse(GameSettings.shouldPromptRate());
		// Each threshold is tried alone, with the one before put back to 0. Slot 3 of
		// worldUnlocked at 15, slot 0 of ayceTopScore at 20 and slot 1 of retroTopScore at 300
		// each suffice, one below each does not, and ratePrompted stops the prompt whatever the
		// scores.
		GameSettings.worldUnlocked[3] = 14;
		GameSettings.ayceTopScore[0] = 19;
		GameSettings.retroTopScore[1] = 299;
		assertFalse(GameSettings.shouldPromptRate());
		GameSettings.worldUnlocked[3] = 15;
		assertTrue(GameSettings.shouldPromptRate());
		GameSettings.worldUnlocked[3] = 0;
		GameSettings.ayceTopScore[0] = 20;
		assertTrue(GameSettings.shouldPromptRate());
		GameSettings.ayceTopScore[0] = 0;
		GameSettings.retroTopScore[1] = 300;
		assertTrue(GameSettings.shouldPromptRate());
		GameSettings.ratePrompted = true;
		assertFalse(GameSettings.shouldPromptRate());
	}
}
