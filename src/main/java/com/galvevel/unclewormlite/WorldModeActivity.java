/*
 * Mode screen settings for world mode (mode 0). It provides four difficulty names, stores the
 * chosen difficulty in GameSettings, and picks the top score, the unlock check and the save file
 * for that difficulty, each indexed by the inherited difficulty field.
 */
package com.galvevel.unclewormlite;

public class WorldModeActivity extends ModeActivity {

	private static final String[] DIFFICULTY_NAMES = {
		"EASY", "NORMAL", "EXPERT", "DIABOLICAL"
	};

	@Override
	protected final int getImageResId() {
		return R.drawable.menu_world_image;
	}

	@Override
	protected final void setDifficulty(int value) {
		GameSettings.worldDifficulty = value;
	}

	@Override
	protected final boolean hasTopHat() {
		// The top hat shows when the unlocked count for this difficulty equals 20.
		return GameSettings.worldUnlocked[difficulty] == 20;
	}

	@Override
	protected final int getMode() {
		return 0;
	}

	@Override
	protected final CharSequence getTopScoreText() {
		StringBuilder buf = new StringBuilder();
		buf.append("TOP SCORE: ");
		buf.append(GameSettings.worldTopScore[difficulty]);
		buf.append(" WORLD");

		// Adds a plural S for every count except exactly 1, so 0 reads WORLDS.
		if (GameSettings.worldTopScore[difficulty] != 1) {
			buf.append("S");
		}

		return buf;
	}

	@Override
	protected final int loadDifficulty() {
		return GameSettings.worldDifficulty;
	}

	@Override
	protected final int getDifficultyCount() {
		// Matches the four DIFFICULTY_NAMES entries that getDifficultyName indexes.
		return 4;
	}

	@Override
	protected final String getDifficultyName() {
		return DIFFICULTY_NAMES[difficulty];
	}

	@Override
	protected final String getSaveFileName() {
		return ModernView.WORLD_STATE_NAMES[difficulty];
	}
}
