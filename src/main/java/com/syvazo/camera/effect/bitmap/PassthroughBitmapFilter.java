/*
 * Filter that leaves the bitmap untouched, returning the same instance it receives.
 */
package com.syvazo.camera.effect.bitmap;

import android.graphics.Bitmap;

public class PassthroughBitmapFilter implements BitmapFilter {
    @Override
    public Bitmap apply(Bitmap source) {
        return source;
    }
}
