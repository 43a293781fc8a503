/*
 * Robolectric tests of photo picking through the Album library's AlbumActivity, started from
 * MainActivity's album button and from EditActivity's photo button. Setup grants permissions,
 * registers a fake media store that serves the files in DCIM/Camera, and writes three files there.
 * openPicker follows a click to the started picker intent and builds the picker, pick checks a
 * photo by file name and confirms, and pathOf reads a row's path from the picker's private state.
 * Each test then checks what the starting activity does with the chosen path.
 */
package com.syvazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.syvazo.camera.util.ImageLoader;
import com.syvazo.camera.view.activity.EditActivity;
import com.syvazo.camera.view.activity.MainActivity;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stands in for the device's media store: one image row for each file in DCIM/Camera. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, so the cursor carries exactly the
            // columns the query asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The directory is listed on every query, so files written in setUp are seen.
            File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
            // Only the external images URI gets rows; any other URI gets an empty cursor with the
            // requested columns.
            for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < files.length; i++) {
                // The type comes from the extension alone: the .gif file becomes image/gif and
                // everything else image/jpeg. date_added is the list index, so each row gets a
                // distinct value.
                cursor.newRow().add("_data", files[i].getPath()).add("bucket_display_name", "Camera")
                        .add("mime_type", files[i].getName().endsWith(".gif") ? "image/gif" : "image/jpeg")
                        .add("date_added", i).add("_size", files[i].length());
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The write methods do nothing, because
            // the tests only read.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File blue;

    @Before
    public void setUp() throws Exception {
        // Grants camera and storage permissions up front, so no activity stops at a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // Registers the fake provider under the media store's authority, so content queries for
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // Three files in all: a copy of the photo from EditActivityTest.writePhoto, a six-byte
        // .gif file, and a solid blue JPEG. Only the two JPEGs should reach the picker.
        Files.copy(EditActivityTest.writePhoto(context).toPath(), new File(camera, "bands.jpg").toPath());
        Files.write(new File(camera, "moving.gif").toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        blue = new File(camera, "blue.jpg");
        // 60 by 60 pixels of pure blue saved at quality 100, so decoded pixels stay close to blue
        // despite JPEG compression.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(blue)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Opens the picker that the given click started and waits for its photos and thumbnails. */
    private AlbumActivity openPicker(Activity from, int button) throws Exception {
        // Under Robolectric the click only records the intent for the picker, so the intent is
        // read back and the activity is built from it by hand.
        from.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // Rows and thumbnails arrive asynchronously; waiting for the first thumbnail's drawable
        // means the image loader has run.
        EditActivityTest.waitFor(() -> list.getChildCount() > 0);
        EditActivityTest.waitFor(() -> ((ImageView) list.getChildAt(0)
                .findViewById(com.yanzhenjie.album.R.id.iv_album_content_image)).getDrawable() != null);
        return picker;
    }

    /** Checks the picker's photo of the given file name and confirms. */
    private void pick(AlbumActivity picker, String name) throws Exception {
        RecyclerView list = picker.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // The child index is taken as the adapter position, which holds while every row is laid
        // out; with only two photos, it is.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pathOf(picker, i).endsWith(name)) {
                list.getChildAt(i).findViewById(com.yanzhenjie.album.R.id.check_box).performClick();
            }
        }
        android.support.v7.widget.Toolbar toolbar = picker.findViewById(com.yanzhenjie.album.R.id.toolbar);
        // Fires the toolbar's finish item directly rather than clicking it, then waits for the
        // picker to finish.
        toolbar.getMenu().performIdentifierAction(com.yanzhenjie.album.R.id.album_menu_finish, 0);
        EditActivityTest.waitFor(picker::isFinishing);
    }

    private static String pathOf(AlbumActivity picker, int position) throws Exception {
        // The file list lives only in the picker's private mAlbumFolders, read through reflection;
        // folder 0 is taken as the one holding every photo.
        java.lang.reflect.Field folders = AlbumActivity.class.getDeclaredField("mAlbumFolders");
        folders.setAccessible(true);
        return ((java.util.List<com.yanzhenjie.album.AlbumFolder>) folders.get(picker)).get(0)
                .getAlbumFiles().get(position).getPath();
    }

    @Test
    public void cameraScreenPicksPhotoIntoEditorWithoutGifs() throws Exception {
        // Robolectric creates CameraApplication here, so the loader it registered has to be the
        // active one.
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof ImageLoader);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlbumActivity picker = openPicker(main, R.id.main_btn_album);
        RecyclerView list = picker.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // Three files exist but only two rows show, so the picker dropped one; the path check
        // below confirms it was the GIF.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(pathOf(picker, i).endsWith(".gif"));
        }

        pick(picker, "blue.jpg");
        // After the picker closes, MainActivity passes the chosen path on to EditActivity in the
        // intent_extra_photo_path extra.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(blue.getPath(), edit.getStringExtra("intent_extra_photo_path"));

        // Cancelling with back must start nothing at all.
        picker = openPicker(main, R.id.main_btn_album);
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editorPicksWatermarkAndReprocessesOneSecondLater() throws Exception {
        Intent intent = new Intent(context, EditActivity.class)
                .putExtra("intent_extra_photo_path", EditActivityTest.writePhoto(context).getPath());
        // Kept as a controller so the editor can be paused, stopped and destroyed at the end.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        EditActivity editor = controller.get();
        pick(openPicker(editor, R.id.edit_btn_photo), "blue.jpg");

        // At 900 ms after the pick no loading dialog exists yet, so processing has not begun
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(editor.getFragmentManager().findFragmentByTag("LoadingDialog"));
        // The last 100 ms bring the clock to one full second, the delay in the test's name; the
        // wait then holds until no loading dialog remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EditActivityTest.waitFor(() -> editor.getFragmentManager().findFragmentByTag("LoadingDialog") == null);
        editor.findViewById(R.id.edit_btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving starts an activity that carries the written file's path in EXTRA_PATH.
        String result = shadowOf(editor).getNextStartedActivity().getStringExtra("EXTRA_PATH");
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(result);
        // Otsu leaves the first band black, where the picked blue photo shows through.
        assertTrue(Integer.toHexString(bitmap.getPixel(15, 20)), Color.blue(bitmap.getPixel(15, 20)) > 200
                && Color.red(bitmap.getPixel(15, 20)) < 60);
        // Takes the editor through the rest of its lifecycle so it is torn down before the next
        // test.
        controller.pause().stop().destroy();
    }
}
