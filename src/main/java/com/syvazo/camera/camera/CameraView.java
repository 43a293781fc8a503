/*
 * A camera preview widget built on the android.hardware.Camera API. It stacks a SurfaceView for
 * the preview under a focus marker. start opens the camera for the current facing, picks preview
 * and picture sizes, and lets an OrientationHelper keep the preview turned to the display through
 * applyRotation. start and stop bracket the camera's use; between them, takePicture, setFlash,
 * setFacing and the gesture hooks work on the open camera. While no camera is open, each of these
 * does nothing or only stores its setting.
 */
package com.syvazo.camera.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera preview driving android.hardware.Camera. A tap focuses there, a pinch zooms and a double
 * tap switches between the back and front cameras. Facing values are Camera.CameraInfo's.
 */
public class CameraView extends GestureCameraView implements SurfaceHolder.Callback {

    /** Receives each taken picture as JPEG bytes. */
    public abstract static class PictureCallback {
        public void onPictureTaken(CameraView view, byte[] data) {
        }
    }

    private final SurfaceView preview;
    private final FocusMarkerView focusMarker;
    private final OrientationHelper orientationHelper;
    /**
     * Called in the order they were added, each with the same JPEG bytes.
     */
    private final List<PictureCallback> callbacks = new ArrayList<>();

    /**
     * Null while closed; start, stop and every public operation test it before touching the
     * camera.
     */
    private Camera camera;
    /**
     * Filled in by start from the camera actually opened and read by applyRotation, so the
     * rotation uses that camera's sensor orientation and facing.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * 0 means off. The value is kept across stop and start, so a reopened camera gets the same
     * flash setting.
     */
    private int flash = 0;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the preview, so the marker draws on top of it.
        focusMarker = new FocusMarkerView(context);
        addView(focusMarker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        orientationHelper = new OrientationHelper(context) {
            @Override
            public void onRotationChanged(int rotation) {
                // The helper reports the display rotation in degrees.
                applyRotation(rotation);
            }
        };
    }

    /** Opens the camera of the current facing and starts its preview. Does nothing if open. */
    public void start() {
        // A second start while open is harmless.
        if (camera != null) {
            return;
        }
        int id = findCameraId(facing);
        // With no camera of this facing, such as no front camera, start leaves the view closed.
        if (id < 0) {
            return;
        }
        camera = Camera.open(id);
        Camera.getCameraInfo(id, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        // Preview and picture sizes are chosen separately from their own lists, so the two may
        // differ.
        Size previewSize = chooseSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        Size pictureSize = chooseSize(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        // The sizes are set before the preview starts, because the preview size can't change while
        // previewing.
        camera.setParameters(parameters);
        applyFlash();
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The camera field is already set at this point, so rotation reports reach applyRotation
        // instead of being dropped by its null check; the current display rotation is then handed
        // to the helper as its starting value.
        orientationHelper.enable(display);
        orientationHelper.setOrientation(OrientationHelper.ROTATION_DEGREES.get(display.getRotation()));
        startPreview();
    }

    public void stop() {
        if (camera != null) {
            orientationHelper.disable();
            camera.stopPreview();
            // release frees the camera for other apps, and clearing the field lets start open it
            // again.
            camera.release();
            camera = null;
        }
    }

    public void addCallback(PictureCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Takes a picture and hands its JPEG bytes to every callback. With focusFirst the camera
     * focuses first.
     */
    public void takePicture(boolean focusFirst) {
        if (camera == null) {
            return;
        }
        if (focusFirst) {
            // The shot goes ahead whether or not focusing succeeded.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focused) {
                    capture();
                }
            });
        } else {
            capture();
        }
    }

