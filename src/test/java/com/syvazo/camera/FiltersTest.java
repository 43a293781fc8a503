/*
 * Checks the image filters and helpers directly on small bitmaps built pixel by pixel, with no
 * screen involved. It covers Otsu and fixed-threshold binarisation with and without inversion,
 * watermarking from a file, a missing file and an asset, and the threshold mapping inside
 * PhotoProcessor. It also covers BitmapUtils' sampled decoding, EXIF rotation reading and
 * rotation. Files go to the app cache at quality 100 and are read back by the code under test.
 */
package com.syvazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.syvazo.camera.bitmap.BitmapUtils;
import com.syvazo.camera.filter.BinarizationFilter;
import com.syvazo.camera.filter.WatermarkFilter;
import com.syvazo.camera.processing.PhotoProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap bitmap(int width, int... pixels) {
        // Height is pixels.length / width, so pixels past the last full row are dropped; bitmap(2,
        // a, b) is one row of two.
        Bitmap bitmap = Bitmap.createBitmap(width, pixels.length / width, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, pixels.length / width);
        return bitmap;
    }

    private static int grey(int level) {
        return Color.rgb(level, level, level);
    }

    private File write(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    @Test
    public void binarizationOtsuAndFixedThresholdAndInverted() {
        BinarizationFilter filter = new BinarizationFilter();
        // Two clusters around 60 and 190: Otsu splits between them, so 60 turns black and 188
        // white.
        Bitmap twoLevels = bitmap(6, grey(58), grey(60), grey(62), grey(188), grey(190), grey(192));
        Bitmap blackWhite = bitmap(2, Color.BLACK, Color.WHITE);
        Bitmap otsu = filter.apply(twoLevels);
        assertEquals(Color.BLACK, otsu.getPixel(1, 0));
        assertEquals(Color.WHITE, otsu.getPixel(3, 0));
        assertEquals(Color.BLACK, filter.apply(blackWhite).getPixel(0, 0));
        assertEquals(Color.WHITE, filter.apply(blackWhite).getPixel(1, 0));
        // 9M greys sum past the int range; no grey is below the mean 254, which turns black.
        Bitmap large = Bitmap.createBitmap(3000, 3000, Bitmap.Config.ARGB_8888);
        // 9,000,000 pixels at 255 sum to 2,295,000,000, above Integer.MAX_VALUE of 2,147,483,647.
        large.eraseColor(Color.WHITE);
        large.setPixel(0, 0, grey(254));
        Bitmap largeOtsu = filter.apply(large);
        assertEquals(Color.BLACK, largeOtsu.getPixel(0, 0));
        assertEquals(Color.WHITE, largeOtsu.getPixel(1, 0));
        // Inversion swaps both outputs, for the Otsu split and for the black-white pair.
        filter.setInverted(true);
        assertEquals(Color.WHITE, filter.apply(twoLevels).getPixel(0, 0));
        assertEquals(Color.BLACK, filter.apply(twoLevels).getPixel(5, 0));
        assertEquals(Color.WHITE, filter.apply(blackWhite).getPixel(0, 0));
        assertEquals(Color.BLACK, filter.apply(blackWhite).getPixel(1, 0));

        // Fixed: a channel equal to the threshold never passes; a translucent pixel turns black.
        Bitmap levels = bitmap(4, grey(120), grey(121), Color.argb(128, 255, 255, 255), Color.rgb(255, 255, 0));
        // Disabling switches from Otsu to the fixed threshold; inversion is still on for the first
        // run.
        filter.setEnabled(false);
        filter.setThreshold(120);
        Bitmap inverted = filter.apply(levels);
        // Grey 120 at threshold 120 is expected black both with inversion and, below, without.
        assertEquals(Color.BLACK, inverted.getPixel(0, 0));
        filter.setInverted(false);
        Bitmap plain = filter.apply(levels);
        assertEquals(Color.BLACK, plain.getPixel(0, 0));
        assertEquals(Color.WHITE, plain.getPixel(1, 0));
        // Half-transparent white and yellow, whose blue is 0, both turn black while grey 121 turns
        // white.
        assertEquals(Color.BLACK, plain.getPixel(2, 0));
        assertEquals(Color.BLACK, plain.getPixel(3, 0));
    }

    @Test
    public void watermarkFromFallbackFileAndAssetInColourCroppedToSource() throws Exception {
        // A 4 by 2 source: row 0 is black, red, black, white; row 1 is red then three black.
        Bitmap source = bitmap(4, Color.BLACK, Color.RED, Color.BLACK, Color.WHITE, Color.RED, Color.BLACK, Color.BLACK, Color.BLACK);
        WatermarkFilter filter = new WatermarkFilter(null, context);
        // With no watermark set, black stays black and red comes out white.
        Bitmap fallback = filter.apply(source);
        assertEquals(Color.BLACK, fallback.getPixel(0, 0));
        assertEquals(Color.WHITE, fallback.getPixel(1, 0));

        filter.setColor(Color.BLUE);
        Bitmap magenta = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        // A 3 by 3 magenta PNG read from a path; false goes with file paths here, true below with
        // the asset name.
        filter.setWatermark(write(magenta, "mark.png", Bitmap.CompressFormat.PNG).getPath(), false);
        Bitmap fromFile = filter.apply(source);
        // Output keeps the source's 4 by 2 size, not the watermark's 3 by 3. Black pixels show the
        // watermark, and red ones take the set colour, blue.
        assertEquals(4, fromFile.getWidth());
        assertEquals(2, fromFile.getHeight());
        assertEquals(Color.MAGENTA, fromFile.getPixel(0, 0));
        assertEquals(Color.BLUE, fromFile.getPixel(1, 0));
        assertEquals(Color.BLUE, fromFile.getPixel(0, 1));

        filter.setWatermark(new File(context.getCacheDir(), "missing.png").getPath(), false);
        // An unreadable path falls back to plain black.
        assertEquals(Color.BLACK, filter.apply(source).getPixel(0, 0));

        filter.setWatermark("forest.jpg", true);
        int forest = filter.apply(source).getPixel(0, 0);
        assertTrue(Integer.toHexString(forest), Color.green(forest) > 100 && Color.red(forest) < 80);
    }

    @Test
    public void thresholdKeepsThreePresetsAndMapsTheRestTo180() throws Exception {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Uniform grey 130, so the threshold alone decides each outcome.
        photo.eraseColor(grey(130));
        String path = write(photo, "grey.png", Bitmap.CompressFormat.PNG).getPath();
        PhotoProcessor processor = new PhotoProcessor(context);
        processor.setBinarizationEnabled(false);
        // 130 is above 80 and 120, so white, and below 150, so black; 100 is not kept and maps to
        // 180, also above 130, so black.
        int[][] expected = {{80, Color.WHITE}, {120, Color.WHITE}, {150, Color.BLACK}, {100, Color.BLACK}};
        for (int[] pair : expected) {
            processor.setThreshold(pair[0]);
            // processSync returns the output file's path; a red channel above 128 is read as
            // white.
            int pixel = BitmapFactory.decodeFile(processor.processSync(path)).getPixel(4, 4);
            assertEquals("threshold " + pair[0], pair[1] == Color.WHITE, Color.red(pixel) > 128);
        }
    }

    @Test
    public void bitmapUtilsSamplesAndReadsExifRotation() throws Exception {
        File landscape = write(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), "wide.jpg", Bitmap.CompressFormat.JPEG);
        // 400 by 300 into a 100 by 100 bound gives 100 by 75, keeping the 4:3 shape; the 300 by
        // 400 photo gives width 75.
        Bitmap sampled = BitmapUtils.decodeSampled(landscape.getPath(), 100, 100);
        assertEquals(100, sampled.getWidth());
        assertEquals(75, sampled.getHeight());
        File portrait = write(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), "tall.jpg", Bitmap.CompressFormat.JPEG);
        assertEquals(75, BitmapUtils.decodeSampled(portrait.getPath(), 100, 100).getWidth());

        assertEquals(0, BitmapUtils.readExifRotation(landscape.getPath()));
        // A file with no orientation tag and a path with no file both read as 0.
        assertEquals(0, BitmapUtils.readExifRotation(new File(context.getCacheDir(), "none.jpg").getPath()));
        int[][] orientations = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] pair : orientations) {
            // Rewrites the tag in place before each read, so each pass sees only its own value.
            ExifInterface exif = new ExifInterface(landscape.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(pair[0]));
            exif.saveAttributes();
            assertEquals(pair[1], BitmapUtils.readExifRotation(landscape.getPath()));
        }
        Bitmap rotated = BitmapUtils.rotate(sampled, 90);
        // Rotating by 90 turns 100 by 75 into 75 by 100.
        assertEquals(75, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
    }
}
