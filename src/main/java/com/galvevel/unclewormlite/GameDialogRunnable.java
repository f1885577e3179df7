/*
 * Runnable that, when run, makes the GameActivity it holds show the managed dialog with id 7.
 */
package com.galvevel.unclewormlite;

final class GameDialogRunnable implements Runnable {
    final GameActivity activity;

    GameDialogRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showDialog(7);
    }
}
