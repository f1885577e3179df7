/*
 * Supplies the per-difficulty data that a ModeActivity screen needs for two difficulties: the
 * image, save-file name, stored difficulty, label, top-score text and top-hat state. Most getters
 * index arrays with the inherited difficulty field, so that field must stay 0 or 1, matching
 * getDifficultyCount.
 */
package com.galvevel.unclewormlite;

public class AyceModeActivity extends ModeActivity {
	/**
	 * Indexed by difficulty, so its length must match getDifficultyCount.
	 */
	private static final String[] modeNames = new String[] {
		"NORMAL", "EXPERT"
	};

	@Override
	protected final int getImageResId() {
		return R.drawable.menu_ayce_image;
	}

	@Override
	protected final String getSaveFileName() {
		return ModernView.AYCE_STATE_NAMES[difficulty];
	}

	@Override
	protected final int getDifficultyCount() {
		return 2;
	}

	@Override
	protected final int loadDifficulty() {
		return GameSettings.ayceDifficulty;
	}

	@Override
	protected final void setDifficulty(int value) {
		GameSettings.ayceDifficulty = value;
	}

	@Override
	protected final String getDifficultyName() {
		return modeNames[difficulty];
	}

	@Override
	protected final CharSequence getTopScoreText() {
		StringBuilder scoreMessage = new StringBuilder();
		scoreMessage.append("TOP SCORE: ");
		scoreMessage.append(GameSettings.ayceTopScore[difficulty]);
		scoreMessage.append(" APPLE");
		// Only a score of exactly 1 stays singular. For example, 1 reads "TOP SCORE: 1 APPLE",
		// while 0 or 2 gets "APPLES".
		if (GameSettings.ayceTopScore[difficulty] != 1)
			scoreMessage.append("S");
		return scoreMessage;
	}

	@Override
	protected final boolean hasTopHat() {
		// The top hat shows once this difficulty's top score reaches 30 apples, the same goal the
		// lose screen announces.
		return (GameSettings.ayceTopScore[difficulty] >= 30);
	}

	@Override
	protected final int getMode() {
		return 1;
	}
}
