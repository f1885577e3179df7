/*
 * Moves a worm kept as a ring of samples, each a short position plus one of 32 headings, and draws
 * it with per-heading stamp bitmaps built in the constructor. advance steps the head along its
 * heading, adds getDirection() to the next heading, and moves or holds the tail to shrink or grow.
 * step stamps the body into a buffer canvas and tests the head's stroke mask against background
 * pixels. When steering is on, step also turns the head away from obstacles. drawTrail replays
 * stamps from a slot recorded in lastHeads.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class Worm extends TouchSteering
{
    /**
     * Number of newest samples step redraws on the canvas, chunk size in drawTrail and number of
     * lastHeads slots. Less BODY_SIZE and 1, it also gives the three samples eaten per advance
     * after the edge.
     */
    private static final int HEAD_SIZE   = 8;
    private static final int BODY_SIZE   = 4;
    /**
     * Each heading is 11.25 degrees. At heading 24 (270 degrees) the x step is 0 and the y step is
     * -radius, so the head moves up.
     */
    private static final int HEADINGS  = 32;

    private static final double CIRCLE_PART = 2 * Math.PI / HEADINGS;

    private static final int SAMPLE_SIZE     = 1024 * 8;
    /**
     * Sample buffers hold eight slots beyond SAMPLE_SIZE; grow caps growth at SAMPLE_SIZE.
     */
    private static final int SAMPLE_LIMIT    = SAMPLE_SIZE + 8;

    private final int          size;
    private final int          halfSize;
    private final Rect         dirtyRect;

    /**
     * Set by start until the head's box first lies fully inside the bitmap. Until then a box
     * wholly outside is not a collision, and advance ignores getDirection.
     */
    private boolean                startingOutside;
    /**
     * Antialiased black strokes, one per heading, drawn as the visible worm and, with erasePaint,
     * cut out of buffer; bodyBitmaps hold the same strokes with hard edges.
     */
    private final Bitmap[]         eraseMasks;
    private final Bitmap[]         bodyBitmaps;
    private final Bitmap[]         outlineBitmaps;
    private final int              pixelsPerSegment;
    /**
     * 32 blocks of size * size ints; block n is the hard-edged mask of heading n that collides
     * tests.
     */
    private final int[]            segmentPixels;
    private final int[]            scratchPixels;
    private final Paint            erasePaint;
    private final Paint            maskPaint;
    /**
     * For each trail slot, the tailIndex that step saw on its last call for that slot; drawTrail
     * starts there, and slot must be below HEAD_SIZE.
     */
    private final short[]          lastHeads;
    private Bitmap                 frameBitmap;
    private Canvas                 frameCanvas;
    private Bitmap                 bufferBitmap;
    private Canvas                 bufferCanvas;
    private Bitmap                 segmentBitmap;
    private Canvas                 segmentCanvas;
    private final double           scale;
    private final boolean          scaled;
    private Rect                   bounds;
    /**
     * Set once the head's box leaves the bitmap entirely; only start and load clear it.
     */
    private boolean                hitEdge;
    private boolean                steering;

    public Worm(Context parent, int widthDpi, int heightDpi, boolean scaling, double drawScale)
    {
        super(parent);

        scaled = scaling;
        scale = drawScale;
        bounds = new Rect(0, 0, widthDpi, heightDpi);

        // Example widthDpi 480: stroke 10, outline about 6.67 and radius 1.5 * 480 / 256 = 2.8125.
        // That gives halfSize = ceil(5 + 2.8125) = 8, size 16 and 256 pixels per stamp.
        float wormStrokeSize = widthDpi / 48.0f;
        float outlineSize    = widthDpi / 72.0f;
        double wormRadius    = 1.5 * widthDpi / 32.0 / 8.0;

        halfSize = (int) Math.ceil((wormStrokeSize / 2.0) + wormRadius);
        size = 2 * halfSize;

        int w, h;

        w = widthDpi;
        h = heightDpi;

        frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);

        bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);

        segmentBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        segmentCanvas = new Canvas(segmentBitmap);

        eraseMasks = new Bitmap[HEADINGS];
        bodyBitmaps = new Bitmap[HEADINGS];
        outlineBitmaps = new Bitmap[HEADINGS];

        pixelsPerSegment = size * size;
        segmentPixels = new int[pixelsPerSegment * HEADINGS];
        scratchPixels = new int[pixelsPerSegment];

        final int[] pixels = segmentPixels;

        int pCount = pixelsPerSegment;
        int lCount = pixels.length;

        Paint wormDraw = new Paint(Paint.ANTI_ALIAS_FLAG);

        wormDraw.setStyle(Paint.Style.STROKE);
        wormDraw.setStrokeWidth(wormStrokeSize);
        wormDraw.setStrokeCap(Paint.Cap.ROUND);
        wormDraw.setColor(0xFF000000);

        Paint outlineDraw = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineDraw.setStyle(Paint.Style.STROKE);
        outlineDraw.setStrokeWidth(outlineSize);
        outlineDraw.setStrokeCap(Paint.Cap.ROUND);
        outlineDraw.setColor(0xFFFFA0A0);
        
        erasePaint = new Paint();
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        dirtyRect = new Rect();
        
        lastHeads = new short[HEAD_SIZE];

        Canvas obj = new Canvas();

        Path pathSection = new Path();
        // Paths start at (halfSize, halfSize), which centres every stroke inside its size by size
        // cell; setBitmap resets the canvas matrix, so no translate would last.

        int i;
        for (i = 0; i < pixels.length; i += pCount)
        {
            int segNum = i / pCount;
            double angle = segNum * CIRCLE_PART;

            // The x step goes into sinTable as cos(angle) * radius and the y step into cosTable as
            // sin(angle) * radius; advance adds them to headX and headY.
            sinTable[segNum] = (Math.cos(angle) * wormRadius);
            cosTable[segNum] = (Math.sin(angle) * wormRadius);

            pathSection.rewind();
            pathSection.moveTo(halfSize, halfSize);
            pathSection.lineTo(halfSize + (float) sinTable[segNum], halfSize + (float) cosTable[segNum]);
            eraseMasks[segNum] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            obj.setBitmap(eraseMasks[segNum]);
            obj.drawPath(pathSection, wormDraw);
            eraseMasks[segNum].getPixels(pixels, i, size, 0, 0, size, size);

            outlineBitmaps[segNum] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            obj.setBitmap(outlineBitmaps[segNum]);
            obj.drawPath(pathSection, outlineDraw);
        }

        // Any pixel with some alpha gets full alpha, so the collision masks and bodyBitmaps have
        // hard edges while eraseMasks keep their soft ones.
        for (i = 0; i < lCount; i++)
        {
            if ((pixels[i] & 0xFF000000) != 0)
                pixels[i] |= 0xFF000000;
        }

        for (i = 0; i < lCount; i += pCount)
        {
            int segNum = i / pCount;
            bodyBitmaps[segNum] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bodyBitmaps[segNum].setPixels(pixels, i, size, 0, 0, size, size);
        }

        // Steering assist is on in mode 0 below worldDifficulty 2, and otherwise when
        // ayceDifficulty is 0 or less.
        if (GameSettings.mode == 0) {
            steering = (GameSettings.worldDifficulty < 2);
        } else {
            steering = (GameSettings.ayceDifficulty <= 0);
        }
    }

    /**
     * load and save walk exactly this many entries of each sample array.
     */
    @Override
    protected final int getSampleCount()
    {
        return SAMPLE_LIMIT;
    }

    /**
     * Tests the newest sample's stroke against bitmap. It returns 0 when the stroke is free and 1
     * when an opaque mask pixel meets a non-opaque bitmap pixel. It returns 2, and sets hitEdge,
     * when the head's box lies wholly outside after the worm was fully inside.
     */
    private int collides(Bitmap bitmap)
    {
        int cp = sampleIndex;
        int h = halfSize;
        int s = size;
        int ps = pixelsPerSegment;

        int cepx = xSamples[cp];
        int cepy = ySamples[cp];

        int left = cepx - h;
        int right = cepx + h;
        int top = cepy - h;
        int bottom = cepy + h;

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        if (right < 0 || left > bw
                || bottom < 0 || top > bh)
        {
            if (startingOutside)
                return 0;

            hitEdge = true;
            return 2;
        }

        if (startingOutside && left >= 0 && right <= bw
                && top >= 0 && bottom <= bh)
        {
            startingOutside = false;
        }

        // A box clipped at the top or left is written further into scratch: left = -3 and top = -2
        // with size 16 give boff = 2 * 16 + 3 = 35.
        int boff = 0;

        if (top < 0)
        {
            boff -= top * s;
            top = 0;
        }

        if (left < 0)
        {
            boff -= left;
            left = 0;
        }

        if (bottom > bh)
            bottom = bh;

        if (right > bw)
            right = bw;

        final int[] pixels = scratchPixels;
        final int[] ep = segmentPixels;

        // Prefilling with opaque black makes any part of the box outside the bitmap count as free.
        Arrays.fill(pixels, 0xFF000000);
        bitmap.getPixels(pixels, boff, s, left, top, right - left, bottom - top);

        int ei = angleSamples[cp] * ps;
        int i = 0;

        while (i < ps)
        {
            if ((pixels[i] & 0xFF000000) != 0xFF000000 &&
                    (ep[ei] & 0xFF000000) == 0xFF000000)
            {
                return 1;
            }
            i++;
            ei++;
        }

        return 0;
    }

    /**
     * Redoes the newest step with a turn. It subtracts the step of the heading at angleIndex from
     * (x, y), turns that heading by turn sectors, adds the new step and stores the result as the
     * newest sample and head. Turn 0 from the point advance reached restores that point but stores
     * the previous sample's heading.
     */
    private void placeSegment(double x, double y, int turn)
    {
        int cp = sampleIndex;
        int da = angleSamples[angleIndex];
        double sx = x - sinTable[da];
        double sy = y - cosTable[da];
        da = wrapSector(da + turn);
        sx += sinTable[da];
        sy += cosTable[da];
        xSamples[cp] = (short) sx;
        ySamples[cp] = (short) sy;
        angleSamples[cp] = (byte) da;

        headX = sx;
        headY = sy;
    }

    private void drawRange(Canvas canvas, int begin, int end, Bitmap[] masks, Paint paint)
    {
        drawRangeOffset(canvas, begin, end, masks, paint, 0, 0);
    }

    private void drawRangeOffset(Canvas canvas, int begin, int end, Bitmap[] masks, Paint paint, int offsetX, int offsetY)
    {
        int i = begin;

        while (i != end)
        {
            drawSegment(canvas, i, masks, paint, offsetX, offsetY, null);
            i = wrapSampleIndex(i + 1);
        }
    }

    /**
     * The range stamps use the default paint, and paint applies only to the single outlines stamp
     * at end. A non-null rect grows to cover every stamp.
     */
    private void drawRangeWithRect(Canvas canvas, int begin, int end, Bitmap[] masks, Bitmap[] outlines, Paint paint, Rect rect)
    {
        int i = begin;
        while (i != end)
        {
            drawSegment(canvas, i, masks, null, 0, 0, rect);
            i = wrapSampleIndex(i + 1);
        }

        if (outlines != null)
        {
            drawSegment(canvas, end, outlines, paint, 0, 0, rect);
        }
    }

    private void drawSegment(Canvas canvas, int index, Bitmap[] masks, Paint paint, int offsetX, int offsetY, Rect rect)
    {
        int h = halfSize;
        int s = size;

        int x = xSamples[index] - h - offsetX;
        int y = ySamples[index] - h - offsetY;

        canvas.drawBitmap(masks[angleSamples[index]], x, y, paint);

        if (rect != null)
        {
            rect.union(x, y, x + s, y + s);
        }
    }

    /**
     * Returns 0 for free, 1 for a collision still present after any steering, or 2 when the head
     * left the bitmap. After hitEdge it returns 3 once the tail's whole cell is off the overlay.
     * It reads prevTailIndex, tailIndex and angleIndex as advance left them.
     */
    public final int step(Canvas canvas, int slot, Canvas buffer, Bitmap background, Bitmap overlay)
    {
        final int pendingStart = tailIndex;

        final int cursorStart = prevTailIndex;
        final int si = sampleIndex;
        final int length = this.length;

        final Bitmap[] segmentMasks = eraseMasks;
        final Bitmap[] segmentBody = bodyBitmaps;
        final Paint erasePaint = this.erasePaint;

        // When the last advance moved the tail, buffer gets body stamps over the samples the tail
        // passed, and the mask at the new tail is cut out.
        if (cursorStart != pendingStart)
        {
            // DRAW
            drawRangeWithRect(buffer, cursorStart, pendingStart, segmentBody, segmentMasks, erasePaint, null);
        }

        int hit = 0;

        // The trace is redrawn only when this trail slot's head has moved since its last call.
        if (pendingStart != lastHeads[slot])
        {
            final int pi = tailIndex;
            final int h = halfSize;
            final int s = size;
            
            final Bitmap buf = frameBitmap;
            final Rect rect = dirtyRect;
            final Bitmap[] wM = segmentMasks;
            final Paint ep = erasePaint;

            // ERASE
            final Canvas oc = bufferCanvas;
            final Bitmap sb = segmentBitmap;
            final Canvas sc = segmentCanvas;
            
            // The trace starts on a cleared frame. Body stamps from the slot's recorded tail up to
            // the current one collect their area in dirtyRect, and the new tail's mask is cut out.
            buf.eraseColor(0x00);
            rect.setEmpty();

            // TRACE
            drawRangeWithRect(frameCanvas, lastHeads[slot], pi, bodyBitmaps, wM, ep, rect);

            rect.intersect(bounds);

            if (rect.isEmpty())
                rect.intersect(bounds);

            // The internal bufferBitmap gets overlay inside the rect, and DST_IN keeps it only
            // where the frame has stamps. The canvas therefore shows overlay just along the traced
            // body.
            oc.drawBitmap(overlay, rect, rect, null);
            oc.drawBitmap(buf, rect, rect, maskPaint);

            canvas.drawBitmap(bufferBitmap, rect, rect, null);

            // OUTLINE
            final int x = xSamples[pi] - h;
            final int y = ySamples[pi] - h;
            
            // The tail's stroke lands at the origin of segmentBitmap, since offset (x, y) cancels
            // the sample position. The inset then cuts out the outlines of the tail and the next
            // two samples before the result is drawn.
            sb.eraseColor(0x00);
            drawRangeOffset(sc, pi, wrapSampleIndex(pi + 1), wM, null, x, y);

            // INSET
            drawRangeOffset(sc, pi, wrapSampleIndex(pi + 3), outlineBitmaps, ep, x, y);
            
            canvas.drawBitmap(sb, x, y, null);

            hit = ((hitEdge && (x <= -s || x >= overlay.getWidth() || y <= -s || y >= overlay.getHeight())) ? 3 : 0);
        }

        lastHeads[slot] = (short) pendingStart;

        // Offsets behind as, which is one past the newest sample. With length 20, trailIndex is 8
        // behind, endSegment 4 and newEndSegment 5. A worm of length 3 puts all three 3 behind.
        final int as = wrapSampleIndex(si + 1);
        final int trailIndex = wrapSampleIndex(as - Math.min(HEAD_SIZE, length));
        final int endSegment = wrapSampleIndex(as - Math.min(BODY_SIZE, length));
        final int newEndSegment = wrapSampleIndex(as - Math.min(BODY_SIZE + 1, length));

        // DRAW
        drawRange(buffer, endSegment, si, segmentBody, null);
        
        int coll;

        // After hitEdge the mask test is skipped and the trace result, 0 or 3, is used.
        if (!hitEdge)
        {
            coll = collides(background);
        }
        else
            coll = hit;

        if (steering)
        {
            // On a collision, retries the step from the original head with turns of -1, +1, -2,
            // +2, -3 and +3 sectors, stopping at the first that is free; doff keeps the last turn
            // tried.
            int doff = 0;

            final double sx = headX;
            final double sy = headY;
            int i = 1;
            while (coll == 1 && i <= 3)
            {
                int sign = -1;
                while (coll == 1 && sign <= 1)
                {
                    doff = i * sign;
                    placeSegment(sx, sy, doff);
                    coll = collides(background);
                    sign += 2;
                }
                i++;
            }

            // doff is 0 only when no retry ran. The newest heading is then probed one sector each
            // way: if only the +1 probe collides it turns by -1, if only -1 collides it turns by
            // +1, otherwise it stays.
            if (doff == 0)
            {
                final byte na = angleSamples[si];
                final int da = wrapSector(na - 1);
                final int ra = wrapSector(na + 1);

                angleSamples[si] = (byte) da;
                final int lc = collides(background);

                angleSamples[si] = (byte) ra;
                final int rc = collides(background);

                angleSamples[si] = na;

                if (lc != 1 && rc == 1)
                {
                    angleSamples[si] = (byte) da;
                }
                else if (lc == 1 && rc != 1)
                {
                    angleSamples[si] = (byte) ra;
                }
            }

            // All six turns collided, so the head goes back to where advance put it.
            if (coll == 1)
                placeSegment(sx, sy, 0);
        }

        // ERASE
        drawRange(buffer, newEndSegment, as, segmentMasks, erasePaint);
        
        // DRAW
        drawRange(canvas, trailIndex, as, segmentMasks, null);
        // Outlines go over the eight stroke stamps just drawn; before them, buffer had the last
        // five samples cut out, or fewer on a short worm.
        drawRange(canvas, trailIndex, as, outlineBitmaps, null);

        return coll;
    }

    /**
     * Example: length 8000, growth 100 and amount 200 reach 8300, so growth becomes 192 and the
     * worm stops at 8192 samples.
     */
    public final void grow(int amount)
    {
        // Pending growth is capped so the length plus queued growth never passes SAMPLE_SIZE.
        if (length + growth + amount < SAMPLE_SIZE)
        {
            growth += amount;
        }
        else
        {
            growth = SAMPLE_SIZE - length;
        }
    }


    public final void start(int width, int height, int head)
    {
        super.reset();
        
        // The worm is set to grow to head * HEAD_SIZE segments; for example, head 3 gives 24, less
        // the current length.
        growth = (head * HEAD_SIZE) - length;
        startingOutside = true;
        hitEdge = false;

        // The head starts at the horizontal centre. With width 480 and height 800, mode 0 starts
        // at y = 810, below the bitmap, and other modes at y = 780, heading up.
        headX = (width >> 1);
        headY = (GameSettings.mode == 0 ? (height + (width / 48)) : (height - ((width * 2) / 48)));

        xSamples[0] = (short) headX;
        ySamples[0] = (short) headY;
        angleSamples[0] = 24;

        Arrays.fill(lastHeads, (short) 0);
    }

    /**
     * Reads the record save writes, field for field, skipping the version byte; the two methods
     * must change together.
     */
    public final void load(DataInputStream in) throws IOException
    {
        final short[] x = xSamples;
        final short[] y = ySamples;
        final byte[] a = angleSamples;
        final short[] lh = lastHeads;

        in.readByte();
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                x[i] = in.readShort();
            }
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                y[i] = in.readShort();
            }
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                a[i] = in.readByte();
            }
            for (int i = 0; i < HEAD_SIZE; i++)
            {
                lh[i] = in.readShort();
            }
            
            length = in.readInt();
            growth = in.readInt();
            
            headX = in.readDouble();
            headY = in.readDouble();
            
            tailIndex = in.readInt();
            sampleIndex = in.readInt();
            prevTailIndex = in.readInt();
            angleIndex = in.readInt();
            
            startingOutside = in.readBoolean();
            hitEdge = in.readBoolean();

    }

    /**
     * With SAMPLE_LIMIT 8200 the record is 41059 bytes: one version byte, 16400 each for x and y,
     * 8200 headings, 16 for lastHeads and 42 for the scalars.
     */
    public final void save(DataOutputStream out) throws IOException
    {
        final short[] x = xSamples;
        final short[] y = ySamples;
        final byte[] a = angleSamples;
        final short[] lh = lastHeads;

        byte version = 1; 
        out.writeByte(version);
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                out.writeShort(x[i]);
            }
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                out.writeShort(y[i]);
            }
            for (int i = 0; i < SAMPLE_LIMIT; i++)
            {
                out.writeByte(a[i]);
            }
            for (int i = 0; i < HEAD_SIZE; i++)
            {
                out.writeShort(lh[i]);
            }
            
            out.writeInt(length);
            out.writeInt(growth);
            
            out.writeDouble(headX);
            out.writeDouble(headY);
            
            out.writeInt(tailIndex);
            out.writeInt(sampleIndex);
            out.writeInt(prevTailIndex);
            out.writeInt(angleIndex);
            
            out.writeBoolean(startingOutside);
            out.writeBoolean(hitEdge);
    }

    // RENDER
    public final boolean drawTrail(Canvas canvas, int index, int age, Canvas buffer)
    {
        // Redraws a trail slot from its recorded tail up to the sample age - 1 behind the newest.
        // On each chunk it cuts buffer (when given), then draws strokes and outlines on canvas. It
        // returns false when that span is empty.
        final Bitmap[] ea = eraseMasks;
        final Bitmap[] oa = outlineBitmaps;

        final Paint em = erasePaint;

        final short start = lastHeads[index];
        final int chunkSize = HEAD_SIZE;

        // end is the ring index age - 1 samples behind the newest one.
        final int end = wrapSampleIndex(sampleIndex - age + 1);
        final int count = wrapSampleIndex(end - start);

        // The first chunk drawn takes the remainder, so every later chunk is exactly
        // chunkSize segments and ends on end.
        final int remainder = count % chunkSize;

        // count 20 gives remainder 4: a 4-sample chunk, then two chunks of 8 ending on end. count
        // 16 starts with a full chunk of 8.
        final int firstEnd = wrapSampleIndex((remainder == 0 ? chunkSize : remainder) + start);

        if (count != 0)
        {
            // BODY
            if (buffer != null) drawRange(buffer, start, firstEnd, ea, em);
            drawRange(canvas, start, firstEnd, ea, null);
            drawRange(canvas, start, firstEnd, oa, null);

            int i = firstEnd;

            while (i != end)
            {
                int next = wrapSampleIndex(i + chunkSize);

                if (buffer != null) drawRange(buffer, i, next, ea, em);
                drawRange(canvas, i, next, ea, null);
                drawRange(canvas, i, next, oa, null);

                i = next;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true when bonus is set and the worm is down to one sample. hitEdge eating takes
     * precedence over growth, and growth over bonus eating.
     */
    public final boolean advance(boolean bonus)
    {
        boolean ended = false;
        int eat = 0;
        boolean grew = false;

        if (hitEdge)
        {
            eat = HEAD_SIZE - BODY_SIZE - 1;
        }
        else
        {
            if (growth > 0)
            {
                grew = true;
                growth--;
            }
            else if (bonus)
                eat = 1;
        }

        int cp = prevTailIndex = tailIndex;
        if (eat > 0)
        {
            // Eating stops at one sample: length 10 with eat 3 leaves 7, while length 2 with eat 3
            // eats only 1.
            eat = Math.min(length - eat > 0 ? eat : length - 1, length);
            length = length - eat;
            // The tail moves eat + 1: one to match the head's step, plus the eaten samples.
            tailIndex = wrapSampleIndex(cp + eat + 1);
        }
        else if (grew)
        {
            // While growing, tailIndex stays put, so the tail stays still and the worm gets
            // longer by one.
            length = length + 1;
        }
        else
        {
            tailIndex = wrapSampleIndex(cp + 1);
        }

        // The new head is the old one plus the step of the old newest heading.
        angleIndex = sampleIndex;
        cp = sampleIndex = wrapSampleIndex(angleIndex + 1);

        int a = angleSamples[angleIndex];
        headX += sinTable[a];
        headY += cosTable[a];
        xSamples[cp] = (short) headX;
        ySamples[cp] = (short) headY;

        // SELECT
        int pd = a;
        // The next heading turns by getDirection() only once the worm is fully inside and has not
        // hit the edge.
        int cd = ((!startingOutside) && !hitEdge) ? pd + getDirection() : pd;
        angleSamples[cp] = (byte) wrapSector(cd);

        if (bonus && length <= 1)
            ended = true;

        return ended;
    }

    @Override
    public final void recycle()
    {
        if (frameBitmap != null)
            frameBitmap.recycle();
        
        frameBitmap = null;
        frameCanvas = null;
        
        if (bufferBitmap != null)
            bufferBitmap.recycle();
        
        bufferBitmap = null;
        bufferCanvas = null;
        
        if (segmentBitmap != null)
            segmentBitmap.recycle();
        
        segmentBitmap = null;
        segmentCanvas = null;

        int i = 0;
        while (i < HEADINGS)
        {
            if (eraseMasks[i] != null)
                eraseMasks[i].recycle();

            eraseMasks[i] = null;

            if (bodyBitmaps[i] != null)
                bodyBitmaps[i].recycle();

            bodyBitmaps[i] = null;

            if (outlineBitmaps[i] != null)
                outlineBitmaps[i].recycle();

            outlineBitmaps[i] = null;

            i++;
        }
    }

    @Override
    public final double getCenterX()
    {
        return (scaled ? headX * scale : headX);
    }

    @Override
    public final double getCenterY()
    {
        return (scaled ? headY * scale : headY);
    }

    public final int getHalfSize()
    {
        return halfSize;
    }

    public final int getSize()
    {
        return size;
    }

    public final int[] getSegmentPixels()
    {
        return segmentPixels;
    }

    public final int getHeadMaskOffset()
    {
        // The start offset in getSegmentPixels of the current head's heading mask.
        return angleSamples[sampleIndex] * pixelsPerSegment;
    }

    public final boolean hasHitEdge()
    {
        return hitEdge;
    }
}
