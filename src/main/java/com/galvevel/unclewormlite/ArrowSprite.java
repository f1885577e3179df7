/*
 * Draws an arrow sprite that turns toward a target angle, plus a translucent copy that stays fixed
 * at the target. setTarget sets the target and places that copy. updateAngle moves the arrow one
 * step per call, accelerating by one degree each time, and snaps it onto the target when it would
 * pass it. drawArrow paints both copies. The arrow is tinted from a table of 17 color filters,
 * chosen by how many sectors still separate it from the target.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class ArrowSprite
{
    private Bitmap bitmap;

    private Matrix matrix;

    private Matrix shadowMatrix;

    private Paint paint;

    private Paint shadowPaint;

    /**
     * Index 0 keeps only green, index 8 keeps red and green, and index 16 keeps only red; blue is
     * always zeroed and alpha is kept.
     */
    private ColorMatrixColorFilter[] colorFilters;

    private int width;

    private int height;

    /**
     * Distance in sectors from the arrow to the target, from 0 to 16, used directly as the color
     * filter index; setTarget resets it to 0.
     */
    private int sector;

    private double angle;

    private double angularVelocity;

    private double targetAngle;

    public ArrowSprite(Context context, float scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes at the resource's own pixel size, so the only scaling is the
        // explicit factor; for example, a 64x128 bitmap at scale 1.5 becomes 96x192.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_arrow, options);
        width = Math.round(bitmap.getWidth() * scale);
        height = Math.round(bitmap.getHeight() * scale);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        matrix = new Matrix();
        shadowMatrix = new Matrix();
        paint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setColor(0x80000000);

        float[] colorMatrixValues = new float[] {
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f };

        colorFilters = new ColorMatrixColorFilter[17];

        int r = 0;
        int g = 8;

        // r climbs from 0 to 8 over the first nine filters, then g falls from 8 to 0; at i = 12, r
        // is 8 and g is 4, so green is halved.
        for (int i = 0; i <= 16; i++)
        {
            colorMatrixValues[0] = (float)r / 8f;
            colorMatrixValues[6] = (float)g / 8f;
            colorMatrixValues[12] = 0f;

            colorFilters[i] = new ColorMatrixColorFilter(colorMatrixValues);

            if (i < 8)
            {
                r++;
            }
            else
            {
                g--;
            }
        }
    }

    /**
     * The bitmap is null afterwards, so drawArrow must not be called again.
     */
    public final void recycle()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
        }

        bitmap = null;
    }

    public final void setTarget(double angle, double targetAngle)
    {
        this.angle = angle;
        this.targetAngle = targetAngle;
        sector = 0;
        angularVelocity = 0;

        // Translating by half the width and the full height puts the arrow's bottom center on the
        // canvas origin, so rotation turns it about that point. The shadow is positioned only
        // here, so setTarget must run before the first drawArrow.
        shadowMatrix.setTranslate(-(width >> 1), -height);
        shadowMatrix.postRotate((float)Math.toDegrees(targetAngle));
    }

    public final void drawArrow(Canvas canvas)
    {
        matrix.setTranslate(-(width >> 1), -height);
        matrix.postRotate((float)Math.toDegrees(angle));

        paint.setColorFilter(colorFilters[sector]);

        // The shadow is drawn first so the moving arrow is painted over it.
        canvas.drawBitmap(bitmap, shadowMatrix, shadowPaint);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public final boolean updateAngle(double targetAngle)
    {
        // accelerates the arrow towards the target by one degree per update

        double leftSpan = targetAngle - angle;

        if (leftSpan < 0.0)
        {
            leftSpan += 2.0 * Math.PI;
        }

        boolean shouldBeLeft = leftSpan < Math.PI;

        if (shouldBeLeft)
        {
            // Each call changes the velocity by π/180 radians toward the shorter side, with no
            // cap, so the arrow speeds up until it meets the target.
            angularVelocity += 0.017453292519943295;
        }
        else
        {
            angularVelocity -= 0.017453292519943295;
        }

        angle += angularVelocity;

        // A single wrap keeps the angle in [-π, π] as long as it started there and the velocity
        // stays below 2π.
        if (angle > Math.PI)
        {
            angle = angle - 2.0 * Math.PI;
        }
        else if (angle < -Math.PI)
        {
            angle = angle + 2.0 * Math.PI;
        }

        leftSpan = targetAngle - angle;

        if (leftSpan < 0.0)
        {
            leftSpan += 2.0 * Math.PI;
        }

        boolean shouldBeLeftAfter = leftSpan < Math.PI;

        boolean isLeft = angularVelocity > 0.0;

        // crossed target == value changes and correct

        if (shouldBeLeft != shouldBeLeftAfter && shouldBeLeft == isLeft)
        {
            // Example: angle 0, target 0.1, velocity 0. The steps reach 0.0175, then 0.0524, then
            // 0.1047; the side flips while the arrow still moves left, so the angle is set to
            // exactly 0.1 and the arrow stops.
            angle = targetAngle;
            angularVelocity = 0.0;
        }

        // This uses the fields set by setTarget, not the parameter. Folding by 32 maps -20 to 12,
        // which keeps sector within the 17 filters.
        int deltaSector =
            TouchSteering.angleToSector(this.targetAngle) -
            TouchSteering.angleToSector(this.angle);

        if (deltaSector < -16)
        {
            deltaSector += 32;
        }
        else if (deltaSector > 16)
        {
            deltaSector -= 32;
        }

        sector = Math.abs(deltaSector);

        // if arrow is within one sector of the target

        return sector <= 1;
    }
}
