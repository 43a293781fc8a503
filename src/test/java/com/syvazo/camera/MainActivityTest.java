/*
 * Exercises the camera screen with cameras faked through Robolectric. Two cameras are registered
 * before each test, and a shadow of Camera hands takePicture's JPEG callback a fixed byte array at
 * once. Tests launch through the package's launcher intent, with or without the three permissions
 * granted. They read the open Camera out of CameraView's private field and drive it with clicks
 * and synthetic touch events. Capture is followed to the editor intent and the file it names;
 * flash, facing, focus, zoom and pause-resume are checked on the camera's parameters and shadow
 * state.
 */
package com.syvazo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;

import com.syvazo.camera.camera.CameraView;
import com.syvazo.camera.view.activity.EditActivity;
import com.syvazo.camera.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PictureCamera.class)
public class MainActivityTest {
    /**
     * Bytes the shadow camera returns as the picture; the stored file must equal them exactly.
     */
    static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
    /**
     * Order matters: the permission request is compared element by element against this array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's camera, handing the JPEG callback real bytes. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        /**
         * Calls only the JPEG callback, synchronously on the calling thread; the shutter and raw
         * callbacks are never invoked.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraView cameraView;

    @Before
    public void addCameras() {
        // A device's package always carries its signing certificate.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // Camera id 0 faces back (0) with orientation 90; id 1 faces front (1) with orientation
        // 270.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void tearDown() {
        // ShadowCamera keeps camera info in static state, so it is cleared to start each test with
        // exactly two cameras.
        ShadowCamera.clearCameraInfo();
        // controller stays null if a test fails before launching.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        // Launching through the launcher intent also proves MainActivity is the launch target.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        cameraView = activity.findViewById(R.id.main_camera_view);
    }

    private void launchGranted() {
        // Granted before launch, so the camera is already open when launch returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launch();
    }

    private Camera.Parameters parameters() {
        return openedCamera().getParameters();
    }

    /**
     * Reads CameraView's private camera field; null means no camera is open, and a reflection
     * failure becomes a test failure.
     */
    private Camera openedCamera() {
        try {
            java.lang.reflect.Field field = CameraView.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(cameraView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float... xy) {
        // Takes x, y pairs, one per pointer, with pointer ids 0, 1 and so on in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Precision 1 on both axes and zero for meta state, buttons, device, edge flags, source
        // and flags; the event goes straight to the camera view.
        cameraView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void startAsksForPermissionsThenStartsCameraOrSaysNoPermission() {
        launch();
        // Without grants, launch requests all three permissions with code 16 and opens no camera.
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, openedCamera());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial shows a toast and still opens nothing.
        activity.onRequestPermissionsResult(16, PERMISSIONS, denied);
        assertEquals("no permission!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, openedCamera());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(16, PERMISSIONS, granted);
        // A grant opens the camera and starts its preview, and something must be logged under the
        // tag checked next.
        assertTrue(shadowOf(openedCamera()).isPreviewing());
        assertTrue(ShadowLog.getLogsForTag("SophixManager").size() > 0);
    }

    private Intent capture(ImageButton capture) throws InterruptedException {
        capture.performClick();
        // The button is disabled as soon as it is pressed.
        assertFalse(capture.isEnabled());
        // Autofocus is completed by hand, reporting success, before waiting for the editor to
        // start.
        shadowOf(openedCamera()).invokeAutoFocusCallback(true, openedCamera());
        Intent next = null;
        // Polls for up to 200 rounds of 10 ms, idling the main looper each time, giving work on
        // other threads time to finish; null if nothing starts.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void captureStoresPictureAndOpensEditorOnlyOnceWritten() throws Exception {
        // A file standing where the photo folder goes: the write fails.
        File photoDir = new File(context.getExternalCacheDir(), "photo");
        assertTrue(photoDir.createNewFile());
        launchGranted();
        ImageButton capture = activity.findViewById(R.id.main_btn_capture);
        // No editor opens on a failed write, and the button is enabled again for another try.
        assertEquals(null, capture(capture));
        assertTrue(capture.isEnabled());
        // The first activity is destroyed here; tearDown destroys only the second.
        controller.pause().stop().destroy();

        assertTrue(photoDir.delete());
        launchGranted();
        capture = activity.findViewById(R.id.main_btn_capture);
        Intent next = capture(capture);
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        File stored = new File(next.getStringExtra("intent_extra_photo_path"));
        // The stored photo sits in the photo folder of the external cache and holds exactly the
        // bytes the camera returned.
        assertEquals(photoDir, stored.getParentFile());
        assertArrayEquals(JPEG, Files.readAllBytes(stored.toPath()));
        assertTrue(capture.isEnabled());
    }

    @Test
    public void flashTogglesCameraIconAndPreference() {
        launchGranted();
        ImageButton flash = activity.findViewById(R.id.main_btn_flash);
        click(R.id.main_btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters().getFlashMode());
        assertEquals(context.getDrawable(R.drawable.ic_flash).getConstantState(), flash.getDrawable().getConstantState());
        // Defaults opposite to the expected value make a missing key fail the check; the
        // preference file is named after the package.
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("SHARE_KEY_FLASH_STATUS", false));

        click(R.id.main_btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
        assertEquals(context.getDrawable(R.drawable.ic_no_flash).getConstantState(), flash.getDrawable().getConstantState());
        assertFalse(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("SHARE_KEY_FLASH_STATUS", true));
    }

    @Test
    public void switchButtonAndDoubleTapChangeFacing() {
        launchGranted();
        click(R.id.main_btn_camera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraView.getFacing());
        // The front camera is id 1, as registered in addCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(openedCamera()).isPreviewing());

        for (int tap = 0; tap < 2; tap++) {
            // Two down-up taps at the same spot, each followed by 50 ms of looper time, act as a
            // double tap and switch back to the back camera, id 0.
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_UP, 100, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, cameraView.getFacing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapFocusesThereAndPinchZooms() {
        launchGranted();
        Camera.Parameters parameters = parameters();
        // Enables one focus area and zoom up to 30 on the live camera, so tap-to-focus and pinch
        // have something to act on.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.setZoom(0);
        openedCamera().setParameters(parameters);
        float x = cameraView.getWidth() / 4f;
        float y = cameraView.getHeight() * 3 / 4f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Advances the main looper's clock 310 ms before checking that focus was asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        assertTrue(shadowOf(openedCamera()).hasRequestedAutoFocus());
        View marker = activity.findViewById(R.id.focusMarkerContainer);
        // The focus marker is centred horizontally on the tap, within a pixel.
        assertEquals(x - marker.getWidth() / 2, marker.getTranslationX(), 1);
        android.graphics.Rect area = parameters().getFocusAreas().get(0).rect;
        // Camera areas span -1000 to 1000 on each axis. An x at a quarter of the width maps to
        // 0.25 × 2000 - 1000 = -500, and a y at three quarters maps to 0.75 × 2000 - 1000 = 500.
        assertEquals(-500, area.centerX());
        assertEquals(500, area.centerY());

        float w = cameraView.getWidth();
        float h = cameraView.getHeight();
        touch(MotionEvent.ACTION_DOWN, w / 4, h / 4);
        // A second pointer lands with pointer index 1 encoded in the action. Both moves push the
        // fingers further apart, first to an eighth from each corner and then to the corners,
        // which must raise the zoom above 0.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 4, h / 4, w * 3 / 4, h * 3 / 4);
        touch(MotionEvent.ACTION_MOVE, w / 8, h / 8, w * 7 / 8, h * 7 / 8);
        touch(MotionEvent.ACTION_MOVE, 0, 0, w, h);
        assertTrue(parameters().getZoom() > 0);
    }

    @Test
    public void pauseStopsAndResumeRestartsWithDisplayRotation() {
        launchGranted();
        Camera first = openedCamera();
        controller.pause();
        // Pausing releases the camera.
        assertTrue(shadowOf(first).isReleased());

        // Rotates the display while paused; resume then opens a new Camera object and starts its
        // preview.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.resume();
        assertTrue(shadowOf(openedCamera()).isPreviewing());
        assertNotEquals(first, openedCamera());
        // With the back camera mounted at 90 and the display at 90, 90 - 90 gives 0 for both the
        // picture rotation and the preview orientation.
        assertEquals(0, shadowOf(parameters()).getRotation());
        assertEquals(0, shadowOf(openedCamera()).getDisplayOrientation());
    }
}
