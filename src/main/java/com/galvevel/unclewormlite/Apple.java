/*
 * Tracks one apple sprite that appears at a random free spot. It is drawn at one pixel per cell on
 * a grid canvas and scaled by cellSize on a display canvas. activate grants ten lives and requests
 * a spawn, and respawn places the apple while needsRespawn is set. eatIfHit wipes the apple when
 * the worm's sample point lands on a non-zero sprite pixel, spends a life and requests another
 * spawn while lives remain.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Apple 
{    
    /**
     * Drawing a sprite with this DST_OUT paint removes the pixels it covers from the destination,
     * which wipes an eaten apple off the grid canvas.
     */
    private final Paint  erasePaint;
    private final Bitmap[] appleBitmaps;
    /**
     * Sized 8 × 8 to fit the largest sprite (index 4), so respawn can read any candidate area into
     * it.
     */
    private final int[] scratchPixels;
    private final Rect dstRect;
    /**
     * Row-major ARGB pixels of each sprite with stride 4 + index; an entry of 0 counts as empty in
     * both the hit test and the overlap test.
     */
    private final int[][] applePixels;
    private final Rect srcRect;
    private final int cellSize;
    private int cellY;
    private boolean needsRespawn;
    private int cellX;
    private int lifetime;
    private int spriteHeight;
    private int spriteWidth;
    private int spriteIndex;
    private boolean active;

    public Apple(Context sourceContext, int cellDpi)
    {
        cellSize = cellDpi;

        srcRect = new Rect();
        dstRect = new Rect();
        erasePaint = new Paint();
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Resources resources = sourceContext.getResources();
        
        appleBitmaps = new Bitmap[5];
        applePixels = new int[5][];
        
        loadApple(resources, R.drawable.retro_apple01, 0);
        loadApple(resources, R.drawable.retro_apple02, 1);
        loadApple(resources, R.drawable.retro_apple03, 2);
        loadApple(resources, R.drawable.retro_apple04, 3);
        loadApple(resources, R.drawable.retro_apple05, 4);
        
        scratchPixels = new int[64];
    }

    private void loadApple(Resources resources, int resId, int index)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off the bitmap keeps its pixel size instead of being scaled for screen
        // density, so it matches the (4 + index) square read below.
        options.inScaled = false;
        
        appleBitmaps[index] = BitmapFactory.decodeResource(resources, resId, options);
        
        // Sprite i is square with side 4 + i, so index 2 gives 6 × 6, or 36 ints.
        applePixels[index] = new int[(4 + index) * (4 + index)];
        appleBitmaps[index].getPixels(applePixels[index], 0, 4 + index, 0,
                0, 4 + index, 4 + index);
        
    }

    /**
     * Returns 0 when the apple is inactive or the sample misses an opaque sprite pixel. On a hit
     * it returns the sprite width (4 to 8) and grows the worm by four times that, so a 6-wide
     * apple adds 24.
     */
    public final int eatIfHit(Worm2 worm,
                              Bitmap background,
                              Canvas gridCanvas,
                              Canvas bitmapCanvas)
    {
        if (!active) return 0;

        final int width = spriteWidth;
        final int height = spriteHeight;

        final int x0 = cellX;
        final int y0 = cellY;

        final int x1 = x0 + width;
        final int y1 = y0 + height;
        
        final int idx = spriteIndex;

        final int wX = worm.getSampleX();
        final int wY = worm.getSampleY();

        if (!(wX >= x0 && wX < x1))
            return 0;

        if (!(wY >= y0 && wY < y1))
            return 0;

        // Example: an apple at cell (10, 20) of width 6 and a sample at (12, 23) give offs = 3 * 6
        // + 2 = 20.
        int offs = (wY - y0) * width + (wX - x0);

        if (0 == applePixels[idx][offs])
            return 0;

        gridCanvas.drawBitmap(appleBitmaps[idx], x0, y0, erasePaint);

        srcRect.set(x0, y0, x1, y1);
        dstRect.set(x0 * cellSize,
                y0 * cellSize,
                x1 * cellSize,
                y1 * cellSize);

        // The REPLACE clip limits the solid fill to the apple's display rectangle. restore drops
        // the clip before the background area is copied, scaled, over the fill.
        bitmapCanvas.save();
        bitmapCanvas.clipRect(dstRect, Region.Op.REPLACE);
        bitmapCanvas.drawColor(0xFFCCE0CF);
        bitmapCanvas.restore();
        bitmapCanvas.drawBitmap(background,
                srcRect,
                dstRect,
                null);

        active = false;
        // After the tenth eat lifetime is 0, so needsRespawn stays false and isIdle turns true.
        lifetime--;
        worm.grow(spriteWidth * 4);

        if (lifetime > 0)
            needsRespawn = true;

        return spriteWidth;
    }

    public final void releaseBitmaps()
    {
        final int length = appleBitmaps.length;
        int index = 0;

        while (index < length)
        {
            if (appleBitmaps[index] != null)
                appleBitmaps[index].recycle();

            appleBitmaps[index] = null;
            index++;
        }

    }

    public final void draw(Canvas gridCanvas, Bitmap bitmap, Canvas bitmapCanvas)
    {
        int idx = spriteIndex;
        int x0 = cellX;
        int y0 = cellY;
        int width = spriteWidth;
        int height = spriteHeight;
        int scale = cellSize;

        gridCanvas.drawBitmap(appleBitmaps[idx], x0, y0, null);

        srcRect.set(x0, y0, x0 + width, y0 + height);
        dstRect.set(x0 * scale, y0 * scale, (x0 + width) * scale, (y0 + height) * scale);
        bitmapCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * Picks a random sprite and position inside spawnRect and accepts it when no sprite pixel
     * falls on a non-zero background pixel. With subsequentLife false, only a free spot ends the
     * loop. With it true, at most 8 tries are made; if all fail, nothing changes and needsRespawn
     * stays set for the next call.
     */
    public final void respawn(Canvas gridCanvas,
                              Bitmap background,
                              Rect spawnRect,
                              Canvas bitmapCanvas, boolean subsequentLife)
    {
        if (!needsRespawn) return;

        int idx = 0;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        int attempts = 8;
        boolean available = false;

        int[] pixels = scratchPixels;
        
        while (true)
        {
            idx = (int) (Math.random() * 5.0d);
            width = idx + 4;
            height = idx + 4;
            // x runs from spawnRect.left + 1 to spawnRect.left + spawnRect.width() - width. With
            // left 0, width 100 and a 6-wide sprite that is 1 to 94; y follows the same rule.
            x = (int) (Math.random() * (spawnRect.width() - width)) + spawnRect.left + 1;
            y = (int) (Math.random() * (spawnRect.height() - height)) + spawnRect.top + 1;

            int[] spritePixels = applePixels[idx];
            int pCount = spritePixels.length;

            int i = 0;
            available = true;

            // TEST
            background.getPixels(pixels, 0, width, x, y, width, height);

            while (i < pCount)
            {
                if (pixels[i] != 0 && spritePixels[i] != 0)
                {
                    available = false;
                    break;
                }

                i++;
            }

            if (subsequentLife)
                attempts--;

            if (available || attempts <= 0)
            {
                break;
            }
        }

        if (available)
        {
            spriteIndex = idx;
            cellX = x;
            cellY = y;
            spriteWidth = width;
            spriteHeight = height;

            active = true;
            needsRespawn = false;

            // UPDATE
            gridCanvas.drawBitmap(appleBitmaps[idx], x, y, null);

            srcRect.set(x, y, x + width, y + height);
            dstRect.set(x * cellSize, y * cellSize, (x + width) * cellSize, (y + height) * cellSize);
            bitmapCanvas.drawBitmap(background, srcRect, dstRect, null);
        }
    }

    public final void load(DataInputStream in) throws IOException
    {
        // The version byte is read and ignored; the fields must follow exactly the order save
        // writes them.
        in.readByte();
            active = in.readBoolean();
            spriteIndex = in.readInt();
            cellX = in.readInt();
            cellY = in.readInt();
            spriteWidth = in.readInt();
            spriteHeight = in.readInt();
            lifetime = in.readInt();
            needsRespawn = in.readBoolean();

    }

    public final void save(DataOutputStream out) throws IOException
    {
        byte version = 1;
        out.writeByte(version);
            out.writeBoolean(active);
            out.writeInt(spriteIndex);
            out.writeInt(cellX);
            out.writeInt(cellY);
            out.writeInt(spriteWidth);
            out.writeInt(spriteHeight);
            out.writeInt(lifetime);
            out.writeBoolean(needsRespawn);
        
    }
    
    public final void activate()
    {
        lifetime = 10;
        active = false;
        needsRespawn = true;
    }

    public final boolean isIdle()
    {
        return !active && !needsRespawn;
    }

}
