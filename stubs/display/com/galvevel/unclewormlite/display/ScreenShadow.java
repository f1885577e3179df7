/*
 * Stand-in for the device's display under Robolectric, whose own SurfaceView holder hands out no
 * Canvas: a shadow of SurfaceView whose holder draws into one screen Bitmap, and which raises
 * surfaceCreated and surfaceChanged with the view's size once it is attached and laid out, and
 * surfaceDestroyed when it is detached, as a device does.
 */
package com.galvevel.unclewormlite.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	@RealObject private SurfaceView view;
	private final ScreenHolder holder = new ScreenHolder();
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onLayout;

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		if (holder.screen != null) {
			for (SurfaceHolder.Callback callback : holder.callbacks) {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** A copy of what the surface shows now, or null before it was laid out. */
	public Bitmap getScreen() {
		holder.lock.lock();
		try {
			return holder.screen == null ? null : holder.screen.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			holder.lock.unlock();
		}
	}

	/** How many frames have been posted to the surface. */
	public int getFrames() {
		return holder.frames.get();
	}

	private void onLayout() {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0
				|| holder.screen != null && holder.screen.getWidth() == width && holder.screen.getHeight() == height) {
			return;
		}
		boolean created = holder.screen != null;
		holder.lock.lock();
		try {
			holder.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} finally {
			holder.lock.unlock();
		}
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			if (!created) {
				callback.surfaceCreated(holder);
			}
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	private static final class ScreenHolder implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		final ReentrantLock lock = new ReentrantLock();
		final AtomicInteger frames = new AtomicInteger();
		Bitmap screen;

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			// Always false, even inside surfaceCreated, where Android reports true.
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** Holds the screen until unlockCanvasAndPost; the canvas is clipped to the dirty rect. */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			lock.lock();
			if (screen == null) {
				lock.unlock();
				return null;
			}
			Canvas canvas = new Canvas(screen);
			if (dirty != null) {
				canvas.clipRect(dirty);
			}
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames.incrementAndGet();
			lock.unlock();
		}

		@Override
		public Rect getSurfaceFrame() {
			return screen == null ? new Rect() : new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}

		@Override
		public Surface getSurface() {
			// Null in this stub, while Android gives the view's Surface.
			return null;
		}
	}
}
