/*
 * Loads a photo from a file path at reduced size, reads its EXIF orientation as degrees, and
 * rotates a bitmap by those degrees. Callers decode first, then pass readExifRotation's result to
 * rotate so the pixels stand upright. All three methods are static and share no state.
 */
package com.syvazo.camera.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this first decode reads only the image size into
            // outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // Only the longer side sets the sample size. Example: a 4000x3000 file with a
            // 1000x1000 request gives round(4000 / 1000) = 4, so about 1000x750 is decoded.
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                if (width > height ) {
                    inSampleSize = Math.round((float)width / reqWidth);
                } else {
                    inSampleSize = Math.round((float)height / reqHeight);
                }

            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e){
            // On any failure the exception is printed and null is returned.
            e.printStackTrace();
        }
        return bitmap;
    }


    public static int readExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotationInDegrees = 0;
        // An unreadable file leaves exif null and the rotation at 0. Flipped or transposed
        // orientations also fall through to 0.
        if (exif != null) {
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationInDegrees = 270;
                break;
            }

        }
        return rotationInDegrees;
    }

    public static Bitmap rotate(Bitmap bitmap, int rotationInDegrees){
        // A zero angle returns the same bitmap. Any other angle builds a new one, with width and
        // height swapped for 90 and 270.
        if( rotationInDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationInDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

}
