/*
 * Part of the display stand-in: Robolectric's own ViewAnimator shadow keeps the shown child apart
 * from the field that ViewSwitcher reads, so a TextSwitcher writes its text into the hidden child.
 * This shadow implements nothing, so ViewAnimator's real code runs, as on a device.
 */
package com.galvevel.unclewormlite.display;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
