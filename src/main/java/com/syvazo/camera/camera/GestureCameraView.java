/*
 * Sends every touch on this layout, including touches aimed at its children, into a tap detector
 * and a pinch-scale detector. It turns their results into three abstract callbacks for subclasses:
 * a double tap, a confirmed single tap given as fractions of the view's size, and scale steps.
 * onInterceptTouchEvent always returns true, so children never receive touches. onTouchEvent
 * always claims the event, so both detectors see the whole gesture stream.
 */
package com.syvazo.camera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public abstract class GestureCameraView extends FrameLayout {
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public GestureCameraView(Context context) {
        this(context, null);
    }

    public GestureCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetector(context, tapListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to both detectors, so taps and pinches are recognized independently of
        // each other.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTap2();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap is divided by the view's size. For example, a tap at (540, 960) on a
            // 1080x1920 view becomes (0.5, 0.5), the form that FocusMarkerView.showAt accepts.
            onSingleTap(e.getX() / getWidth(), e.getY() / getHeight());
            return super.onSingleTapConfirmed(e);
        }
    };

    protected abstract void onDoubleTap2();

    protected abstract void onSingleTap(float xInRatio, float yInRatio);

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            onScale2(detector.getScaleFactor(), false);
            // Returning true marks the event as handled, so the next getScaleFactor is measured
            // from this event rather than piling up from the start of the pinch.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            onScale2(detector.getScaleFactor(), true);
            // Returning true here is what lets the detector keep reporting the pinch; firstCall is
            // true only on this path.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    /**
     * @param scaleFactor the detector's current scale factor
     * @param firstCall true when the scale gesture begins
     */
    protected abstract void onScale2(float scaleFactor, boolean firstCall);
}
