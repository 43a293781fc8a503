package com.syvazo.camera.effect.bitmap;

import android.graphics.Bitmap;

/** Filter for {@link Bitmap} transformations */
public interface BitmapFilter {

    /** Implements transformation of {@link Bitmap} and may return new modified {@link Bitmap} */
    Bitmap apply(Bitmap bitmap);
}
