/*
 * Runs one session of a worm-and-apples game on top of GameLoop, in one of two modes fixed by
 * GameSettings.mode. The main mode has lives, numbered levels and bonus rounds between levels; the
 * second mode has rocks and scores one point per apple eaten. initLevel sizes the playfield and
 * creates the game objects, resetGame loads the scaled artwork and eight trail frame bitmaps, and
 * startRound places the worm and apples. Each tick, stepCountdown, stepPlay or stepCrash returns
 * the next state number, drawFrame composes the picture, and endRound applies the outcome to
 * lives, level and bonus round. readState and writeState persist a versioned record whose fields
 * must be read in the order they are written.
 */
package com.galvevel.unclewormlite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class LevelScreen extends GameLoop {

    /**
     * 0 in a normal level, otherwise the bonus round type (1 or 2) taken from bonusTypes; it
     * selects the worm start, apple counts, time limit, hint lines, artwork and music.
     */
    private int bonusRound;
    /**
     * Ticks since the last apple was eaten or the last timeout; stepPlay compares it with
     * timeLimit, and drawFrame scales it to the HUD bar width. It never counts up in bonus type 1.
     */
    private int elapsed;
    private int frameIndex;
    /**
     * 512 in normal levels, otherwise read from bonusTimeLimits; drawFrame divides by it, so it
     * must stay above zero.
     */
    private int timeLimit;
    private int growthPerApple;
    /**
     * Starts at 10 in main mode and 1 in the second mode; endRound removes one after a crash with
     * lives left and adds one after a won bonus round.
     */
    private int lives;
    /**
     * Bonus lives won in this game; saveGame adds it to the main-mode score.
     */
    private int bonusCount;
    private Canvas backCanvas;
    private Canvas mapCanvas;
    private Bitmap backBitmap;
    private Bitmap mapBitmap;
    private Bitmap exitBitmap;
    private Paint fadePaint;
    private MediaPlayer music;
    /**
     * Eight copies of the background that the worm trail is drawn into, one slot per tick;
     * drawFrame shows frames[frameIndex], and frameCanvases holds the canvas for each slot.
     */
    private final Bitmap[] frames;
    private final Canvas[] frameCanvases;
    private String[] stateLines;
    /**
     * unlocked, fastStart and bonusAllowed are saved from format version 3 or 4 on; fastStart and
     * bonusAllowed change how getLevelIndex and getBonusIndex map the level.
     */
    private boolean unlocked;
    private boolean fastStart;
    private boolean bonusAllowed;
    private BloodSplatter splatter;
    private RockField rocks;
    private AppleField apples;
    private SoundPlayer sounds;
    private ArrowSprite arrow;
    private HudRenderer hud;
    private int startLevel;
    /**
     * Ticks left in the countdown state; afterPark sets it to 30 and stepCountdown counts it down.
     */
    private int countdown;
    /**
     * Blink phase from 0 to 31, advanced only while no apples remain and reset when an apple is
     * eaten.
     */
    private int frame;
    /**
     * Height of the HUD strip above the field, derived from the field width in initLevel.
     */
    private int margin;
    private float scale;
    private boolean scaled;
    private int top;
    final ModernView view;
    private boolean newRecord;
    private final Paint bigTextPaint;
    private final Paint smallTextPaint;
    /**
     * Read once at construction, so a change of GameSettings.mode only takes effect in a new
     * LevelScreen.
     */
    private final boolean mainMode;

    /**
     * Each index across bonusTypes, bonusGrowth and bonusTimeLimits describes one bonus round.
     * Type 1 entries have a limit of 1, but elapsed never counts up in type 1, so those rounds
     * never time out. Type 2 entries time out after 128 or 96 ticks.
     */
    private final int[] bonusTypes = {1, 2, 1, 2};
    private final int[] bonusGrowth = {16, 0, 12, 0};
    private final int[] bonusTimeLimits = {1, 128, 1, 96};
    /**
     * Indexed by state - 1 in drawFrame, so entry k is the banner for state k + 1: state 2 shows
     * "YOU CRASHED!", 7 "CHICKEN!", 8 "GAME OVER", 9 "YOU WIN!", 11 "BONUS LIFE!" and 12 "NO
     * BONUS!".
     */
    private final String[] endMessages = {
            "", "YOU CRASHED!", "PAUSED", "", "",
            "WELL DONE!", "CHICKEN!", "GAME OVER", "YOU WIN!",
            "", "BONUS LIFE!", "NO BONUS!", ""
    };
    /**
     * Used as stateLines in normal rounds; drawFrame prints all four entries around the centre in
     * state 1, so the blank first and last entries leave the text in the middle.
     */
    private final String[] hintsPrimary = {
            "", "EAT ALL THE APPLES BEFORE", "EXITING THE SCREEN", ""
    };
    private final String[] hintsSecondary = {
            "", "EAT AS MANY APPLES AS", "YOU CAN WITHOUT CRASHING", ""
    };
    /**
     * Shown before a bonus round of type 1; warningLines below is shown before type 2.
     */
    private final String[] introLines = {
            "UNCLE WORM IS SHRINKING",
            "AND NEEDS APPLES FAST!",
            "KEEP HIM HEALTHY TO",
            "EARN HIM AN EXTRA LIFE!"
    };
    private final String[] warningLines = {
            "DON\u2019T LET UNCLE WORM GO",
            "MORE THAN A FEW SECONDS",
            "WITHOUT AN APPLE TO",
            "EARN HIM AN EXTRA LIFE!"
    };

    /**
     * The bitmap arrays start empty and are filled only by resetGame. The life count depends on
     * the mode, as the bonus round starts cleared.
     */
    public LevelScreen(ModernView view, SurfaceHolder holder, GameActivity activity) {
        super(holder, activity);
        this.frames = new Bitmap[8];
        this.frameCanvases = new Canvas[8];
        this.bigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fadePaint = new Paint();
        this.view = view;
        this.mainMode = (GameSettings.mode == 0);
        this.lives = (this.mainMode ? 10 : 1);
        this.bonusRound = 0;
    }

    /**
     * In main mode with the bonus flag set, the values 1 and 3 are swapped before the lookup, so
     * the bonus index depends on how the save was migrated as well as on level. A result
     * below 0 is read by endRound as "no bonus round".
     */
    private int getBonusIndex() {
        int n = this.level;
        if (this.mainMode && this.bonusAllowed) {
            if (n == 1) {
                n = 3;
            } else if (n == 3) {
                n = 1;
            }
        }
        return ModernView.AYCE_ARENA_INDEX[n];
    }

    /**
     * Frees every bitmap and drops its canvas. resetGame calls it before allocating new ones, and
     * shutdown calls it last; afterwards drawFrame and stepPlay need resetGame to run again before
     * use.
     */
    private void recycleBitmaps() {
        if (this.backBitmap != null) {
            this.backBitmap.recycle();
        }
        this.backBitmap = null;
        this.backCanvas = null;
        if (this.mapBitmap != null) {
            this.mapBitmap.recycle();
        }
        this.mapBitmap = null;
        this.mapCanvas = null;
        if (this.exitBitmap != null) {
            this.exitBitmap.recycle();
        }
        this.exitBitmap = null;
        for (int i = 0; i < 8; ++i) {
            if (this.frames[i] != null) {
                this.frames[i].recycle();
            }
            this.frames[i] = null;
            this.frameCanvases[i] = null;
        }
        // Asks the VM to collect the freed bitmap memory before resetGame decodes the next set.
        System.gc();
    }

    /**
     * Stops and releases any current player before creating a new one, so at most one looping
     * track plays. The track is chosen by mode, bonus round and getLevelIndex.
     */
    private void restartMusic() {
        if (this.music != null) {
            this.music.stop();
            this.music.release();
        }
        if (GameSettings.soundEnabled) {
            int li = getLevelIndex();
            this.music = MediaPlayer.create(this.activity, (this.mainMode ?
                    ((this.bonusRound == 0) ? ModernView.LEVEL_SOUND_RES[li] : R.raw.party) :
                    ModernView.AYCE_SOUND_RES[li]));
            // MediaPlayer.create returns null when the player cannot be created, so playback
            // starts only on success.
            if (this.music != null) {
                this.music.setLooping(true);
                this.music.start();
            }
        }
    }

    /**
     * Rebuilds the trail in all eight frame bitmaps after a restore by walking backwards from the
     * current slot with an age that rises from 0. For example, frameIndex 2 visits slots 2, 1, 0,
     * 7, 6, 5, 4, 3. The map canvas is passed only for age 0. The loop stops as soon as drawTrail
     * returns false.
     */
    private void renderFrames() {
        int n = this.frameIndex;
        Worm worm = (Worm) this.worm;
        for (int i = 0; i < 8 && worm.drawTrail(this.frameCanvases[n], n, i, (i == 0) ? this.mapCanvas : null); ++i) {
            if (--n < 0) {
                n = 7;
            }
        }
        // Apple shadows and rocks are redrawn afterwards because the new map and frame bitmaps
        // start without them.
        this.apples.drawShadows(this.mapCanvas);
        if (this.rocks != null) {
            this.rocks.drawAll(this.frameCanvases, this.backCanvas, this.mapCanvas);
        }
    }

    /**
     * In main mode with fastStart set, indices 1 and 2 are swapped. Background, map, music and
     * exit-sprite choices all go through this, so they must keep using it rather than reading
     * level directly.
     */
    private int getLevelIndex() {
        int n = this.level;
        if (this.mainMode && this.fastStart) {
            if (n == 1) {
                n = 2;
            } else if (n == 2) {
                n = 1;
            }
        }
        return n;
    }

    @Override
    protected final String getSaveFileName() {
        // Each difficulty of each mode has its own save file, so saving in one never overwrites
        // another.
        return this.mainMode ? ModernView.WORLD_STATE_NAMES[GameSettings.worldDifficulty] :
                ModernView.AYCE_STATE_NAMES[GameSettings.ayceDifficulty];
    }

    @Override
    protected final void endRound(int fromState) {
        // A bonus round always ends by clearing bonusRound and moving to the next level. Only
        // state 11 ("BONUS LIFE!") pays out a life and counts it in bonusCount.
        if (this.bonusRound != 0) {
            if (fromState == 11) {
                ++this.lives;
                ++this.bonusCount;
            }
            this.bonusRound = 0;
            ++this.level;
        } else {
            // State 2 is a crash with lives left: the life is lost and the level repeats. The
            // early returns skip restartMusic, so the current track keeps playing.
            if (fromState == 2) {
                --this.lives;
                return;
            }
            if (fromState != 6) {
                return;
            }
            // State 6 is a completed level. For example, if level 3 maps to a non-negative bonus
            // index, bonusRound becomes 1 or 2 and level stays 3 until that bonus round ends.
            int bonus = this.getBonusIndex();
            // A bonus round type comes from bonusTypes via the bonus index, and time limits and
            // growth are read from the same index in resetGame. All four tables must stay the same length.
            this.bonusRound = ((bonus >= 0) ? this.bonusTypes[bonus] : 0);
            if (this.bonusRound == 0) {
                ++this.level;
            }
        }
        // Music is restarted because the track depends on the level and the bonus round, which
        // have just changed.
        this.restartMusic();
    }

    @Override
    protected final void drawFrame(Canvas canvas, boolean fullRedraw) {
        int width = this.fieldWidth;
        int height = this.fieldHeight;
        int state = this.state;
        boolean tutorial = false;
        if (state == 4 && this.arrow != null) {
            tutorial = true;
        }
        boolean empty = this.apples.isEmpty();
        Worm worm = (Worm) this.worm;
        // Scaling about the offset point and then translating puts field point (x, y) at (offsetX
        // + scale * x, offsetY + scale * y), so the field is drawn in its own unscaled
        // coordinates.
        if (this.scaled) {
            canvas.scale(this.scale, this.scale, this.offsetX, this.offsetY);
        }
        canvas.translate(this.offsetX, this.offsetY);
        // Layers go from back to front: trail frame, splatter at the worm head, apples, exit
        // sprite, tutorial arrow, overlay text, then the HUD.
        canvas.drawBitmap(this.frames[this.frameIndex], 0.0f, 0.0f, null);
        this.splatter.draw(canvas, this.mapBitmap, (int) worm.getHeadX(), (int) worm.getHeadY());
        this.apples.drawApples(canvas);
        if (empty && this.exitBitmap != null) {
            // frame cycles from 0 to 31. For frames 0 to 15, blink runs from 1 to 16; for frames 16
            // to 31 it runs from 16 back down to 1. The alpha (blink*16-1) therefore pulses between
            // 15 and 255, so the exit sprite blinks.
            int blink = this.frame;
            if (blink < 16) {
                ++blink;
            } else {
                blink = 32 - blink;
            }
            this.fadePaint.setAlpha((blink << 4) - 1);
            // The subtraction binds tighter than the shift, so the sprite is centred horizontally
            // and rests on the bottom edge of the field.
            canvas.drawBitmap(this.exitBitmap, width - this.exitBitmap.getWidth() >> 1,
                    height - this.exitBitmap.getHeight(), this.fadePaint);
        }
        if (tutorial) {
            canvas.save();
            canvas.translate(width >> 1, height >> 1);
            this.arrow.drawArrow(canvas);
            canvas.restore();
        }
        if (fullRedraw) {
            // The overlay colour darkens the playfield under the state text; the text itself is
            // skipped while suspended.
            canvas.drawColor(-1073741824);
            if (!this.suspended) {
                int lineHeight = (int) this.smallTextPaint.getTextSize();
                if (state == 1) {
                    // The four hint lines sit at -1, 0, +1 and +2 line heights from the vertical
                    // centre.
                    canvas.drawText(this.stateLines[0], width >> 1, (height >> 1) - lineHeight, this.smallTextPaint);
                    canvas.drawText(this.stateLines[1], width >> 1, height >> 1, this.smallTextPaint);
                    canvas.drawText(this.stateLines[2], width >> 1, (height >> 1) + lineHeight, this.smallTextPaint);
                    canvas.drawText(this.stateLines[3], width >> 1, (lineHeight << 1) + (height >> 1), this.smallTextPaint);
                } else if (state <= this.endMessages.length) {
                    // States beyond the table length get no banner; other states use the big font,
                    // placed half a line below the centre.
                    canvas.drawText(this.endMessages[state - 1], width >> 1, (lineHeight >> 1) + (height >> 1), this.bigTextPaint);
                }
            }
        }
        // Moving up by margin makes the HUD strip above the field share the same scale and offset.
        canvas.translate(0.0f, -this.margin);
        if (tutorial) {
            this.hud.drawTutorial(canvas);
        } else if (empty && !worm.hasHitEdge() && (state == 4 || state == 5) && (this.bonusRound != 0 || this.getLevelIndex() >= 2)) {
            // The flag changes every 16 ticks of the 32-tick blink cycle.
            this.hud.drawExit(canvas, this.frame >= 16);
        } else {
            // The bar grows with elapsed time; for example, elapsed 128 of a 512 limit on a
            // 480-wide field gives 120.
            this.hud.drawScrolling(canvas, this.elapsed * width / this.timeLimit);
        }
    }

    @Override
    protected final void resetGame(boolean restored) {
        this.recycleBitmaps();
        int li = this.getLevelIndex();
        // Artwork follows the same choice as restartMusic: the level art in normal main-mode
        // levels, party art in bonus rounds, and second-mode art otherwise.
        this.backBitmap = BitmapFactory.decodeResource(this.activity.getResources(), (
                this.mainMode ? ((this.bonusRound == 0) ? ModernView.LEVEL_RES[li] :
                        R.drawable.level_party) : ModernView.AYCE_LEVEL_RES[li]));
        this.backBitmap = Bitmap.createScaledBitmap(this.backBitmap, this.fieldWidth, this.fieldHeight, true);
        // A mutable copy is needed because backCanvas draws onto this bitmap; the map bitmap below
        // gets the same treatment.
        if (!this.backBitmap.isMutable()) {
            this.backBitmap = this.backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.backCanvas = new Canvas(this.backBitmap);
        this.mapBitmap = BitmapFactory.decodeResource(this.activity.getResources(), (
                this.mainMode ? ((this.bonusRound == 0) ? ModernView.MAP_RES[li] :
                        R.drawable.map_party) : ModernView.AYCE_MAP_RES[li]));
        this.mapBitmap = Bitmap.createScaledBitmap(this.mapBitmap, this.fieldWidth, this.fieldHeight, true);
        if (!this.mapBitmap.isMutable()) {
            this.mapBitmap = this.mapBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.mapCanvas = new Canvas(this.mapBitmap);
        // Only normal main-mode levels with index 0 or 1 get the exit sprite, sized to half the
        // field width and a tenth of its height.
        if (this.mainMode && this.bonusRound == 0 && li < 2) {
            this.exitBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.sprite_exit);
            this.exitBitmap = Bitmap.createScaledBitmap(this.exitBitmap, this.fieldWidth / 2, this.fieldHeight / 10, true);
        }
        for (int i = 0; i < 8; ++i) {
            // Each slot starts as a fresh copy of the finished background, so the trail is drawn
            // over clean artwork.
            this.frames[i] = this.backBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.frameCanvases[i] = new Canvas(this.frames[i]);
        }
        Worm worm = (Worm) this.worm;
        // If true, the existing trail is redrawn into the new bitmaps, which is used after a
        // restore. Otherwise the worm draws a fresh first step.
        if (restored) {
            this.renderFrames();
        } else {
            worm.step(this.frameCanvases[this.frameIndex], this.frameIndex, this.mapCanvas, this.mapBitmap, this.backBitmap);
        }
        this.apples.scatterApples(this.mapCanvas, this.mapBitmap, false);
        this.hud.redrawHud(this.level, this.bonusRound != 0, this.lives, this.apples.getAppleCount(), this.score);
        int bonus = this.getBonusIndex();
        // A nonzero bonusRound reads the bonus tables through getBonusIndex, so that index must be
        // valid whenever bonusRound is 1 or 2.
        switch (this.bonusRound) {
            case 0:
                this.timeLimit = 512;
                // Normal levels allow 512 ticks between apples and pass 80 to eatApples as growth
                // per apple.
                this.growthPerApple = 80;
                this.stateLines = (this.mainMode ? this.hintsPrimary : this.hintsSecondary);
                break;
            case 1:
                this.timeLimit = this.bonusTimeLimits[bonus];
                this.growthPerApple = this.bonusGrowth[bonus];
                this.stateLines = this.introLines;
                break;
            case 2:
                this.timeLimit = this.bonusTimeLimits[bonus];
                this.growthPerApple = this.bonusGrowth[bonus];
                this.stateLines = this.warningLines;
                break;
        }
    }

    @Override
    protected final boolean readState(DataInputStream dis) throws IOException {
        // Fields are read in writeState's order. Fields added by later format versions are read
        // only when the saved version has them, and the migration steps below then adjust older
        // saves.
        byte version = dis.readByte();
        this.screenWidth = dis.readInt();
        this.screenHeight = dis.readInt();
        // The level is rebuilt from the saved screen size before the counters are read, because
        // initLevel copies startLevel into level and creates new game objects that load()
        // then fills.
        this.initLevel();
        this.state = dis.readInt();
        this.frameIndex = dis.readInt();
        this.elapsed = dis.readInt();
        this.startLevel = dis.readInt();
        this.level = dis.readInt();
        this.lives = dis.readInt();
        this.score = dis.readInt();
        if (version >= 2) {
            this.bonusRound = dis.readInt();
            this.bonusCount = dis.readInt();
        }
        if (version >= 3) {
            this.unlocked = dis.readBoolean();
            this.fastStart = dis.readBoolean();
        }
        if (version >= 4) {
            this.bonusAllowed = dis.readBoolean();
        }
        ((Worm) this.worm).load(dis);
        this.apples.load(dis);
        if (this.rocks != null) {
            this.rocks.readState(dis);
        }
        // A save taken in the countdown (state 4) or in play (state 5) resumes in state 3.
        if (this.state == 4 || this.state == 5) {
            this.state = 3;
        }
        // Saves from older format versions are migrated to the current one
        if (version < 2 && this.mainMode) {
            // For example, a version 1 main-mode save at level 2 becomes level 3. The version 3
            // step then sets fastStart to false because the level is no longer 1 or 2, and the
            // version 4 step adds 6 lives.
            ++this.startLevel;
            ++this.level;
        }
        if (version < 3 && this.mainMode) {
            this.fastStart = (this.level == 1 || this.level == 2);
        }
        if (version < 4 && this.mainMode) {
            this.lives += 6;
        }
        // bonusAllowed is inferred only for version 2 and 3 saves, which hold bonusRound. Version 1
        // saves leave it at its default.
        if (version >= 2 && version < 4 && this.mainMode && (this.bonusRound != 0 || this.level > 1)) {
            this.bonusAllowed = true;
        }
        // Always reports success; read errors propagate as IOException.
        return true;
    }

    @Override
    protected final boolean writeState(DataOutputStream dos) throws IOException {
        // Format version 4. A new field needs a higher version here and a matching version check
        // in readState.
        dos.writeByte(4);
        dos.writeInt(this.screenWidth);
        dos.writeInt(this.screenHeight);
        dos.writeInt(this.state);
        dos.writeInt(this.frameIndex);
        dos.writeInt(this.elapsed);
        dos.writeInt(this.startLevel);
        dos.writeInt(this.level);
        dos.writeInt(this.lives);
        dos.writeInt(this.score);
        dos.writeInt(this.bonusRound);
        dos.writeInt(this.bonusCount);
        dos.writeBoolean(this.unlocked);
        dos.writeBoolean(this.fastStart);
        dos.writeBoolean(this.bonusAllowed);
        ((Worm) this.worm).save(dos);
        this.apples.save(dos);
        if (this.rocks != null) {
            this.rocks.writeState(dos);
        }
        return true;
    }

    @Override
    protected final void initLevel() {
        // Every call resets level to startLevel and creates new game objects, so setStartLevel
        // must come first, and readState relies on this reset.
        this.level = this.startLevel;
        this.frameInterval = 33;
        // The field width is capped at 480, and the height is kept at 1.375 times the width where
        // the screen allows it.
        int width = 480;
        if (this.screenWidth <= width) {
            width = this.screenWidth;
        }
        this.margin = width / 20 - 1;
        int height = this.screenHeight - this.margin;
        // Example: a 720x1280 screen gives width 480, margin 23 and available height 1257. Since
        // 660 ≤ 1257 the field is 480x660, and fullHeight is 683. Both are smaller than the
        // screen, so the field is scaled.
        if (width * 1.375 <= height) {
            this.fieldWidth = width;
            this.fieldHeight = (int) (width * 1.375);
        } else {
            this.fieldWidth = (int) (height / 1.375);
            this.fieldHeight = height;
        }
        int fullHeight = this.fieldHeight + this.margin;
        if (this.fieldWidth < this.screenWidth && fullHeight < this.screenHeight) {
            this.scaled = true;
            // Continuing the example: scale = min(1.5, 1.87) = 1.5, top = (1280 - 1024.5) / 2 =
            // 127.75, left = 0, and offsetY = 23 * 1.5 + 127.75, truncated to 162.
            this.scale = Math.min(this.screenWidth / (float) this.fieldWidth, this.screenHeight / (float) fullHeight);
            final float top = (this.screenHeight - fullHeight * this.scale) / 2.0f;
            final float left = (this.screenWidth - this.fieldWidth * this.scale) / 2.0f;
            final float fieldTop = this.margin * this.scale + top;
            this.top = (int) top;
            this.offsetX = (int) left;
            this.offsetY = (int) fieldTop;
            this.screenRect.set(this.offsetX, this.top, (int) (left + this.fieldWidth * this.scale), (int) (fullHeight * this.scale + top));
        } else {
            this.scaled = false;
            this.scale = 1.0f;
            // Example: a 320x480 screen gives a 320x440 field with margin 15. The width fills the
            // screen, so there is no scaling, with top 12, offsetX 0 and offsetY 27.
            this.top = height - this.fieldHeight >> 1;
            this.offsetX = this.screenWidth - this.fieldWidth >> 1;
            this.offsetY = this.top + this.margin;
            this.screenRect.set(this.offsetX, this.top, this.offsetX + this.fieldWidth, this.offsetY + this.fieldHeight);
        }
        Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "polkamn.ttf");
        this.bigTextPaint.setTypeface(typeface);
        this.bigTextPaint.setColor(Color.WHITE);
        this.bigTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text sizes and sprite scale follow the field width, with 480 as the reference width for
        // sprites.
        this.bigTextPaint.setTextSize(this.fieldWidth / 5);
        this.smallTextPaint.setTypeface(typeface);
        this.smallTextPaint.setColor(Color.WHITE);
        this.smallTextPaint.setTextAlign(Paint.Align.CENTER);
        this.smallTextPaint.setTextSize(this.fieldWidth / 10);
        final float spriteScale = this.fieldWidth / 480.0f;
        this.worm = new Worm(this.activity, this.fieldWidth, this.fieldHeight, this.scaled, this.scale);
        this.apples = new AppleField(this.activity, spriteScale);
        this.splatter = new BloodSplatter(this.activity, spriteScale, this.fieldWidth, this.fieldHeight);
        // Rocks exist only in the second mode, the arrow only when controls is 2, and sounds only
        // when sound is on; this is why other methods check them for null.
        if (!this.mainMode) {
            this.rocks = new RockField(this.activity, spriteScale);
        }
        this.hud = new HudRenderer(this.activity, this.fieldWidth, this.margin - 1);
        if (GameSettings.controls == 2) {
            this.arrow = new ArrowSprite(this.activity, spriteScale);
        }
        if (GameSettings.soundEnabled) {
            this.sounds = new SoundPlayer(this.activity);
        }
    }

    @Override
    public final boolean saveGame(boolean b) {
        int level = this.level;
        // A completed level (state 6), a win (state 9) or any bonus round, which only follows a
        // completed level, counts as reaching the next level.
        if (this.state == 6 || this.state == 9 || this.bonusRound != 0) {
            ++level;
        }
        if (this.mainMode) {
            // Every difficulty up to the current one is raised. For example, at worldDifficulty 1
            // and level 5, worldUnlocked[0] and worldUnlocked[1] both become at least 5.
            for (int i = 0; i <= GameSettings.worldDifficulty; ++i) {
                if (level > GameSettings.worldUnlocked[i]) {
                    GameSettings.worldUnlocked[i] = level;
                }
            }
            // Reaching level 2 unlocks the second mode once. unlocked marks that this session did
            // it, which getMessageType reports as 1.
            if (!GameSettings.ayceUnlocked && level >= 2) {
                GameSettings.ayceUnlocked = true;
                this.unlocked = true;
            }
        }
        // Top scores are only recorded when the game has ended, in state 8 or 9.
        if (this.state == 8 || this.state == 9) {
            int n;
            if (this.mainMode) {
                n = GameSettings.worldTopScore[GameSettings.worldDifficulty];
                // In main mode the score is the number of levels advanced plus bonus lives won. In
                // the second mode, score already counts the apples eaten.
                this.score = level - this.startLevel + this.bonusCount;
                if (this.score > n) {
                    GameSettings.worldTopScore[GameSettings.worldDifficulty] = this.score;
                }
            } else {
                n = GameSettings.ayceTopScore[GameSettings.ayceDifficulty];
                if (this.score > n) {
                    GameSettings.ayceTopScore[GameSettings.ayceDifficulty] = this.score;
                }
            }
            // n still holds the old top score, so newRecord is set whenever this game beat it,
            // even though the table already holds the new value.
            if (this.score > n) {
                this.newRecord = true;
            }
        }
        return super.saveGame(b);
    }

    @Override
    protected final void startRound() {
        Worm worm = (Worm) this.worm;
        // Bonus type 1 passes 13 to worm.start where other rounds pass 3. Normal rounds reset
        // apples from the level layout, and bonus rounds use 30 and 30.
        switch (this.bonusRound) {
            case 0:
                worm.start(this.fieldWidth, this.fieldHeight, 3);
                this.apples.reset(1, ModernView.WORLD_LAYOUTS[GameSettings.worldDifficulty][this.level]);
                break;
            case 1:
                worm.start(this.fieldWidth, this.fieldHeight, 13);
                this.apples.reset(30, 30);
                break;
            case 2:
                worm.start(this.fieldWidth, this.fieldHeight, 3);
                this.apples.reset(30, 30);
                break;
        }
        this.splatter.stop();
        // The trail restarts in slot 0 with a fresh timer.
        this.frameIndex = 0;
        this.elapsed = 0;
        // The first round of a session and every bonus round open on the hint screen (state 1);
        // later normal rounds go straight to the countdown (state 4).
        this.setState((this.state == 0 || this.bonusRound != 0) ? 1 : 4);
    }

    @Override
    protected final void onStart() {
        this.restartMusic();
    }

    public final void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    @Override
    protected final void beforePark() {
        // Sound effects are paused only when parking from state 3, the paused state.
        if (this.state == 3) {
            this.stopSounds();
        }
    }

    @Override
    protected final void afterPark() {
        // Each resume runs a 30-tick countdown with the blink phase reset. With tilt controls, the
        // arrow is aimed from the worm's current tilt and heading.
        this.countdown = 30;
        this.frame = 0;
        if (this.arrow != null) {
            this.arrow.setTarget(this.worm.getTiltAngle(), this.worm.getAngleRadians());
        }
    }

    @Override
    protected final int stepCountdown() {
        this.apples.animate();
        if (this.arrow != null) {
            // With the arrow shown, the countdown is held at 15 while updateAngle returns false,
            // so play cannot start until it returns true.
            if (!this.arrow.updateAngle(this.worm.getTiltAngle()) && this.countdown <= 15) {
                this.countdown = 15;
            } else {
                --this.countdown;
            }
        } else {
            --this.countdown;
        }
        int n = 4;
        // State 4 keeps counting down; reaching 0 switches to play (state 5) and resumes sound
        // effects.
        if (this.countdown == 0) {
            n = 5;
            if (this.sounds != null) {
                this.sounds.resumeSound();
            }
        }
        return n;
    }

    @Override
    protected final int stepCrash() {
        this.apples.animate();
        // State 13 repeats while the splatter plays. Once advance returns true, a bonus round
        // gives "NO BONUS!" (12), and a normal round gives a crash with a life to lose (2) or a
        // game over (8).
        if (this.splatter.advance()) {
            return (this.bonusRound == 0) ? ((this.lives > 1) ? 2 : 8) : 12;
        }
        return 13;
    }

    @Override
    protected final int stepPlay() {
        // A result of 0 keeps playing; any other value is the next state. 13 starts the crash, 12
        // is "NO BONUS!", and 6, 7, 9 and 11 end the round.
        int timeoutResult = 12;
        // The current slot advances by one each tick and wraps from 7 back to 0.
        if (++this.frameIndex == 8) {
            this.frameIndex = 0;
        }
        int slot = this.frameIndex;
        Worm worm = (Worm) this.worm;
        AppleField appleField = this.apples;
        RockField rockField = this.rocks;
        Canvas canvas = this.mapCanvas;
        Bitmap bitmap = this.mapBitmap;
        boolean empty = appleField.isEmpty();
        int result;
        // The flag is true only in bonus type 1 while apples remain; a true return ends the bonus
        // round as 12.
        if (worm.advance(this.bonusRound == 1 && !empty)) {
            if (this.sounds != null) {
                this.sounds.playSound(this.sounds.ohhSound);
            }
            result = 12;
        } else {
            result = 0;
        }
        appleField.animate();
        switch (worm.step(this.frameCanvases[slot], slot, canvas, bitmap, this.backBitmap)) {
            case 1: {
                // A crash is ignored when advance has already ended the round this tick.
                if (result != 12) {
                    if (this.sounds != null) {
                        this.sounds.playSound(this.sounds.crashSound);
                    }
                    result = 13;
                }
                break;
            }
            case 2: {
                if (this.sounds != null) {
                    if (empty) {
                        this.sounds.playSound(this.sounds.exitSound);
                        break;
                    }
                    if (this.bonusRound == 0) {
                        this.sounds.playSound(this.sounds.chickenSound);
                    }
                }
                break;
            }
            case 3: {
                // The worm leaving with every apple eaten wins: level 19 ends the game (9), a
                // normal level gives "WELL DONE!" (6), and a bonus round gives "BONUS LIFE!" (11).
                // Leaving early gives "CHICKEN!" (7) or "NO BONUS!" (12).
                if (empty) {
                    result = ((this.level == 19) ? 9 : ((this.bonusRound == 0) ? 6 : 11));
                    break;
                }
                if (this.bonusRound == 0) {
                    result = 7;
                    break;
                }
                if (this.sounds != null) {
                    this.sounds.playSound(this.sounds.ohhSound);
                }
                result = 12;
                break;
            }
        }
        // While no apples remain, only the exit blink phase runs and the timer stops.
        if (empty) {
            ++this.frame;
            if (this.frame >= 32) {
                this.frame = 0;
            }
        } else {
            if (this.bonusRound != 1) {
                ++this.elapsed;
            }
            if (appleField.eatApples(worm, canvas, this.growthPerApple)) {
                if (this.sounds != null) {
                    this.sounds.playSound((appleField.getAppleCount() == 0) ? this.sounds.lastAppleSound : this.sounds.eatSound);
                }
                this.elapsed = 0;
                this.frame = 0;
                // Only the second mode scores per apple; main-mode score is computed in saveGame.
                if (!this.mainMode) {
                    ++this.score;
                }
            } else if (this.elapsed > this.timeLimit) {
                if (this.sounds != null) {
                    if (this.bonusRound == 0) {
                        this.sounds.playSound(this.sounds.newAppleSound);
                    } else {
                        this.sounds.playSound(this.sounds.ohhSound);
                    }
                }
                // Running out of time in a bonus round ends it without a bonus
                if (this.mainMode) {
                    if (this.bonusRound == 0) {
                        appleField.addApples();
                        // Running out of time in a normal level only adds apples. timeoutResult holds
                        // 12 only on this path, so a bonus round timeout falls through to result 12.
                        timeoutResult = result;
                    }
                } else {
                    // In the second mode a timeout queues rocks and play continues.
                    rockField.queueRocks();
                    timeoutResult = result;
                }
                this.elapsed = 0;
                result = timeoutResult;
            }
        }
        appleField.scatterApples(canvas, bitmap, true);
        if (!this.mainMode) {
            rockField.spawnRocks(this.frameCanvases, this.backCanvas, canvas, bitmap, worm);
        }
        // The HUD is redrawn only after an apple or a timeout resets elapsed, or on every tick of
        // bonus type 1, where elapsed stays 0.
        if (this.elapsed == 0) {
            this.hud.redrawHud(this.level, this.bonusRound != 0, this.lives, appleField.getAppleCount(), this.score);
        }
        return result;
    }

    @Override
    protected final boolean canContinue() {
        return true;
    }

    @Override
    public final void shutdown() {
        // The objects released here are created by initLevel, so this expects initLevel to have
        // run; music, sounds, arrow and rocks may not exist and are checked.
        super.shutdown();
        if (this.music != null) {
            this.music.release();
        }
        if (this.sounds != null) {
            this.sounds.release();
        }
        if (this.arrow != null) {
            this.arrow.recycle();
        }
        this.hud.recycle();
        if (this.rocks != null) {
            this.rocks.recycle();
        }
        this.splatter.release();
        this.apples.recycle();
        this.recycleBitmaps();
    }

    /**
     * The main mode is won only by finishing the last level (state 9). The second mode counts as
     * won when the game ends with at least 30 apples.
     */
    public final boolean isWon() {
        boolean b = false;
        if (this.mainMode) {
            if (this.state == 9) {
                b = true;
            }
        } else if (this.state == 8 && this.score >= 30) {
            b = true;
        }
        return b;
    }

    public final boolean isOver() {
        return this.state == 9 || this.state == 8;
    }

    /**
     * Checks in priority order: 1 when this session unlocked the second mode, 2 for a main-mode
     * game not won while not all controls have been visited, 3 for a new top score, and 0
     * otherwise.
     */
    public final int getMessageType() {
        int n;
        if (this.mainMode) {
            if (this.unlocked) {
                n = 1;
            } else if (this.state == 9 || GameSettings.allControlsVisited()) {
                if (this.newRecord) {
                    n = 3;
                } else {
                    n = 0;
                }
            } else {
                n = 2;
            }
        } else if (this.newRecord) {
            n = 3;
        } else {
            n = 0;
        }
        return n;
    }

    /**
     * pauseMusic and playMusic pause and resume the current track without recreating it, unlike
     * restartMusic.
     */
    public final void pauseMusic() {
        if (this.music != null) {
            this.music.pause();
        }
    }

    public final void playMusic() {
        if (this.music != null) {
            this.music.start();
        }
    }

    public final void stopSounds() {
        if (this.sounds != null) {
            this.sounds.pauseSound();
        }
    }
}
