/*
 * Drives the photo editor screen under Robolectric. Each test opens it on a freshly written
 * three-band grey JPEG, presses its controls, waits for the background run and then presses save
 * to read the output back. A run is seen through the loading dialog fragment being added and later
 * removed. The output is reached only through the path in the intent that save starts. Colours are
 * compared per channel with a tolerance, since the photo passes through lossy JPEG.
 */
package com.syvazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syvazo.camera.view.activity.EditActivity;
import com.syvazo.camera.view.activity.SaveActivity;
import com.syvazo.camera.widget.node.NodeItemView;
import com.syvazo.camera.widget.node.NodeViewList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /** Grey levels of the photo's three vertical bands. */
    static final int[] BANDS = {100, 140, 200};

    /**
     * Application context; it owns the cache folders the photo is written to and the drawables the
     * icons are compared against.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Recreated for every test in open and taken through pause, stop and destroy in close.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    /** Writes a JPEG of three grey bands, 30 pixels wide each, outside the external cache. */
    static File writePhoto(Context context) throws Exception {
        // 90 by 40 pixels, so x / 30 maps columns 0-29, 30-59 and 60-89 to the three entries of
        // BANDS.
        Bitmap bitmap = Bitmap.createBitmap(90, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 40; y++) {
                // Rows cycle through offsets -2 to +2, so x = 45, y = 3 gives 140 + 3 - 2 = 141;
                // every level stays within 2 of its band.
                int grey = BANDS[x / 30] + y % 5 - 2;
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 still loses a little, which is why results are checked with tolerances
            // rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms and then running everything queued on the
     * main looper, so work posted back from another thread can land. That gives about five seconds
     * before the final check fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void open() throws Exception {
        // The photo path travels under this extra key; setup takes the activity through create,
        // start and resume.
        Intent intent = new Intent(context, EditActivity.class)
                .putExtra("intent_extra_photo_path", writePhoto(context).getPath());
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * True while a fragment tagged LoadingDialog is attached, which the tests treat as a run in
     * progress.
     */
    private boolean loading() {
        return activity.getFragmentManager().findFragmentByTag("LoadingDialog") != null;
    }

    /** Clicks, sees the loading dialog, waits for the run and returns the middle row of each band. */
    private int[] clickAndProcess(View view) throws Exception {
        view.performClick();
        // Checked straight after the click and before any idling, so the dialog must already be
        // attached when the click returns.
        assertTrue(loading());
        return awaitResult(true);
    }

    private int[] awaitResult(boolean twoTone) throws Exception {
        waitFor(() -> !loading());
        // Save starts the next screen only once a run has produced a result; idling lets the
        // posted start happen.
        activity.findViewById(R.id.edit_btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The result is read from the file path SaveActivity receives, not from the editor's own
        // views.
        Bitmap result = BitmapFactory.decodeFile(save.getStringExtra("EXTRA_PATH"));
        assertEquals(90, result.getWidth());
        for (int x = 0; x < 90; x++) {
            // With twoTone false the loop body never runs, which skips the check for colour and
            // watermark outputs.
            for (int y = 0; y < 40 && twoTone; y++) {
                int pixel = result.getPixel(x, y);
                for (int channel : new int[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)}) {
                    // Every channel must lie within 40 of 0 or 255, allowing JPEG drift while
                    // rejecting greys left unbinarised.
                    assertTrue("not two-tone: " + Integer.toHexString(pixel), channel < 40 || channel > 215);
                }
            }
        }
        // Samples row 20 at x = 15, 45 and 75, the centre of each 30-pixel band.
        return new int[]{result.getPixel(15, 20), result.getPixel(45, 20), result.getPixel(75, 20)};
    }

    private View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs anything the click posted, such as a toast or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void assertColors(int[] actual, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                // Compares the blue, green and red bytes (shifts 0, 8, 16) with a tolerance of 24
                // and ignores alpha. For white, 0xF0 = 240 passes against 255, but 0xE0 = 224
                // fails.
                assertEquals("band " + i, expected[i] >> shift & 0xFF, actual[i] >> shift & 0xFF, 24);
            }
        }
    }

    @Test
    public void openShowsPhotoBackgroundsAndPresetsAndSaveNeedsARun() {
        assertNotNull(((ImageView) activity.findViewById(R.id.edit_image_preview)).getDrawable());
        RecyclerView backgrounds = activity.findViewById(R.id.edit_lv_background);
        assertEquals(6, backgrounds.getAdapter().getItemCount());
        NodeViewList<?> presets = activity.findViewById(R.id.edit_node_list_threshold);
        // Four threshold presets, the last bound to 180 and the first checked at start; the list
        // stays hidden until the threshold button is pressed.
        assertEquals(4, presets.getChildCount());
        assertEquals(Integer.valueOf(180), ((NodeItemView<?>) presets.getChildAt(3)).getBindData());
        assertTrue(((NodeItemView<?>) presets.getChildAt(0)).isChecked());
        assertEquals(View.GONE, presets.getVisibility());
        // Unbounded, as in a scrolling parent, an item takes its content's size.
        NodeItemView<?> item = new NodeItemView<>(activity);
        item.setText("80");
        // measure(0, 0) passes UNSPECIFIED specs of size 0 on both axes.
        item.measure(0, 0);
        assertTrue(item.getMeasuredWidth() > 0);

        // Saving before any run shows a toast and starts nothing.
        click(R.id.edit_btn_save);
        assertEquals("no image can save", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoInvertAndThresholdReprocess() throws Exception {
        ImageView autoIcon = activity.findViewById(R.id.edit_iv_threshold_auto);
        // Auto thresholding is on when the screen opens, shown by the active icon.
        assertEquals(context.getDrawable(R.drawable.ic_auto_active).getConstantState(), autoIcon.getDrawable().getConstantState());
        // Auto off: the fixed threshold 80 makes every band white.
        assertColors(clickAndProcess(activity.findViewById(R.id.edit_btn_threshold_auto)), Color.WHITE, Color.WHITE, Color.WHITE);
        assertEquals(context.getDrawable(R.drawable.ic_auto_nor).getConstantState(), autoIcon.getDrawable().getConstantState());
        // Inversion is switched on here and stays on for the rest of this test, so every later
        // expectation is inverted.
        assertColors(clickAndProcess(activity.findViewById(R.id.edit_btn_invert)), Color.BLACK, Color.BLACK, Color.BLACK);

        NodeViewList<?> presets = activity.findViewById(R.id.edit_node_list_threshold);
        // Opening the presets alone starts no run.
        click(R.id.edit_btn_threshold);
        assertEquals(View.VISIBLE, presets.getVisibility());
        assertFalse(loading());
        // Bands 100 and 140 fall below this preset and 200 lies above it; light would be white and
        // dark black, so inverted that gives white, white, black.
        assertColors(clickAndProcess(presets.getChildAt(2)), Color.WHITE, Color.WHITE, Color.BLACK);
        // Exactly one preset is checked: the one clicked.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2, ((NodeItemView<?>) presets.getChildAt(i)).isChecked());
        }

        // Auto on: Otsu parts the bands between 140 and 200, inverted.
        assertColors(clickAndProcess(activity.findViewById(R.id.edit_btn_threshold_auto)), Color.WHITE, Color.WHITE, Color.BLACK);
        // The threshold button hides the presets and turns auto off at 80.
        assertColors(clickAndProcess(activity.findViewById(R.id.edit_btn_threshold)), Color.BLACK, Color.BLACK, Color.BLACK);
        assertEquals(View.GONE, presets.getVisibility());

        // A preset chosen while auto is on turns auto off.
        click(R.id.edit_btn_threshold_auto);
        // Auto is back on; this run's result is only checked for being two-tone.
        awaitResult(true);
        // This preset lies between 100 and 140, so with inversion only the 100 band comes out
        // white, and choosing it switches auto off.
        assertColors(clickAndProcess(presets.getChildAt(1)), Color.WHITE, Color.BLACK, Color.BLACK);
        assertEquals(context.getDrawable(R.drawable.ic_auto_nor).getConstantState(), autoIcon.getDrawable().getConstantState());
    }

    @Test
    public void tappedBackgroundBecomesWatermark() throws Exception {
        RecyclerView backgrounds = activity.findViewById(R.id.edit_lv_background);
        // Exact 2000 by 200 specs lay out enough rows that child 1 exists; RecyclerView creates no
        // children before layout.
        backgrounds.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        backgrounds.layout(0, 0, 2000, 200);
        ViewGroup forest = (ViewGroup) backgrounds.getChildAt(1);
        // Clicks only after the thumbnail has loaded into the item.
        waitFor(() -> ((ImageView) forest.findViewById(R.id.item_background_image)).getDrawable() != null);
        forest.performClick();
        // Not two-tone, because the image shows through the dark band.
        int[] bands = awaitResult(false);
        // Otsu makes the first band black, where the forest's green shows through.
        int green = bands[0];
        assertTrue(Integer.toHexString(green), Color.green(green) > 100 && Color.red(green) < 80);
        // Band 1 must match band 0's sampled colour within the tolerance, so both dark bands carry
        // the image; the light band stays white.
        assertColors(bands, green, green, Color.WHITE);
    }

    @Test
    public void colourChosenInDialogColoursResult() throws Exception {
        click(R.id.edit_btn_color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup sliders = (ViewGroup) ((AlertDialog) dialog).findViewById(R.id.custom);
        // Walks down through first children until reaching the container whose child 1 is a
        // SeekBar; its children 2 and 3 are the sliders set to 0 below.
        while (!(sliders.getChildAt(1) instanceof SeekBar)) {
            sliders = (ViewGroup) sliders.getChildAt(0);
        }
        ((SeekBar) sliders.getChildAt(2)).setProgress(0);
        ((SeekBar) sliders.getChildAt(3)).setProgress(0);
        // The button reaches its listener through the main looper.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Otsu leaves bands 0 and 1 dark and band 2 light; after the choice the light band comes
        // out red while the dark ones stay black.
        assertColors(awaitResult(false), Color.BLACK, Color.BLACK, Color.RED);
    }

    @Test
    public void unwritableResultSaysError() throws Exception {
        // Replaces the external cache folder with a plain file of the same name so the run cannot
        // write its output; the folder is emptied first so that delete succeeds.
        File cache = context.getExternalCacheDir();
        for (File file : cache.listFiles()) {
            file.delete();
        }
        assertTrue(cache.delete() && cache.createNewFile());
        activity.findViewById(R.id.edit_btn_invert).performClick();
        waitFor(() -> !loading());
        // A failed run still removes the loading dialog and reports through a toast.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        // Removes the blocking file so the folder can be made again.
        cache.delete();
    }

    @Test
    public void backCloses() {
        click(R.id.edit_btn_back);
        assertTrue(activity.isFinishing());
    }
}
