/*
 * Robolectric tests of the end screens. They cover the win text by mode, the lose screen's score
 * line and message and where its buttons lead, and the buy screen's store link. Each result screen
 * is opened with an intent from result that carries a score and a message type.
 */
package com.galvevel.unclewormlite;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EndTest {
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the intent the end screens read. For example, result(LoseActivity.class, 1, 2)
	 * carries score 1 and message type 2.
	 */
	static Intent result(Class<?> screen, int score, int messageType) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(MenuActivity.scoreExtra, score).putExtra(LoseActivity.messageTypeExtra, messageType);
	}

	@Test
	public void winScreenCongratulatesByMode() {
		GameSettings.mode = 0;
		// In mode 0 the win text names all 20 worlds whatever the score, here 24.
		WinActivity win = open(WinActivity.class, result(WinActivity.class, 24, 0)).get();
		assertEquals("CONGRATULATIONS!\nYOU PASSED ALL 20 WORLDS!", text(win, R.id.text));
		GameSettings.mode = 1;
		// Mode 1 words the win by apples: a score of 31 reads as over 30, and exactly 30 as 30
		// apples.
		assertEquals("CONGRATULATIONS!\nYOU ATE OVER 30 APPLES!",
				text(open(WinActivity.class, result(WinActivity.class, 31, 0)).get(), R.id.text));
		assertEquals("CONGRATULATIONS!\nYOU ATE 30 APPLES!",
				text(open(WinActivity.class, result(WinActivity.class, 30, 0)).get(), R.id.text));
		// The first win screen is still open after the other two were opened, so its continue
		// button can be pressed here.
		win.findViewById(R.id.cont).performClick();
		assertTrue(win.isFinishing());
	}

	@Test
	public void loseScreenShowsScoreAndMessageAndPlaysAgain() {
		GameSettings.mode = 0;
		LoseActivity lose = open(LoseActivity.class, result(LoseActivity.class, 1, 2)).get();
		assertEquals("SCORE: 1 WORLD", text(lose, R.id.score));
		assertEquals("CONSIDER TRYING A DIFFERENT CONTROL MODE", text(lose, R.id.message));
		lose.findViewById(R.id.playagain).performClick();
		// Play again in mode 0 goes through the controls screen with both playOnOk and newGame
		// set, so OK there starts a new game.
		Intent controls = next(lose);
		assertEquals(ControlsActivity.class.getName(), controls.getComponent().getClassName());
		assertTrue(controls.getBooleanExtra(ControlsActivity.playOnOkExtra, false));
		assertTrue(controls.getBooleanExtra(ControlsActivity.newGameExtra, false));

		GameSettings.mode = 1;
		GameSettings.controls = 1;
		// In mode 1, play again opens AyceSelectActivity directly.
		lose = open(LoseActivity.class, result(LoseActivity.class, 5, 3)).get();
		assertEquals("SCORE: 5 APPLES", text(lose, R.id.score));
		assertEquals("NEW TOP SCORE!\nEAT 30 APPLES AND UNCLE WORM WINS A TOP HAT!", text(lose, R.id.message));
		lose.findViewById(R.id.playagain).performClick();
		assertEquals(AyceSelectActivity.class.getName(), next(lose).getComponent().getClassName());
		// Message type 1 gives the unlock message.
		assertEquals("ALL-YOU-CAN-EAT AND RETRO MODES UNLOCKED!",
				text(open(LoseActivity.class, result(LoseActivity.class, 2, 1)).get(), R.id.message));
		lose.findViewById(R.id.menu).performClick();
		assertTrue(lose.isFinishing());
	}

	@Test
	public void buyScreenOffersTheFullVersion() {
		BuyActivity buy = open(BuyActivity.class, null).get();
		assertEquals("YOU ARE PLAYING THE FREE VERSION", text(buy, R.id.message));
		buy.findViewById(R.id.buy).performClick();
		Intent market = next(buy);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Buy points the store at a package id different from this app's own.
		assertEquals("market://details?id=com.galvevel.uncleworm", market.getDataString());
		buy.findViewById(R.id.cont).performClick();
		assertTrue(buy.isFinishing());
	}
}
