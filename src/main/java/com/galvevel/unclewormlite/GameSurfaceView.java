/*
 * Surface that passes its lifecycle and input to a GameLoop thread. The first surfaceChanged gives
 * the loop its size and starts it, and later changes release rendering. Destroying the surface or
 * losing window focus pauses the loop. thread is never assigned in this class, so it must be set
 * before any callback arrives.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	protected GameLoop thread;

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		getHolder().addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		thread.setScreenSize(width, height);
		// A Thread can start only once, so the NEW state tells the first surface apart from later
		// ones, which reuse the loop that is already running.
		if (thread.getState() == Thread.State.NEW) {
			thread.resumeRunning();
			thread.start();
		} else {
			thread.releaseRender();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.requestPause(false);
		// A 0 by 0 size is passed while no surface exists.
		thread.setScreenSize(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return thread.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A key release ends the steering its press began.
		return thread.onKeyUp(keyCode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = thread.onTouchEvent(event);
		try {
			// Holds the UI thread for about 16 ms after each touch event, which is roughly one 60
			// Hz frame, and so spaces out the touch events that follow.
			Thread.sleep(16);
		} catch (InterruptedException e) { }
		return result;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball events have their own handler on the game thread.
		return thread.onTrackballEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus)
			thread.requestPause(false);
	}

	public final GameLoop getThread() {
		return thread;
	}
}
