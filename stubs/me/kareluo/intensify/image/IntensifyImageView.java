/*
 * Replacement for the zoomable image view that no registry serves: a plain ImageView, usable from
 * a layout, that shows the image file given to setImage, decoded at most 2048 pixels a side.
 */
package me.kareluo.intensify.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IntensifyImageView extends ImageView {

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub decodes the whole file once, scaled down by powers of two, with no zoom or pan.
     */
    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
