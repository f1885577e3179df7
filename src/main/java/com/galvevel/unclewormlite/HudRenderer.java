/*
 * Renders a heads-up strip the size given to the constructor. A timer image sits underneath two
 * prepared text layers: A has black text on a transparent background, and B has white text on
 * opaque black. redrawHud repaints both layers from the current values. drawScrolling then shows A
 * left of a split point and B right of it, so moving the split sweeps one look across the strip.
 * Separate prebuilt bitmaps hold the tutorial line and the exit banner. leftRect and rightRect are
 * shared: the draw methods change their inner edges and drawHudText reads rightRect.right as the
 * strip width.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class HudRenderer
{
    /**
     * Digits are looked up here so each redraw formats numbers without creating strings.
     */
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    private final Paint textPaint;

    private final Paint fillPaint;

    private final Rect leftRect;

    private final Rect rightRect;

    /**
     * The baseline is 85% of the strip height; a 40-pixel strip puts text at y = 34.
     */
    private final float textBaseline;

    /**
     * Capacity is 12 to match textChars. The longest text, " BONUS WORLD", is exactly 12
     * characters, and getChars into the fixed 12-char array fails for anything longer.
     */
    private final StringBuilder textBuilder;

    private final char[] textChars;

    private Bitmap timerBitmap;

    private Bitmap hudBitmapA;

    private Canvas hudCanvasA;

    private Bitmap hudBitmapB;

    private Canvas hudCanvasB;

    private Bitmap tutorialBitmap;

    private Bitmap exitBitmap;

    public HudRenderer(Context context, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        timerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_timer, options);
        // Scales to exactly width by height, stretching the image whatever its aspect ratio.
        timerBitmap = Bitmap.createScaledBitmap(timerBitmap, width, height, true);

        hudBitmapA = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        hudCanvasA = new Canvas(hudBitmapA);

        hudBitmapB = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        hudCanvasB = new Canvas(hudBitmapB);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The font size equals the strip height, and the horizontal scale widens the glyphs by a
        // third.
        textPaint.setTextSize(height);

        fillPaint = new Paint();

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "polkamn.ttf");

        textPaint.setTypeface(typeface);
        textPaint.setTextScaleX(1.3333334f);

        // Both rects start as the whole strip; only their inner edges move later.
        leftRect = new Rect(0, 0, width, height);
        rightRect = new Rect(0, 0, width, height);

        textBaseline = height * 0.85f;

        textBuilder = new StringBuilder(12);
        textChars = new char[12];

        // create other bitmaps

        if (GameSettings.controls == 2)
        {
            tutorialBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas tutorialCanvas = new Canvas(tutorialBitmap);

            tutorialBitmap.eraseColor(0xff000000);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            tutorialCanvas.drawText(
                "TILT THE PHONE SO THAT THE ARROWS ALIGN",
                width >> 1,
                textBaseline,
                textPaint);
        }

        exitBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas exitCanvas = new Canvas(exitBitmap);

        // The paint is shared and the tutorial branch may already have set it; color and alignment
        // are set again here so the exit text does not depend on that branch.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        exitCanvas.drawText("EXIT ANYWHERE", width >> 1, textBaseline, textPaint);
    }

    public final void recycle()
    {
        if (timerBitmap != null)
        {
            timerBitmap.recycle();
        }

        timerBitmap = null;

        if (hudBitmapA != null)
        {
            hudBitmapA.recycle();
        }

        hudBitmapA = null;
        hudCanvasA = null;

        if (hudBitmapB != null)
        {
            hudBitmapB.recycle();
        }

        hudBitmapB = null;
        hudCanvasB = null;

        if (tutorialBitmap != null)
        {
            tutorialBitmap.recycle();
        }

        tutorialBitmap = null;

        if (exitBitmap != null)
        {
            exitBitmap.recycle();
        }

        exitBitmap = null;
    }
    
    private void drawHudText(
        Canvas         canvas,
        int            color,
        int            worldIndex,
        boolean        bonusLevel,
        int            lives,
        int            applesEaten,
        int            currentScore)
    {
        // Fields are copied to locals; each piece of text is built in the reused builder and
        // copied to the char array, so drawing allocates nothing.
        char[] textChars = this.textChars;
        Paint textPaint = this.textPaint;
        StringBuilder textBuilder = this.textBuilder;
        // No method changes rightRect.right, so this always equals the strip width.
        int width = rightRect.right;
        float textBaseline = this.textBaseline;

        textPaint.setColor(color);

        if (GameSettings.mode == 0)
        {
            textBuilder.setLength(0);

            if (bonusLevel)
            {
                // The leading space here and the trailing space after the apple count keep text
                // off the strip edges.
                textBuilder.append(" BONUS WORLD");
            }
            else
            {
                textBuilder.append(" WORLD ");
                appendNumber(textBuilder, worldIndex + 1);
            }

            textBuilder.getChars(0, textBuilder.length(), textChars, 0);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(textChars, 0, textBuilder.length(), 0f, textBaseline, textPaint);

            textBuilder.setLength(0);
            textBuilder.append("LIVES: ");
            // One less than lives is shown, so 3 displays "LIVES: 2"; with 0 lives the value -1 is
            // skipped and only "LIVES: " is shown.
            appendNumber(textBuilder, lives - 1);
            textBuilder.getChars(0, textBuilder.length(), textChars, 0);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(textChars, 0, textBuilder.length(), width >> 1, textBaseline, textPaint);

            textBuilder.setLength(0);
            textBuilder.append("APPLES: ");
            appendNumber(textBuilder, applesEaten);
            textBuilder.append(' ');
            textBuilder.getChars(0, textBuilder.length(), textChars, 0);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(textChars, 0, textBuilder.length(), width, textBaseline, textPaint);
        }
        else
        {
            textBuilder.setLength(0);
            textBuilder.append("SCORE: ");
            appendNumber(textBuilder, currentScore);
            textBuilder.getChars(0, textBuilder.length(), textChars, 0);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(textChars, 0, textBuilder.length(), width >> 1, textBaseline, textPaint);
        }
    }

    // appends at most the last two digits; negative values are skipped
    private static void appendNumber(StringBuilder builder, int value)
    {
        if (value >= 0)
        {
            if (value >= 10)
            {
                // For example, 123 appends "23" and 7 appends "7".
                builder.append(DIGITS[(value / 10) % 10]);
            }

            builder.append(DIGITS[value % 10]);
        }
    }

    public final void redrawHud(
        int                 worldIndex,
        boolean             bonusLevel,
        int                 lives,
        int                 applesEaten,
        int                 currentScore)
    {
        // Layer A is cleared to transparent so the timer shows through it; layer B is cleared to
        // opaque black.
        hudBitmapA.eraseColor(0);

        drawHudText(
            hudCanvasA,
            0xff000000,
            worldIndex,
            bonusLevel,
            lives,
            applesEaten,
            currentScore);

        hudBitmapB.eraseColor(0xff000000);

        drawHudText(
            hudCanvasB,
            0xffffffff,
            worldIndex,
            bonusLevel,
            lives,
            applesEaten,
            currentScore);
    }

    public final void drawTutorial(Canvas canvas)
    {
        canvas.drawBitmap(tutorialBitmap, 0f, 0f, null);
    }

    public final void drawScrolling(Canvas canvas, int splitX)
    {
        Rect leftRect = this.leftRect;
        Rect rightRect = this.rightRect;

        // With splitX 100 on a 480-wide strip, A covers 0 to 100 over the timer and B covers 100
        // to 480, hiding the timer there.
        leftRect.right = splitX;
        rightRect.left = splitX;

        canvas.drawBitmap(timerBitmap, 0f, 0f, null);
        canvas.drawBitmap(hudBitmapA, leftRect, leftRect, null);
        canvas.drawBitmap(hudBitmapB, rightRect, rightRect, null);
    }

    public final void drawExit(Canvas canvas, boolean enabled)
    {
        Rect rightRect = this.rightRect;

        // This widens rightRect to the full strip; drawScrolling sets rightRect.left again on its
        // next call.
        rightRect.left = 0;

        if (enabled)
        {
            fillPaint.setColor(0xff01b439);
        }
        else
        {
            fillPaint.setColor(0xff000000);
        }

        // The fill color shows whether exit is enabled; the transparent exit bitmap then puts its
        // white text on top.
        canvas.drawRect(rightRect, fillPaint);
        canvas.drawBitmap(exitBitmap, rightRect, rightRect, null);
    }
}
