/*
 * Hosts the level-based game. On create it marks the current control scheme visited and passes the
 * requested start level, default 0, to the LevelScreen thread. On pause it stops audio, and when
 * finishing it opens a follow-up screen chosen from the outcome; music restarts on resume.
 */
package com.galvevel.unclewormlite;

import android.content.Intent;
import android.os.Bundle;

public class ModernActivity extends GameActivity {
	
	@Override
	protected final int getLayoutId() {
		return R.layout.game_modern;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameSettings.markControlVisited(GameSettings.controls);

		((LevelScreen) gameThread).setStartLevel(getIntent().getIntExtra(levelExtra, 0));
	}

	@Override
	protected void onPause() {
		LevelScreen screen = (LevelScreen) gameThread;
		screen.pauseMusic();
		screen.stopSounds();
		super.onPause();
		// A won game leads to the win screen with the score, and an unfinished game simply closes.
		// A finished loss opens the buy screen when the message type is 0; any other type opens
		// the lose screen with the score and type.
		if (isFinishing()) {
			Intent activity;
			if (screen.isWon()) {
				activity = new Intent(this, WinActivity.class);
				activity.putExtra(WinActivity.scoreExtra, gameThread.getScore());
			}
			else if (!screen.isOver())
				return;
			else {
				int result = screen.getMessageType();
				if (result == 0) 
					activity = new Intent(this, BuyActivity.class);
				else {
					activity = new Intent(this, LoseActivity.class);
					activity.putExtra(LoseActivity.scoreExtra, gameThread.getScore());
					activity.putExtra(LoseActivity.messageTypeExtra, result);
				}
			}
			startActivity(activity);
		}		  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((LevelScreen) gameThread).playMusic();
	}
}
