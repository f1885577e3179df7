/*
 * Builds TitleActivity through setup and runs the main looper's queued work. It then draws the
 * window's decor view, at its own size, into an ARGB_8888 bitmap and saves it as a PNG at full
 * quality. Finally it prints the absolute path of that PNG.
 */
package com.galvevel.unclewormlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start: launches the title screen and writes what it shows to target/title.png. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = title.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist there.
		File file = new File("target/title.png").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title screen: " + file);
	}
}
