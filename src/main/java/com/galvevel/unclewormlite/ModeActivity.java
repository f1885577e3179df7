/*
 * Base menu screen for one game mode, where the player steps through difficulties with arrow
 * buttons, starts a new game or resumes a saved one, and sees the top score. Subclasses supply the
 * mode's data through the abstract hooks. onStart loads the difficulty and calls updateButtons,
 * which shows Resume only when the mode's save file can be opened. The chosen index goes back to
 * the subclass through setDifficulty before a game starts and on every pause, before settings are
 * saved. launchGame sends the player to the controls screen first while some control is still
 * unvisited; otherwise it hands off to launchSelect.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

public abstract class ModeActivity extends MainActivity {

	/**
	 * Divisor that turns the measured width into the text size of both switchers.
	 */
	static private float textScale = 12.5f;

	/**
	 * Index of the selected difficulty, kept between 0 and getDifficultyCount() - 1 by the arrow
	 * handlers; it is read in onStart and passed to the subclass only in launchGame and onPause.
	 */
	protected int difficulty;
	
	/**
	 * Set by the first launchGame call, so a new game detours through the controls screen at most
	 * once per activity instance, while a resume detours every time controls remain unvisited.
	 */
	boolean controlsShown;
	
	TextSwitcher difficultySwitcher;
	
	private TextSwitcher topScoreSwitcher;
	
	protected abstract void setDifficulty(int diff);
	
	protected abstract int getImageResId();
	
	protected abstract int getDifficultyCount();
	
	protected abstract int loadDifficulty();
	
	protected abstract String getDifficultyName();
	
	protected abstract String getSaveFileName();
	
	protected abstract CharSequence getTopScoreText();
	
	protected abstract boolean hasTopHat();
	
	protected abstract int getMode();
	
	/**
	 * Gives the switcher the two TextViews it alternates between on each setText; both fill the
	 * switcher and center black text, and their size is set later in onWidthChanged.
	 */
	private void initSwitcher(TextSwitcher sw) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		for (int t = 0; t < 2; t++) { 
			TextView tv = new TextView(this);  
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			sw.addView(tv, t, lp);
		}
	}
	
	/**
	 * Steps down one difficulty and does nothing at 0; the new name slides in from the left.
	 */
	void decreaseDifficulty() {
		if (difficulty > 0) {
			difficulty--;
			difficultySwitcher.setInAnimation(this, android.R.anim.slide_in_left);
			difficultySwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
			// Refreshes the text and arrows without moving focus, and its setText is the change
			// these animations apply to.
			updateButtons(false);
			// Only this change is animated
			difficultySwitcher.setInAnimation(null);
			difficultySwitcher.setOutAnimation(null);
		}
	}
	
	void launchGame(boolean resume) {
		// For example, with controls unvisited, the first new game goes to the controls screen, a
		// second new game in the same instance starts directly, and a resume always goes there.
		if (!GameSettings.allControlsVisited() && (resume || !controlsShown)) {
			// Show the controls screen first; it starts the game afterwards
			Intent controls = new Intent(this, ControlsActivity.class);
			// These extras tell the controls screen to start play itself on OK and whether that
			// play is a new game.
			controls.putExtra(ControlsActivity.playOnOkExtra, true);
			controls.putExtra(ControlsActivity.newGameExtra, !resume);
			startActivity(controls);
		}
		else {
			// The subclass gets the current index before level selection starts; launchSelect
			// receives true for a new game.
			setDifficulty(difficulty);
			launchSelect(!resume);
		}
		controlsShown = true;
	}
	
	/**
	 * Mirror of decreaseDifficulty, bounded above by getDifficultyCount() - 1, with the name
	 * sliding in from the right.
	 */
	void increaseDifficulty() {
		if (difficulty < getDifficultyCount() - 1) {
			difficulty++;
			difficultySwitcher.setInAnimation(this, R.anim.slide_in_right);
			difficultySwitcher.setOutAnimation(this, R.anim.slide_out_left);
			updateButtons(false);
			// Only this change is animated
			difficultySwitcher.setInAnimation(null);
			difficultySwitcher.setOutAnimation(null);
		}
	}
	
	/**
	 * Probes for a save by opening and closing the file. On success Resume is shown and focus
	 * chains New, Resume, Sound; on any exception Resume is hidden and New links straight to
	 * Sound. When focus is true, the first game button gets focus.
	 */
	final void updateButtons(boolean focus) {
		try {
			openFileInput(getSaveFileName()).close();
			findViewById(R.id.new_game).setNextFocusDownId(R.id.resume_game);
			findViewById(R.id.resume_game).setVisibility(View.VISIBLE);
			if (focus) 
				findViewById(R.id.resume_game).requestFocus();
			findViewById(R.id.sound).setNextFocusUpId(R.id.resume_game);
		}
		catch (Exception ex) {
			findViewById(R.id.new_game).setNextFocusDownId(R.id.sound);
			if (focus) 
				findViewById(R.id.new_game).requestFocus();
			findViewById(R.id.resume_game).setVisibility(View.GONE);
			findViewById(R.id.sound).setNextFocusUpId(R.id.new_game);
		}
		
		// INVISIBLE rather than GONE keeps the hat's space in the layout.
		findViewById(R.id.tophat).setVisibility(hasTopHat() ? View.VISIBLE : View.INVISIBLE);
		// The arrows turn off at the ends of the range, which matches the guards in the step
		// methods.
		findViewById(R.id.difficulty_dec).setEnabled(difficulty > 0);
		findViewById(R.id.difficulty_inc).setEnabled(difficulty < getDifficultyCount() - 1);
		
		((TextSwitcher) findViewById(R.id.difficulty)).setText("DIFFICULTY: " + getDifficultyName());
		((TextSwitcher) findViewById(R.id.top_score)).setText(getTopScoreText());
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.mode;
	}
	
	@Override
	protected final void onWidthChanged(int width) {
		// Text size follows the measured width; e.g. a width of 250 gives 250 / 12.5 = 20.
		for (int t = 0; t < difficultySwitcher.getChildCount(); t++)
			styleText((TextView) difficultySwitcher.getChildAt(t), width / textScale);
		for (int t = 0; t < topScoreSwitcher.getChildCount(); t++)
			styleText((TextView) topScoreSwitcher.getChildAt(t), width / textScale);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds view ids to drawables in the inherited maps; the main image comes from the
		// subclass.
		imageResources.put(R.id.image, getImageResId());
		imageResources.put(R.id.tophat, R.drawable.menu_tophat);
		buttonResources.put(R.id.back, R.drawable.button_back);
		buttonResources.put(R.id.new_game, R.drawable.button_new);
		buttonResources.put(R.id.resume_game, R.drawable.button_resume);
		buttonResources.put(R.id.difficulty_dec, R.drawable.button_arrow_left);
		buttonResources.put(R.id.difficulty_inc, R.drawable.button_arrow_right);
		
		// When a save exists, dialog 4 asks before replacing it; otherwise a new game starts at
		// once.
		findViewById(R.id.new_game).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					openFileInput(getSaveFileName()).close();
					showDialog(4);
				}
				catch (Exception ex) { 
					launchGame(false);
				}
			}
		});
		
		findViewById(R.id.resume_game).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchGame(true);
			}
		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.difficulty_dec).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decreaseDifficulty();
			}
		});

		findViewById(R.id.difficulty_inc).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				increaseDifficulty();
			}
		});

		// The switchers get their child views here, so they have views before onStart sets any
		// text.
		difficultySwitcher = (TextSwitcher) findViewById(R.id.difficulty);
		topScoreSwitcher = (TextSwitcher) findViewById(R.id.top_score);
		initSwitcher(difficultySwitcher);
		initSwitcher(topScoreSwitcher);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		    // Warns that a new game discards current progress; OK starts one, Cancel only closes
		    // the dialog.
		    case 4:
		    	AlertDialog.Builder newGameBuilder = new AlertDialog.Builder(this);
		    	newGameBuilder.setTitle("New game")
		    			.setIcon(R.drawable.icon_launcher)
		    			.setMessage("Starting a new game will cause your progress in the current game to be lost.")
		    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					launchGame(false);
		    				}
		    			})
		    			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
		    				}
		    			});
		    			dialog = newGameBuilder.create();
		    	break;
		    default:
		        dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPause() {
		// The subclass receives the selected difficulty before settings are saved.
		setDifficulty(difficulty);
		saveSettings();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read each time the screen becomes visible; the mode is recorded in GameSettings, and
		// updateButtons(true) puts focus on Resume or New.
		difficulty = loadDifficulty();
		GameSettings.mode = getMode();
		updateButtons(true);
	}
}
