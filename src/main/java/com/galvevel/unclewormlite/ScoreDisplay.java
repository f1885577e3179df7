/*
 * Draws a score of up to three digits by cutting glyphs from a horizontal digit strip and
 * stretching each by scale. Glyphs are 4 × 6 pixels in the small strip and 6 × 8 in the large one.
 * drawScore feeds hundreds, tens and ones left to right through drawDigit, which returns how far
 * to move the pen.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ScoreDisplay
{
    private Bitmap smallDigits;
    private Bitmap largeDigits;
    private final Rect srcRect;
    private final Rect dstRect;
    private final int scale;

    /* LOAD */
    public ScoreDisplay(Context sourceContext, int scaleDpi)
    {
        scale = scaleDpi;

        Resources resources = sourceContext.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without density scaling the strips keep their pixel size, so digit d sits exactly at
        // columns d * width to (d + 1) * width.
        options.inScaled = false;

        smallDigits = BitmapFactory.decodeResource(resources, 
                R.drawable.retro_digits_small, options);

        largeDigits = BitmapFactory.decodeResource(resources, 
                R.drawable.retro_digits_large, options);

        srcRect = new Rect();
        dstRect = new Rect();
    }

    /**
     * Returns scale * width when the digit is drawn or filled is set, else 0. filled keeps blank
     * leading places, so the score keeps a fixed width.
     */
    private int drawDigit(Canvas canvas,
                          int index,
                          boolean visible,
                          boolean filled,
                          int x,
                          int y,
                          Bitmap bitmap,
                          int width,
                          int height)
    {
        if (visible)
        {
            srcRect.set(width * index, 0, width * (index + 1), height);
            dstRect.set(x, y, x + width * scale, y + height * scale);

            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        if (visible || filled)
            return scale * width;

        return 0;
    }

    public final void recycle()
    {
        if (smallDigits != null)
            smallDigits.recycle();

        smallDigits = null;

        if (largeDigits != null)
            largeDigits.recycle();

        largeDigits = null;
    }

    public final void drawScore(Canvas canvas,
                                boolean lowRes,
                                int s,
                                boolean filled,
                                int x,
                                int y)
    {
        // Negative scores draw nothing; a score of 1000 or more shows only its last three digits,
        // so 1234 shows 234.
        if (s < 0) return;

        Bitmap slot;
        int width;
        int height;

        if (lowRes)
        {
            slot = smallDigits;
            width = 4;
            height = 6;
            
        } else 
        {
            slot = largeDigits;
            width = 6;
            height = 8;
        }

        // Example s = 42, lowRes, scale 3: with filled, the blank hundreds place still advances
        // 12, so 4 lands at x + 12 and 2 at x + 24; without filled they land at x and x + 12.
        x += drawDigit(canvas, s / 100 % 10, 
                s >= 100, filled, x, y, slot, width, height);
        
        x += drawDigit(canvas, s / 10 % 10, 
                s >= 10, filled, x, y, slot, width, height);

        // The ones place is always drawn, so a score of 0 shows as 0.
        drawDigit(canvas, s % 10, true, filled, x, y, slot, width, height);
    }

}
