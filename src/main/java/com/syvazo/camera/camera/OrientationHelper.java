/*
 * Tracks screen rotation in degrees. Between enable and disable, an OrientationEventListener
 * watches the sensor. Whenever the attached Display reports a rotation different from the last one
 * seen, that rotation is mapped through ROTATION_DEGREES, stored, and passed to the subclass's
 * onRotationChanged. getOrientation returns the last stored value, which is 0 until a change
 * arrives.
 */
package com.syvazo.camera.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;

/**
 * 横竖屏切换监控
 */
abstract class OrientationHelper {
    /**
     * The keys 0 to 3 are the rotation values that Display.getRotation returns for 0, 90, 180 and
     * 270 degrees.
     */
    final static SparseIntArray ROTATION_DEGREES = new SparseIntArray();
    static {
        ROTATION_DEGREES.put(0, 0);
        ROTATION_DEGREES.put(1, 90);
        ROTATION_DEGREES.put(2, 180);
        ROTATION_DEGREES.put(3, 270);
    }

    Display display;

    private int orientation = 0;
    public OrientationHelper(Context context) {
        orientationListener = new OrientationEventListener(context) {
            // Starting at -1 guarantees that the first reading always counts as a change. The
            // value is not reset by disable.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int o){
                // Readings are skipped while the device lies flat (ORIENTATION_UNKNOWN) and after
                // disable has cleared the display.
                if (o == ORIENTATION_UNKNOWN || display == null)
                    return;
                final int newRotation = display.getRotation();
                if (lastRotation != newRotation) {
                    lastRotation = newRotation;
                    setOrientation(ROTATION_DEGREES.get(newRotation));
                }
            }
        };
    }

    public int getOrientation() {
        return orientation;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
        onRotationChanged(orientation);
    }

    public abstract void onRotationChanged(int rotation);

    /** Starts passing the rotation of the given display on to onRotationChanged. */
    void enable(Display display) {
        // The display is set before the listener starts, because callbacks return early while it
        // is null.
        this.display = display;
        orientationListener.enable();
    }

    void disable() {
        orientationListener.disable();
        display = null;
    }

    private final OrientationEventListener orientationListener;
}
