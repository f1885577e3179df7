/*
 * Base for menu screens that share one looping music player and drop their images while hidden.
 * Subclasses put view ids in imageResources and buttonResources during onCreate; onStart loads
 * those drawables and onStop clears them. activeCount counts started menu screens, so music starts
 * with the first and pauses when the last stops. launchModern frees the music and images before
 * opening the game.
 */
package com.galvevel.unclewormlite;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

public abstract class MenuActivity extends UncleWormActivity {
	public static String scoreExtra = "com.galvevel.unclewormlite.Score";
	
	/**
	 * Static, so one player survives moving between menu activities; startMusic creates it on
	 * first use.
	 */
	private static MediaPlayer musicPlayer;
	/**
	 * Raised in onStart and lowered in onStop. When one menu opens another, the new onStart runs
	 * before the old onStop, so the count never reaches zero and the music carries on.
	 */
	protected static int activeCount = 0;
	/**
	 * Raw maps from Integer view id to Integer drawable id: imageResources holds ImageView ids and
	 * buttonResources holds ImageButton ids. A view of another type makes the casts below throw
	 * ClassCastException.
	 */
	protected HashMap imageResources = new HashMap();
	protected HashMap buttonResources = new HashMap();

	protected static void pauseMusic() {
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

	protected static void releaseMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	protected final void setTextSizeById(int id, float size) {
		styleText((TextView) findViewById(id), size);
	}

	protected final void styleText(TextView text, float size) {
		// The font asset is loaded again on every call.
		text.setTypeface(Typeface.createFromAsset(getAssets(), "polkamn.ttf"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	protected final void launchSelect(boolean newGame) {
		if (GameSettings.mode == 0) {
			// In mode 0, a new game goes to world select only when the current difficulty has a
			// positive unlock count; otherwise the game opens at level 0. For example,
			// worldUnlocked 0 with newGame gives launchModern(true, 0).
			if (!newGame || GameSettings.worldUnlocked[GameSettings.worldDifficulty] <= 0) {
				launchModern(newGame, 0);
			} else
				startActivity(new Intent(this, WorldSelectActivity.class));
		} else {
			// Any other mode picks from the thumbnail screen for a new game and resumes directly
			// otherwise.
			if (newGame)
				startActivity(new Intent(this, AyceSelectActivity.class));
			else
				launchModern(newGame, 0);
		}
	}

	protected final void launchModern(boolean newGame, int level) {
		// Deleting the save for the current mode and difficulty makes the game start fresh instead
		// of loading it.
		if (newGame)
			deleteFile(GameSettings.mode == 0 ? ModernView.WORLD_STATE_NAMES[GameSettings.worldDifficulty]
					: ModernView.AYCE_STATE_NAMES[GameSettings.ayceDifficulty]);
		
		// Music and menu drawables are released and a collection is requested before the game
		// activity starts.
		releaseMusic();
		clearImages();
		System.gc();
		
		Intent intent = new Intent(this, ModernActivity.class);
		intent.putExtra(ModernActivity.levelExtra, level);
		startActivity(intent);
	}

	/**
	 * Does nothing by default; BackgroundView calls it with each nonzero width, and subclasses
	 * size their text here.
	 */
	protected void onWidthChanged(int width) {
	}

	protected void restoreImages() {
		Iterator images = imageResources.keySet().iterator();
		while (images.hasNext()) {
			Integer id = (Integer) images.next();
			((ImageView) findViewById(id)).setImageResource(
					(Integer) imageResources.get(id));
		}

		Iterator buttons = buttonResources.keySet().iterator();
		while (buttons.hasNext()) {
			Integer id = (Integer) buttons.next();
			((ImageButton) findViewById(id)).setImageResource(
					(Integer) buttonResources.get(id));
		}
	}

	protected void clearImages() {
		Iterator images = imageResources.keySet().iterator();
		while (images.hasNext()) {
			Integer id = (Integer) images.next();
			((ImageView) findViewById(id)).setImageDrawable(null);
		}

		Iterator buttons = buttonResources.keySet().iterator();
		while (buttons.hasNext()) {
			Integer id = (Integer) buttons.next();
			((ImageButton) findViewById(id)).setImageDrawable(null);
		}
	}

	protected final void startMusic() {
		if (GameSettings.soundEnabled) {
			if (musicPlayer == null) {
				musicPlayer = MediaPlayer.create(getApplicationContext(),
						R.raw.uncleworm);
				// MediaPlayer.create returns null when no player can be made; music is then
				// skipped, and the next start tries again.
				if (musicPlayer == null) return;
				musicPlayer.setLooping(true);
			}
			musicPlayer.start();
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		imageResources.put(R.id.background, R.drawable.menu_background);
	}

	@Override
	protected void onDestroy() {
		// The player is released only when no menu screen is still started.
		if (activeCount == 0) releaseMusic();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		restoreImages();
		// Post-increment compares the old count, so only the change from 0 to 1 starts the music.
		if (activeCount++ == 0)
			startMusic();
	}

	@Override
	protected void onStop() {
		// Pre-decrement pauses when the count reaches zero; pausing keeps the player so a later
		// start resumes where it stopped.
		if (--activeCount == 0)
			pauseMusic();
		clearImages();
		super.onStop();
	}
}
