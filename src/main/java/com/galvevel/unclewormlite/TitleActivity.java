/*
 * Title menu leading to world mode, the all-you-can-eat mode and the retro game, with the last two
 * behind a locked dialog until GameSettings.ayceUnlocked is set. It registers the title art in the
 * inherited resource maps, shows a what's-new dialog once when legacyUpgrade is set, and adds an
 * About item to the options menu. onCreateDialog builds dialogs by id: 1 is About, 2 is mode
 * locked, 9 is what's new. Finishing this screen opens the buy screen.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

public class TitleActivity extends MainActivity{

	/**
	 * System.gc is only a hint to the runtime, made after music and images are released.
	 */
	void startRetro() {
		// Release cached images before the retro game starts
		releaseMusic();
		clearImages();
		System.gc();
		startActivity(new Intent(this, RetroActivity.class));
	}

	void openActivity(Class activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageResources.put(R.id.image, R.drawable.menu_lock);
		imageResources.put(R.id.image, R.drawable.menu_title_image);
		// Each entry binds a button's view id to its drawable.
		buttonResources.put(R.id.world, R.drawable.button_world);
		buttonResources.put(R.id.ayce, R.drawable.button_ayce);
		buttonResources.put(R.id.retro, R.drawable.button_retro);

		findViewById(R.id.world).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openActivity(WorldModeActivity.class);
			}
		});

		findViewById(R.id.ayce).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The AYCE and retro buttons test the same flag, so one unlock opens both modes.
				if (GameSettings.ayceUnlocked)
					openActivity(AyceModeActivity.class);
				else 
					showDialog(2);
			}
		});

		findViewById(R.id.retro).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GameSettings.ayceUnlocked)
					startRetro();
				else 
					showDialog(2);
			}
		});

		// The flag is cleared before the dialog shows, so a later onCreate does not show it again
		// unless the flag is set anew.
		if (GameSettings.legacyUpgrade) {
			GameSettings.legacyUpgrade = false;
			showDialog(9);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are created once per id and then reused by showDialog, so each case
		// normally runs once per activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(TitleActivity.this);
		switch(id) {
		    case 1:
		    	builder.setTitle("About Uncle Worm Lite")
		    			.setIcon(R.drawable.icon_launcher)
		    			.setMessage("UNCLE WORM " + (char) 0x2122 + " LITE\nVersion 3.3\nCopyright " + (char) 0xA9 + " 2014\nAlex Morgan\n"
		    					+ "\nDESIGN & DEVELOPMENT\nAlex Morgan, Sam Morgan"
		    					+ "\n\nTYPEFACE\nInternational TypeFounders"
				    			+ "\n\nAUDIO\nDana Abbott, Eli Brooks, Finn Carter, Gale Dixon, Alex Morgan, "
				    			+ "soundfox, beatowl, Hale Evans, tonecraft, Ivy Foster, Jude Gray, Kai Hill, "
				    			+ "audiolark, Lane Irwin, Max Jordan, Noel King / AudioMicro.com\n")
				    	.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
		    					dialog.dismiss();
		    				}
		    			});
		    	dialog = builder.create();
		    	break;
		    case 2:
		    	String message = "Complete the first " + 2 + " worlds to unlock this mode.";
		    	builder.setTitle("Mode locked")
		    			.setIcon(R.drawable.icon_launcher)
		    			.setMessage(message)
		    			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
		    					dialog.dismiss();
		    				}
		    			});
		    	dialog = builder.create();
		    	break;
		    case 9:
		    	builder.setTitle("What's New")
    					.setIcon(R.drawable.icon_launcher)
		    			.setMessage("Uncle Worm Lite now contains all the worlds from the full version!\n"
		    					+ "\u2022 20 unique worlds\n"
		    					+ "\u2022 4 bonus worlds\n"
		    					+ "\u2022 4 \"All You Can Eat\" arenas")
	    				.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
		    					dialog.dismiss();
		    				}
		    			});
		    	dialog = builder.create();
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		public void onDismiss(DialogInterface dialog) {
		    			GameSettings.legacyUpgrade = false;
		    		}
		    	});
		    	
		    	break;
		    

		    default:
		        dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 matches the case in onOptionsItemSelected, which opens dialog 1.
		menu.add(Menu.NONE, 1, Menu.NONE, "About Uncle Worm Lite"); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case 1:
        		showDialog(1);
        		return true;
        	default:
        		// Returning false leaves unknown items to other handling.
        		return false;
        }
	}
	
	@Override
	protected void onPause() {
		// The buy screen opens only when the activity is really finishing, not on an ordinary
		// pause.
		if (isFinishing()) 
			startActivity(new Intent(this, BuyActivity.class));
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Lock icons show while the modes are locked and are refreshed on each start; INVISIBLE
		// keeps their place in the layout.
		findViewById(R.id.lock_ayce).setVisibility(GameSettings.ayceUnlocked ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.lock_retro).setVisibility(GameSettings.ayceUnlocked ? View.INVISIBLE : View.VISIBLE);
	}
}
