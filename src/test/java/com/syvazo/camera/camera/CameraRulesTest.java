/*
 * Checks AspectRatio and CameraView.chooseSize. The AspectRatio checks cover reducing to lowest
 * terms and sharing one instance per reduced ratio, the "w:h" text, matching a Size of the same
 * reduced ratio, ordering by value and inverting. The chooseSize checks use lists of camera
 * preview sizes.
 */
package com.syvazo.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Test
    public void aspectRatioReducesMatchesComparesAndInverts() {
        // 1920:1080 reduces to 16:9 by their gcd of 120. assertSame means of hands back the same
        // object for equal reduced ratios.
        assertSame(AspectRatio.of(16, 9), AspectRatio.of(1920, 1080));
        assertEquals("4:3", AspectRatio.of(640, 480).toString());
        assertTrue(AspectRatio.of(16, 9).matches(new Size(1280, 720)));
        assertFalse(AspectRatio.of(16, 9).matches(new Size(640, 480)));
        // 4/3 is about 1.33 and 16/9 about 1.78, so 4:3 orders first. 32:18 reduces to 16:9, so
        // they compare equal.
        assertEquals(-1, AspectRatio.of(4, 3).compareTo(AspectRatio.of(16, 9)));
        assertEquals(1, AspectRatio.of(16, 9).compareTo(AspectRatio.of(4, 3)));
        assertEquals(0, AspectRatio.of(32, 18).compareTo(AspectRatio.of(16, 9)));
        assertSame(AspectRatio.of(9, 16), AspectRatio.of(1920, 1080).inverse());
    }

    @Test
    public void sizeChoicePrefersLargestOfDefaultRatioElseLargest() {
        // The Robolectric shadow gives a Camera here, needed only to create its inner Size
        // objects.
        Camera camera = Camera.open(0);
        Size chosen = CameraView.chooseSize(Arrays.asList(camera.new Size(640, 480),
                camera.new Size(1280, 720), camera.new Size(1600, 1200), camera.new Size(1920, 1080)));
        assertEquals("1920x1080", chosen.toString());
        // 1600x1200 has more pixels but is 4:3, and 854x480 reduces to 427:240, not 16:9. So
        // 1280x720 wins as the only 16:9 size, the default ratio these cases imply.
        chosen = CameraView.chooseSize(Arrays.asList(camera.new Size(1280, 720),
                camera.new Size(1600, 1200), camera.new Size(854, 480)));
        assertEquals("1280x720", chosen.toString());
        // Neither size is 16:9, so the largest one, 800x600, is chosen.
        chosen = CameraView.chooseSize(Arrays.asList(camera.new Size(320, 240), camera.new Size(800, 600)));
        assertEquals("800x600", chosen.toString());
    }
}
