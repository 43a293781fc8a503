/*
 * Robolectric tests for the save screen and for RoundImageView. Each screen test opens
 * SaveActivity with a photo path in the intent extra. The tests expect the screen to copy that
 * file into the gallery folder, show a success or failure hint, broadcast a media scan for the
 * copy and load it into the photo view. The back and take-photo buttons are tested on their own,
 * and they work even when the save failed. The last test draws the round view into a bitmap and
 * checks single pixels against the circle and round-rect masks.
 */
package com.syvazo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.camera.util.PhotoStorage;
import com.syvazo.camera.view.activity.MainActivity;
import com.syvazo.camera.view.activity.SaveActivity;
import com.syvazo.camera.widget.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * PhotoStorage must be set up before the activity is built. setup() runs the activity through
     * create, start and resume, so the copy has been tried by the time this returns. A null path
     * is passed through as a missing extra.
     */
    private ActivityController<SaveActivity> open(String path) {
        // MainActivity sets PhotoStorage up before any photo reaches this screen.
        PhotoStorage.init(context);
        return Robolectric.buildActivity(SaveActivity.class,
                new Intent(context, SaveActivity.class).putExtra("EXTRA_PATH", path)).setup();
    }

    private static String hint(SaveActivity activity) {
        return ((TextView) activity.findViewById(R.id.save_tv_hint)).getText().toString();
    }

    @Test
    public void savesCopyIntoGalleryFolderAndShowsIt() throws Exception {
        File processed = EditActivityTest.writePhoto(context);
        SaveActivity activity = open(processed.getPath()).get();
        assertEquals("Saved successfully", hint(activity));

        // Exactly one copy is expected, so one save must write one file and nothing else may be in
        // the folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/MonoCamera");
        File[] copies = folder.listFiles();
        assertEquals(1, copies.length);
        // The name must be only digits followed by .jpg.
        assertTrue(copies[0].getName().matches("\\d+\\.jpg"));
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(processed.toPath()), Files.readAllBytes(copies[0].toPath()));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shadow keeps sent broadcasts in order, so the scan request is expected to be the
        // last one sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copies[0].getPath(), scan.getData().getPath());

        ImageView photo = activity.findViewById(R.id.save_iv_photo);
        // The photo view may get its image after the save has finished, so the test polls until a
        // drawable appears instead of asserting at once.
        EditActivityTest.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void failedCopySaysSo() {
        // A file that doesn't exist and a null path must both end in the failure hint.
        SaveActivity activity = open(new File(context.getCacheDir(), "missing.jpg").getPath()).get();
        assertEquals("Failed to save", hint(activity));
        assertEquals("Failed to save", hint(open(null).get()));
    }

    @Test
    public void backClosesAndTakePhotoOpensCamera() {
        // The file need not exist, because the buttons are expected to work whatever the save
        // result.
        File processed = new File(context.getCacheDir(), "missing.jpg");
        SaveActivity activity = open(processed.getPath()).get();
        activity.findViewById(R.id.save_btn_back).performClick();
        // Idling the main looper runs any work the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = open(processed.getPath()).get();
        activity.findViewById(R.id.save_btn_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Draws a red image through the view at 100x100 and returns the pixels. */
    private Bitmap draw(int type) {
        RoundImageView view = new RoundImageView(context);
        view.setType(type);
        view.setBorderRadius(30);
        // The drawable is 50x50, half the view. The checks next to the edges pass only if the view
        // scales the image to fill all 100x100.
        view.setImageDrawable(new ColorDrawable(Color.RED) {
            @Override
            public int getIntrinsicWidth() {
                return 50;
            }

            @Override
            public int getIntrinsicHeight() {
                return 50;
            }
        });
        // Exact specs fix the size at 100x100 without a parent. layout then gives the bounds that
        // draw uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void roundImageViewMasksCircleAndRoundRect() {
        // Type 0 is the circle, centred at (50,50) with radius 50. (50,2) is 48 from the centre,
        // so it is inside and red. (10,10) is about 56.6 away, so it is outside and fully
        // transparent.
        Bitmap circle = draw(0);
        assertEquals(Color.RED, circle.getPixel(50, 50));
        assertEquals(Color.RED, circle.getPixel(50, 2));
        assertEquals(0, Color.alpha(circle.getPixel(10, 10)));

        // Type 1 is the round rect with a corner radius of 30. The corner arc is centred at
        // (30,30). (10,10) is about 28.3 from it, so it is inside. (1,1) is about 41 away, so it
        // is transparent. (50,1) lies on the straight top edge.
        Bitmap roundRect = draw(1);
        assertEquals(Color.RED, roundRect.getPixel(10, 10));
        assertEquals(Color.RED, roundRect.getPixel(50, 1));
        assertEquals(0, Color.alpha(roundRect.getPixel(1, 1)));
    }
}
