/*
 * Loads seven game sounds into one SoundPool and plays them by the ids returned from load. Only
 * the stream id of the last play is kept, so pauseSound and resumeSound act on that stream alone.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public final class SoundPlayer
{
    private final SoundPool soundPool;

    public final int eatSound;

    public final int newAppleSound;

    public final int lastAppleSound;

    public final int crashSound;

    public final int chickenSound;

    public final int exitSound;

    public final int ohhSound;

    private int currentStreamId;

    public SoundPlayer(Context context)
    {
        // With at most one stream, starting a new sound can stop the one already playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // Loading runs asynchronously, so playing a sound before it has finished loading yields no
        // stream.
        eatSound = soundPool.load(context, R.raw.eat, 1);
        newAppleSound = soundPool.load(context, R.raw.newapple, 1);
        lastAppleSound = soundPool.load(context, R.raw.lastapple, 1);
        crashSound = soundPool.load(context, R.raw.crash, 1);
        chickenSound = soundPool.load(context, R.raw.chicken, 1);
        exitSound = soundPool.load(context, R.raw.exit, 1);
        ohhSound = soundPool.load(context, R.raw.ohh, 1);
    }

    /**
     * After release the pool cannot be used, so no play, pause or resume may follow.
     */
    public final void release()
    {
        soundPool.release();
    }

    public final void playSound(int sound)
    {
        currentStreamId = soundPool.play(sound, 1f, 1f, 0, 0, 1f);
    }

    public final void pauseSound()
    {
        soundPool.pause(currentStreamId);
    }

    public final void resumeSound()
    {
        soundPool.resume(currentStreamId);
    }
}
