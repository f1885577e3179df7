/*
 * Reads the id and the x coordinate of the pointer a motion action refers to, using the pointer
 * index packed into the action's high bits.
 */
package com.galvevel.unclewormlite;

import android.view.MotionEvent;

public class PointerUtil
{
    public static int getActivePointerId(MotionEvent event)
    {
        // Example: ACTION_POINTER_DOWN for index 1 is 0x0105, and masking with 0xff00 then
        // shifting by 8 gives index 1.
        return event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    public static float getActivePointerX(MotionEvent event)
    {
        return event.getX((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}
