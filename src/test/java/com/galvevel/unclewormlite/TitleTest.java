package com.galvevel.unclewormlite;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Test
	public void titleScreenShowsItsModeButtons() {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		for (int id : new int[] { R.id.world, R.id.ayce, R.id.retro }) {
			View button = title.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertNotNull(((android.widget.ImageButton) button).getDrawable());
		}
	}
}
