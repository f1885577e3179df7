/*
 * Runs a game on its own thread, drawing to a SurfaceHolder and switching between timed frames and
 * a parked wait. While the state is 4, 5 or 13, each pass calls the matching subclass step, draws,
 * and sleeps to keep frame starts frameInterval ms apart. Any other state, or a pending pause,
 * draws one full frame and blocks on pauseLock. Input and lifecycle calls from other threads
 * (press, requestPause, releaseRender, shutdown) share the parked flag under stateLock and either
 * wake the loop through pauseLock or wait for it on drawLock. Subclasses supply stepping, drawing,
 * round setup and the save format, which loadGame and saveGame wrap in private file streams.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * As a SensorEventListener it passes sensor readings straight to the worm as tilt.
 */
abstract class GameLoop
extends Thread
implements SensorEventListener {
    protected GameActivity activity;
    /**
     * drawLock is notified once the loop has drawn a full frame and parked, or has ended;
     * requestPause waits on it.
     */
    private final Object drawLock;
    protected int level;
    /**
     * Target milliseconds between frame starts; runFrame sleeps for whatever part of it the step
     * and the draw did not use.
     */
    protected int frameInterval;
    /**
     * Volatile so that getScore, called from another thread, reads the latest value.
     */
    protected volatile int score;
    /**
     * Written on the game thread and read by press on an input thread, hence volatile.
     */
    private volatile long lastPauseTime;
    /**
     * Whether the current touch gesture steers the worm; it is set on pointer down and checked on
     * move and up, so a tap that only released the parked loop does not steer.
     */
    private boolean touchActive;
    /**
     * Set when a frame finished after its deadline; the next runFrame then skips drawing.
     */
    private boolean behind;
    /**
     * Reused for each lockCanvas call and set to the whole screen before every lock.
     */
    protected Rect dirtyRect;
    /**
     * Subtracted from touch coordinates so that the worm gets positions relative to the play area.
     */
    protected int offsetX;
    protected int offsetY;
    /**
     * pauseLock is where the loop parks between input-driven steps; signalWorker and shutdown wake
     * it.
     */
    private final Object pauseLock;
    /**
     * parked is true while the loop is parked or about to park. It is guarded by stateLock
     * and read through isWaiting.
     */
    private boolean parked;
    /**
     * Set by press when it releases state 8 or 9; volatile because press runs on another thread.
     */
    private volatile boolean restartRequested;
    /**
     * Starts false, so resumeRunning must be called before run reaches its loop, or the thread
     * ends right after onStart.
     */
    private boolean running = false;
    protected int screenHeight;
    protected Rect screenRect;
    protected int screenWidth;
    protected TouchSteering worm;
    private final SurfaceHolder surfaceHolder;

    private final Object stateLock;
    /**
     * While true, signalWorker does nothing, so presses and releaseRender cannot wake the loop;
     * shutdown still wakes it directly.
     */
    protected volatile boolean suspended;
    /**
     * Written by the game thread and by callers such as press and requestPause, hence volatile;
     * run reads 3 in its place while parked is set.
     */
    protected volatile int state;
    /**
     * Passed to the worm with each pointer-down and move event.
     */
    protected int fieldWidth;
    protected int fieldHeight;

    public GameLoop(SurfaceHolder surfaceHolder, GameActivity activity) {
        this.surfaceHolder = surfaceHolder;
        this.activity = activity;
        this.screenRect = new Rect();
        this.dirtyRect = new Rect();
        this.stateLock = new Object();
        this.drawLock = new Object();
        this.pauseLock = new Object();
    }

    /**
     * Advances one timed frame and returns the start time for the next one. Example with
     * frameInterval 40 and frameStart 1000: if the step and the draw end at 1030, it sleeps 10 ms
     * and returns 1040; if they end at 1050, it sets behind and returns 1050, so the schedule
     * restarts from now and the next frame is not drawn.
     */
    private long runFrame(long frameStart, int currentState) {
        int nextState;
        Canvas canvas = null;
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        // State 5 falls to the default here and is stepped just below, so only one step method
        // runs per frame.
        switch (currentState) {
            case 4: {
                nextState = this.stepCountdown();
                break;
            }
            case 13: {
                nextState = this.stepCrash();
                break;
            }
            default: {
                nextState = 0;
            }
        }
        if (currentState == 5) {
            nextState = this.stepPlay();
        }
        // drawing is skipped when the previous frame ran late
        if (!this.behind) {
            this.dirtyRect.set(this.screenRect);
            try {
                canvas = surfaceHolder.lockCanvas(this.dirtyRect);
                this.drawFrame(canvas, false);
            } finally {
                // Posting in the finally block releases the surface lock even when drawFrame
                // throws.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
        // A step that returns 0 leaves the state unchanged; any new state takes effect only after
        // this frame has been drawn.
        if (nextState != 0) {
            this.state = nextState;
        }
        long nextFrame = frameStart + (long)this.frameInterval;
        long now = SystemClock.uptimeMillis();
        long delay = nextFrame - now;
        if (delay >= 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException interruptedException) {
            }
            this.behind = false;
            return nextFrame;
        }
        this.behind = true;
        return now;
    }

    /**
     * Returns true when readState finished without throwing; a missing save file or any read error
     * gives false.
     */
    private boolean loadGame() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new BufferedInputStream(this.activity.openFileInput(this.getSaveFileName())));
            this.readState(dataInputStream);
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            // The stream is closed whether or not the read succeeded, and a failing close is
            // ignored.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException iOException) {
                }
            }
        }
    }

    /**
     * Clears the screen to black, then restores a saved game or sets up a fresh level and round.
     * Returns false only when memory runs out, after putting the loop into state 10 and marking it
     * parked, so that requestPause does not block on it.
     */
    private boolean initialize() {
        Canvas canvas = this.surfaceHolder.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        this.surfaceHolder.unlockCanvasAndPost(canvas);
        try {
            // The size from setScreenSize is captured here and put back when loading fails, so a
            // failed load cannot leave a different size behind.
            int width = this.screenWidth;
            int height = this.screenHeight;
            if (this.loadGame()) {
                // true tells resetGame that the game came from the save file.
                this.resetGame(true);
                return true;
            }
            this.screenWidth = width;
            this.screenHeight = height;
            this.initLevel();
            this.startRound();
            this.resetGame(false);
            return true;
        } catch (OutOfMemoryError outOfMemoryError) {
            this.state = 10;
            synchronized (this.stateLock) {
                this.parked = true;
            }
            this.activity.showOutOfMemory();
            return false;
        }
    }

    /**
     * Reads parked under stateLock, the same lock every writer of parked uses.
     */
    private boolean isWaiting() {
        boolean waiting;
        synchronized (this.stateLock) {
            waiting = this.parked;
        }
        return waiting;
    }

    /**
     * Clears parked before notifying, so the woken loop's next isWaiting check returns the stored
     * state rather than 3.
     */
    private void signalWorker() {
        if (!this.suspended) {
            synchronized (this.stateLock) {
                this.parked = false;
            }
            synchronized (this.pauseLock) {
                this.pauseLock.notifyAll();
            }
        }
    }

    protected abstract String getSaveFileName();

    /**
     * run calls it with the state the loop parked in, just before startRound.
     */
    protected abstract void endRound(int fromState);

    public final void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * fullRedraw is true when drawFullFrame calls it while parking, and false when runFrame calls
     * it.
     */
    protected abstract void drawFrame(Canvas canvas, boolean fullRedraw);

    /**
     * restored is true only after a successful load in initialize.
     */
    protected abstract void resetGame(boolean restored);

    /**
     * Handles only the first key-down, not auto-repeats. Left and right are always consumed but
     * steer the worm only in controls mode 5; the centre key acts as a tap through press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean touchControls = this.worm != null && GameSettings.controls == 5;
        if (keyEvent.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (touchControls) {
                        this.worm.setDirectionLeft();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (touchControls) {
                        this.worm.setDirectionRight();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    this.press();
                    return true;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Down acts as a tap; moves steer the worm only in controls mode 5; any other action is left
     * unhandled.
     */
    public boolean onTrackballEvent(MotionEvent event) {
        boolean handled = true;
        boolean touchControls = this.worm != null && GameSettings.controls == 5;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.press();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchControls) {
                    this.worm.onTrackballMove(event);
                }
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }

    protected abstract boolean readState(DataInputStream in) throws IOException;

    protected abstract boolean writeState(DataOutputStream out) throws IOException;

    protected abstract void initLevel();

    protected final void setState(int newState) {
        this.state = newState;
    }

    /**
     * Handles pointer events for drag control modes 1, 3 and 4. Coordinates are shifted by the
     * play-area offset before they reach the worm.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        boolean dragControls = this.worm != null && (GameSettings.controls == 1 || GameSettings.controls == 3 || GameSettings.controls == 4);
        int currentState = this.state;
        // ACTION_MASK strips the pointer index so that secondary pointers reach the same cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: 
            case MotionEvent.ACTION_POINTER_DOWN: {
                // press returns true when it found the loop parked, so that tap does not start
                // steering unless the state was already 3 before the press. Example: parked in
                // state 3 gives true, parked in state 8 gives false, and a running loop gives
                // true.
                this.touchActive = !this.press() || currentState == 3;
                if (dragControls && this.touchActive) {
                    // offsetLocation changes the event itself, moving it into play-area
                    // coordinates before the worm sees it.
                    event.offsetLocation(-this.offsetX, -this.offsetY);
                    this.worm.onPointerDown(event, this.fieldWidth);
                    this.touchActive = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_POINTER_UP: {
                if (dragControls && this.touchActive) {
                    // Up events reach the worm without the offset shift.
                    this.worm.onTouchUp(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragControls && this.touchActive) {
                    event.offsetLocation(-this.offsetX, -this.offsetY);
                    this.worm.onPointerMove(event, this.fieldWidth);
                }
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Writes the game through writeState unless the state is 8, 9, 10 or 14. Returns false for
     * those states or on any exception; MODE_PRIVATE replaces an existing save file.
     */
    public boolean saveGame(boolean force) {
        if (this.state != 10 && this.state != 14 && this.state != 8 && this.state != 9) {
            DataOutputStream dataOutputStream = null;
            try {
                dataOutputStream = new DataOutputStream(new BufferedOutputStream(this.activity.openFileOutput(this.getSaveFileName(), Context.MODE_PRIVATE)));
                this.writeState(dataOutputStream);
            } catch (Exception exception) {
                return false;
            } finally {
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException iOException) {}
                }
            }
            return true;
        }
        return false;
    }

    protected abstract void startRound();

    /**
     * Drops the countdown or play states back to 3, then blocks until the loop has parked. If the
     * loop is already waiting, it returns at once.
     */
    public final void requestPause(boolean suspend) {
        boolean mustWait = true;
        if (this.state == 4 || this.state == 5) {
            this.state = 3;
        }
        // Set before the parked check, so from here on signalWorker leaves the loop parked when
        // suspend is true.
        this.suspended = suspend;
        try {
            // drawLock is held from the flag to the wait, so the loop's notify can't come between.
            synchronized (this.drawLock) {
                synchronized (this.stateLock) {
                    if (!this.parked) {
                        // With parked set, run treats the state as 3 on its next pass and parks
                        // after finishing any frame in progress.
                        this.parked = true;
                    } else {
                        mustWait = false;
                    }
                }
                // A thread that has not started or has ended draws nothing to wait for.
                if (!mustWait || !this.isAlive()) return;
                this.drawLock.wait();
                return;
            }
        } catch (InterruptedException interruptedException) {
            return;
        }
    }

    /**
     * Releases left or right steering in controls mode 5, and reports both keys as handled
     * whenever a worm exists, whatever the mode.
     */
    public final boolean onKeyUp(int keyCode) {
        boolean handled = false;
        if (this.worm != null) {
            boolean touchControls = GameSettings.controls == 5;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (touchControls) {
                        this.worm.clearLeft();
                    }
                    handled = true;
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (touchControls) {
                        this.worm.clearRight();
                    }
                    handled = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Called once on the game thread after a successful initialize, before the first frame.
     */
    protected abstract void onStart();

    /**
     * Called each time the loop parks, before the full-frame draw; afterPark runs after the
     * wake-up unless the loop goes straight back to parking.
     */
    protected abstract void beforePark();

    protected abstract void afterPark();

    /**
     * Each step returns the next state, or 0 to keep the current one.
     */
    protected abstract int stepCountdown();

    protected abstract int stepCrash();

    protected abstract int stepPlay();

    /**
     * Checked after a restart press: true finishes the activity, and false lets a new round start.
     */
    protected abstract boolean canContinue();

    public final int getScore() {
        return this.score;
    }

    /**
     * Stops the loop and wakes it from either wait on pauseLock, bypassing the suspended check in
     * signalWorker; the loop then ends at its next check of running and marks itself parked.
     */
    public void shutdown() {
        this.running = false;
        synchronized (this.pauseLock) {
            this.pauseLock.notifyAll();
        }
        if (this.worm == null) return;
        this.worm.recycle();
    }

    public final void resumeRunning() {
        this.running = true;
    }

    /**
     * Wakes the parked loop only once a positive screen width has been set. It does not change the
     * state, so the loop draws a fresh full frame and parks again unless the state has moved to 4,
     * 5 or 13.
     */
    public final void releaseRender() {
        if (this.screenWidth <= 0) return;
        this.signalWorker();
    }

    /**
     * Returns true if the loop was parked. The press releases the loop only after at least 500 ms
     * since it parked, which keeps one tap from skipping several screens. In states 8 and 9 the
     * press requests a restart instead of starting the countdown.
     */
    public final boolean press() {
        boolean held = true;
        if (!this.isWaiting()) {
            held = false;
        } else if (SystemClock.uptimeMillis() - this.lastPauseTime >= 500) {
            if (this.state != 8 && this.state != 9) {
                // State 13 is kept, so the release resumes stepCrash; any other parked state moves
                // to state 4, which run steps with stepCountdown.
                if (this.state != 13) {
                    this.state = 4;
                }
            } else {
                this.restartRequested = true;
            }
            this.signalWorker();
        }
        return held;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Passes the second and third sensor values to the worm as tilt; readings are ignored until a
     * worm exists.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (this.worm == null) return;
        this.worm.setTilt(sensorEvent.values[1], sensorEvent.values[2]);
    }

    /**
     * Draws one frame over the whole screen with fullRedraw set; run calls it each time it parks,
     * so the parked screen is complete.
     */
    protected final void drawFullFrame() {
        Canvas canvas = null;
        this.dirtyRect.set(this.screenRect);
        try {
            canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
            this.drawFrame(canvas, true);
            return;
        } finally {
            if (canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public final void run() {
        // Raised above the default priority so that frame timing stays steady.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // On failure, initialize has already set parked, since this return skips markParked.
        if (!this.initialize()) return;
        this.onStart();
        long frameStart = SystemClock.uptimeMillis();
        while (this.running) {
            // While parked is set, the loop treats the state as 3, so a requestPause is honoured
            // whatever state it left.
            int currentState = this.isWaiting() ? 3 : this.state;
            if (currentState != 4 && currentState != 5 && currentState != 13) {
                // States 8 and 9 are the restart states, in which a press sets restartRequested.
                boolean restarting = currentState == 8 || currentState == 9;
                // Cleared before parking so that only a press during this park counts as a
                // restart.
                this.restartRequested = false;
                // Cleared so that the first frame after the wait is drawn.
                this.behind = false;
                // This is the base time for the 500 ms guard in press.
                this.lastPauseTime = frameStart;
                this.beforePark();
                this.drawFullFrame();
                // Garbage collection is requested while the loop is idle rather than between timed
                // frames.
                System.gc();
                // markParked comes after the full frame is drawn, so a requestPause returns only
                // once the parked screen is on the surface.
                this.markParked();
                // block until a touch or key releases the loop
                synchronized (this.pauseLock) {
                    try {
                        this.pauseLock.wait();
                    } catch (InterruptedException interruptedException) {
                    }
                }
                // A restart request that the game can continue from finishes the activity and then
                // waits for the final wake-up from shutdown.
                if (this.restartRequested && this.canContinue()) {
                    // parked is set again because signalWorker cleared it, so requestPause and
                    // press see the loop as waiting while the activity closes.
                    synchronized (this.stateLock) {
                        this.parked = true;
                    }
                    synchronized (this.pauseLock) {
                        this.activity.finish();
                        try {
                            this.pauseLock.wait();
                        } catch (InterruptedException interruptedException) {
                        }
                    }
                    this.running = false;
                }
                // Any wake from state 8 or 9 deletes the save file, whether or not a restart was
                // pressed.
                if (restarting) {
                    this.activity.deleteFile(this.getSaveFileName());
                }
                // Goes back to the top: after a finish, running is false and the loop ends; a wake
                // without a restart press parks again in the same state.
                if (restarting && (this.canContinue() || !this.restartRequested)) {
                    continue;
                }
                // Starts a new round when a restart press fell through, or when a press moved a
                // parked state other than 1, 3 or 14 to state 4; from 1, 3 or 14 the current round
                // carries on. Example: parked at 3 and pressed, the state is 4 but no new round
                // starts; parked at 8 with a restart and canContinue false, a new round begins.
                if ((this.state == 4 || restarting) && currentState != 1 && currentState != 3 && currentState != 14) {
                    this.endRound(currentState);
                    this.startRound();
                    this.resetGame(false);
                }
                this.afterPark();
                // The clock restarts after the wait so that time spent parked is not taken as
                // lateness, which would skip drawing.
                frameStart = SystemClock.uptimeMillis();
                continue;
            }
            frameStart = this.runFrame(frameStart, currentState);
        }
        // The loop has ended: it counts as parked, and a pause caller waiting for it goes on.
        this.markParked();
    }

    /** Flags the loop as parked and wakes a requestPause that waits for it. */
    private void markParked() {
        synchronized (this.stateLock) {
            this.parked = true;
        }
        synchronized (this.drawLock) {
            this.drawLock.notifyAll();
        }
    }
}
