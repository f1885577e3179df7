/*
 * Each LevelScreen comes from a ModernActivity that is only created, so the rules run without the
 * game thread playing. Rounds are ended and games saved by direct calls, private counters are read
 * by reflection, and the results are checked against GameSettings and getMessageType.
 */
package com.galvevel.unclewormlite;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;

/** LevelScreen's rules for bonus rounds, unlocks, top scores and the screen each end opens. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	/** A level as the game activity makes it, before its thread starts. */
	static LevelScreen level(int mode) {
		// The settings are assigned before the activity is created, so the level is built for this
		// mode with controls 1.
		GameSettings.mode = mode;
		GameSettings.controls = 1;
		ModernActivity game = Robolectric.buildActivity(ModernActivity.class).create().get();
		return (LevelScreen) game.gameThread;
	}

	/**
	 * Reads a private int field by name; a wrong name throws NoSuchFieldException and fails the
	 * test.
	 */
	static int field(LevelScreen screen, String name) throws Exception {
		Field field = LevelScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(screen);
	}

	@Test
	public void bonusRoundsFollowTheWorldsTheTablesName() throws Exception {
		LevelScreen screen = level(0);
		// Ending level 2 with 6 moves to level 3 with no bonus. Ending level 3 with 6 sets
		// bonusRound to 1 and stays on level 3. Result 11 then adds a life (11), counts the bonus
		// and moves to level 4.
		screen.level = 2;
		screen.endRound(6);
		assertEquals("no bonus after the third world", 0, field(screen, "bonusRound"));
		assertEquals(3, screen.level);
		screen.endRound(6);
		assertEquals("bonus after the fourth world", 1, field(screen, "bonusRound"));
		assertEquals(3, screen.level);
		screen.endRound(11);
		assertEquals("a won bonus gives a life", 11, field(screen, "lives"));
		assertEquals(1, field(screen, "bonusCount"));
		assertEquals(0, field(screen, "bonusRound"));
		assertEquals(4, screen.level);
		// From level 7, a 6 sets bonusRound to 2. Result 12 keeps 11 lives but still moves to
		// level 8. Result 2 then costs a life, leaving 10.
		screen.level = 7;
		screen.endRound(6);
		assertEquals(2, field(screen, "bonusRound"));
		screen.endRound(12);
		assertEquals("a lost bonus gives nothing", 11, field(screen, "lives"));
		assertEquals(8, screen.level);
		screen.endRound(2);
		assertEquals(10, field(screen, "lives"));
	}

	@Test
	public void worldEndsPickUnlockControlsHintBuyOrWin() {
		LevelScreen screen = level(0);
		screen.level = 1;
		// Ending level 1 in state 6 sets worlds 0 and 1 to 2 and unlocks the other modes; state 8
		// then gives message type 1.
		screen.state = 6;
		screen.saveGame(false);
		assertEquals(2, GameSettings.worldUnlocked[1]);
		assertEquals(2, GameSettings.worldUnlocked[0]);
		assertTrue("the first two worlds unlock the other modes", GameSettings.ayceUnlocked);
		screen.state = 8;
		assertEquals(1, screen.getMessageType());

		screen = level(0);
		screen.state = 8;
		screen.level = 3;
		GameSettings.worldTopScore[1] = 5;
		// Level 3 in state 8 is over and not won, and leaves the top score of 5 unchanged. It
		// gives message type 2, or 0 once visitedControls is 0x1F.
		screen.saveGame(false);
		assertTrue(screen.isOver());
		assertFalse(screen.isWon());
		assertEquals("try another control mode", 2, screen.getMessageType());
		GameSettings.visitedControls = 0x1F;
		assertEquals("the buy screen", 0, screen.getMessageType());
		assertEquals(5, GameSettings.worldTopScore[1]);

		screen = level(0);
		screen.state = 8;
		screen.level = 6;
		// The top score of 5 set above is still there, so level 6 replaces it and gives message
		// type 3.
		screen.saveGame(false);
		assertEquals(6, GameSettings.worldTopScore[1]);
		assertEquals("new top score", 3, screen.getMessageType());
		screen.state = 9;
		assertTrue("won", screen.isWon());
		screen.state = 5;
		assertFalse("no end while playing", screen.isOver());
	}

	@Test
	public void allYouCanEatWinsAtThirtyApplesAndKeepsItsTopScore() {
		GameSettings.ayceDifficulty = 1;
		GameSettings.ayceTopScore[1] = 20;
		LevelScreen screen = level(1);
		// At ayce difficulty 1 with top score 20, a score of 12 neither wins nor records (message
		// 0). A score of 30 is stored, wins and gives message 3, yet leaves ayceUnlocked false.
		screen.state = 8;
		screen.score = 12;
		screen.saveGame(false);
		assertFalse(screen.isWon());
		assertEquals(0, screen.getMessageType());
		screen.score = 30;
		screen.saveGame(false);
		assertEquals(30, GameSettings.ayceTopScore[1]);
		assertTrue(screen.isWon());
		assertEquals(3, screen.getMessageType());
		assertFalse(GameSettings.ayceUnlocked);
	}
}
