/*
 * Drives the title screen under Robolectric after reloading settings, and follows what each button
 * or lifecycle step starts or shows. Replaying pause through resume on the controller stands for
 * coming back to the title, after which lock state and the rate threshold take effect. Dialogs are
 * found as the latest one raised and answered with a button. The next started intent is then
 * checked for its target class or its data.
 */
package com.galvevel.unclewormlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.galvevel.unclewormlite.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	/**
	 * Static settings would otherwise keep what an earlier test set.
	 */
	@Before
	public void freshInstall() throws Exception {
		loadSettings();
	}

	@Test
	public void titleScreenShowsItsModeButtons() {
		TitleActivity title = open(TitleActivity.class, null).get();
		for (int id : new int[] { R.id.world, R.id.ayce, R.id.retro }) {
			ImageButton button = (ImageButton) title.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertNotNull(button.getDrawable());
		}
	}

	@Test
	public void lockedModesRefuseUntilTheFirstWorldsArePassed() {
		ActivityController<TitleActivity> controller = open(TitleActivity.class, null);
		TitleActivity title = controller.get();
		// With empty preferences, both locks show.
		assertEquals(View.VISIBLE, title.findViewById(R.id.lock_ayce).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.lock_retro).getVisibility());
		for (int id : new int[] { R.id.ayce, R.id.retro }) {
			title.findViewById(id).performClick();
			AlertDialog dialog = dialog();
			// Each refusal is dismissed and starts nothing.
			assertEquals("Complete the first 2 worlds to unlock this mode.", message(dialog));
			press(dialog, DialogInterface.BUTTON_NEUTRAL);
			assertNull(next(title));
		}
		// The world mode is open from the first run.
		title.findViewById(R.id.world).performClick();
		assertEquals(WorldModeActivity.class.getName(), next(title).getComponent().getClassName());

		// Only ayceUnlocked is set, yet both locked modes start after the return.
		GameSettings.ayceUnlocked = true;
		controller.pause().stop().restart().start().resume();
		assertEquals(View.INVISIBLE, title.findViewById(R.id.lock_ayce).getVisibility());
		title.findViewById(R.id.ayce).performClick();
		assertEquals(AyceModeActivity.class.getName(), next(title).getComponent().getClassName());
		title.findViewById(R.id.retro).performClick();
		assertEquals(RetroActivity.class.getName(), next(title).getComponent().getClassName());
	}

	@Test
	public void optionsMenuShowsAbout() {
		TitleActivity title = open(TitleActivity.class, null).get();
		// Menu item id 1 opens the About dialog.
		shadowOf(title).clickMenuItem(1);
		assertEquals("About Uncle Worm Lite", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void whatsNewShowsOnceAfterAnUpgrade() throws Exception {
		// A stored version of 2 marks an upgrade from an older install.
		preferences().edit().putBoolean("sound", true).putInt("version", 2).commit();
		loadSettings();
		open(TitleActivity.class, null);
		assertEquals("What's New", shadowOf(dialog()).getTitle().toString());
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		// The second open raises no new dialog, so the latest one is still the dismissed What's
		// New.
		open(TitleActivity.class, null);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void leavingTheTitleForGoodOpensTheBuyScreen() {
		ActivityController<TitleActivity> controller = open(TitleActivity.class, null);
		// The next started screen is checked only after both finish and pause.
		controller.get().finish();
		controller.pause();
		assertEquals(BuyActivity.class.getName(), next(controller.get()).getComponent().getClassName());
	}

	@Test
	public void soundButtonFlipsMusicAndKeepsTheSetting() {
		TitleActivity title = open(TitleActivity.class, null).get();
		// The toggle overlay shows while sound is off: it is hidden at first with sound on, and
		// shown after the tap, which also writes false.
		assertEquals(View.INVISIBLE, title.findViewById(R.id.sound_toggle).getVisibility());
		title.findViewById(R.id.sound).performClick();
		assertEquals(View.VISIBLE, title.findViewById(R.id.sound_toggle).getVisibility());
		assertFalse(preferences().getBoolean("sound", true));
		// A second screen shows the same state, and its own tap writes true back.
		WorldModeActivity mode = open(WorldModeActivity.class, null).get();
		assertEquals(View.VISIBLE, mode.findViewById(R.id.sound_toggle).getVisibility());
		mode.findViewById(R.id.sound).performClick();
		assertEquals(View.INVISIBLE, mode.findViewById(R.id.sound_toggle).getVisibility());
		assertTrue(preferences().getBoolean("sound", false));
	}

	@Test
	public void ratePromptOnReturnOnceAThresholdIsReached() {
		ActivityController<TitleActivity> controller = open(TitleActivity.class, null);
		TitleActivity title = controller.get();
		// Slot 1 at 15 reaches the threshold here, as slot 3 does in SettingsTest. It is set after
		// the first open, so the prompt can only show on return.
		GameSettings.worldUnlocked[1] = 15;
		controller.pause().stop().restart().start().resume();
		AlertDialog rate = dialog();
		assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
		press(rate, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the store page for the app's package.
		assertEquals("market://details?id=com.galvevel.unclewormlite", next(title).getDataString());
		rate.dismiss();
		idle(0);
		// The flag is saved to preferences once the dialog is dismissed.
		assertTrue(preferences().getBoolean("ratePrompted", false));
		controller.pause().stop().restart().start().resume();
		// The same dialog is still the latest after a second return, so none was raised again.
		assertSame(rate, dialog());
	}
}
