/*
 * Checks EdgeSettings directly, without a screen: how setColors expands a colour list into drawing
 * colours, gradient stops and gradient colours, how setDuration picks the end of the progress
 * range, and the repeat count. Each colour case builds a fresh instance from the Robolectric
 * application context.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The colour, step and progress rules the lighting edge draws from.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeSettingsTest {

    private static EdgeSettings settings() {
        return new EdgeSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void setColorsBuildsColoursPositionsAndGradient() {
        EdgeSettings one = settings().setColors(1);
        // One colour is mirrored around a 0 in the middle, with stops at 0, .5 and 1; the gradient
        // holds only that colour.
        assertArrayEquals(new int[]{1, 0, 1}, one.getColors());
        assertArrayEquals(new float[]{0f, .5f, 1f}, one.getPositions(), 0f);
        assertArrayEquals(new int[]{1}, one.getGradientColors());
        assertEquals(1, one.getStartColor());
        assertEquals(1, one.getEndColor());

        EdgeSettings two = settings().setColors(1, 2);
        // Two colours close the loop by repeating the first at the end.
        assertArrayEquals(new int[]{1, 2, 1}, two.getColors());
        assertArrayEquals(new int[]{1, 2}, two.getGradientColors());
        assertEquals(2, two.getEndColor());

        EdgeSettings three = settings().setColors(1, 2, 3);
        // Three colours are kept as given.
        assertArrayEquals(new int[]{1, 2, 3}, three.getColors());
        assertArrayEquals(new float[]{0f, .5f, 1f}, three.getPositions(), 0f);
        assertArrayEquals(new int[]{1, 2}, three.getGradientColors());

        EdgeSettings five = settings().setColors(1, 2, 3, 4, 5);
        // Five colours are cut to the first four, with stops at thirds written as .33 and .66; the
        // gradient still keeps only the first two.
        assertArrayEquals(new int[]{1, 2, 3, 4}, five.getColors());
        assertArrayEquals(new float[]{0f, .33f, .66f, 1f}, five.getPositions(), 0f);
        assertArrayEquals(new int[]{1, 2}, five.getGradientColors());
    }

    @Test
    public void durationPicksTheStepThatEndsTheProgress() {
        EdgeSettings s = settings();
        // Defaults before any setDuration run from -2.5 to 2.5.
        assertEquals(-2.5f, s.getStartProgress(), 0f);
        assertEquals(2.5f, s.getEndProgress(), 0f);
        // One instance is reused, since setDuration returns it. 5000 gives 0.5, 5001 and 7000 give
        // 1.5, and 7001 gives 2.5, so a duration exactly on a bound keeps the lower step.
        assertEquals(0.5f, s.setDuration(5000).getEndProgress(), 0f);
        assertEquals(1.5f, s.setDuration(7000).getEndProgress(), 0f);
        assertEquals(1.5f, s.setDuration(5001).getEndProgress(), 0f);
        assertEquals(2.5f, s.setDuration(7001).getEndProgress(), 0f);
        assertEquals(7001, s.getDuration());
        // Repeats without end by default, and setRepeat(false) sets the count to 0.
        assertEquals(ValueAnimator.INFINITE, s.getRepeatCount());
        assertEquals(0, s.setRepeat(false).getRepeatCount());
    }
}