    private void capture() {
        // The shutter and raw callbacks are null, so only the JPEG data arrives.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                for (PictureCallback callback : callbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
                // The preview stops after a picture.
                taken.startPreview();
            }
        });
    }

    /** 1 turns the flash on, 0 off. */
    public void setFlash(int flash) {
        this.flash = flash;
        applyFlash();
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        // Any value but 1 means off; for example, 2 turns the flash off.
        String mode = flash == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode, or a camera with no flash (a null list), leaves the parameters
        // unchanged.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Switches to the camera of the given facing, reopening it if it is open. */
    public void setFacing(int facing) {
        // The same facing does nothing. A new facing while closed is only stored, and the next
        // start uses it.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            // The open camera has to be released before the other one can be opened.
            stop();
            start();
        }
    }

    public int getFacing() {
        return facing;
    }

    /**
     * The largest size of DEFAULT_ASPECT_RATIO, or the largest size at all when none has it.
     */
    static Size chooseSize(List<Camera.Size> sizes) {
        Size largest = null;
        Size matching = null;
        for (Camera.Size cameraSize : sizes) {
            Size size = new Size(cameraSize.width, cameraSize.height);
            // Ties keep the size listed first, since the comparison is strict.
            if (largest == null || size.getArea() > largest.getArea()) {
                largest = size;
            }
            // A matching size wins even when it is smaller; for example, if 1280x720 matches
            // DEFAULT_ASPECT_RATIO and 4000x3000 doesn't, 1280x720 is returned.
            if (CameraDefaults.DEFAULT_ASPECT_RATIO.matches(size)
                    && (matching == null || size.getArea() > matching.getArea())) {
                matching = size;
            }
        }
        return matching != null ? matching : largest;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first id with this facing wins, and -1 means none was found.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Turns the preview to the display's rotation (in degrees) and tells the camera the rotation
     * to write into the JPEG's EXIF.
     */
    private void applyRotation(int displayDegrees) {
        if (camera == null) {
            return;
        }
        int displayOrientation;
        int pictureRotation;
        // A front camera's image is mirrored, so its preview turns the other way. With sensor 270
        // at display 90, the picture rotation is (270+90)%360 = 0 and the display orientation 0.
        // At display 0, the picture rotation is 270 and the display orientation (360-270)%360 =
        // 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            pictureRotation = (cameraInfo.orientation + displayDegrees) % 360;
            displayOrientation = (360 - pictureRotation) % 360;
        } else {
            // With sensor 90, display 0 gives 90 for both values and display 90 gives 0. Adding
            // 360 keeps the result non-negative when the display angle exceeds the sensor's; for
            // example, 90-270 gives 180.
            pictureRotation = (cameraInfo.orientation - displayDegrees + 360) % 360;
            displayOrientation = pictureRotation;
        }
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation);
        camera.setParameters(parameters);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start may run before the surface exists, so the preview is attached again once the
        // surface is created.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onSingleTap(float xInRatio, float yInRatio) {
        // The marker appears even when no camera is open.
        focusMarker.showAt(xInRatio, yInRatio);
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Cameras without focus-area support still autofocus, just on their own area.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Focus areas run from -1000 to 1000 on both axes.
            int x = (int) (xInRatio * 2000 - 1000);
            int y = (int) (yInRatio * 2000 - 1000);
            // A tap at (0.5, 0.5) maps to (0, 0) and gives the area (-100,-100)-(100,100). A tap
            // at x 0.98 maps to 960, and its right edge is clamped from 1060 to 1000. A weight of
            // 1000 is the highest allowed.
            Rect area = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000),
                    Math.min(x + 100, 1000), Math.min(y + 100, 1000));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        // The focus result is not used.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focused) {
            }
        });
    }

    @Override
    protected void onDoubleTap2() {
        setFacing(facing == Camera.CameraInfo.CAMERA_FACING_BACK ?
                Camera.CameraInfo.CAMERA_FACING_FRONT :
                Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Zooms by the pinch's change in scale, spread over the camera's zoom range. */
    @Override
    protected void onScale2(float scaleFactor, boolean firstCall) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            // The zoom step scales with the zoom range. For example, with max 60 and zoom 10, a
            // scaleFactor of 1.1 gives 10 + 0.1×60 = 16, while 0.5 gives -20, which is clamped to
            // 0.
            int zoom = Math.round(parameters.getZoom() + (scaleFactor - 1) * maxZoom);
            parameters.setZoom(Math.max(0, Math.min(maxZoom, zoom)));
            camera.setParameters(parameters);
        }
    }
}
