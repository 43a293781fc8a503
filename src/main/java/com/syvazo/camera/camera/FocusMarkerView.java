/*
 * Shows a tap-to-focus marker built from layout_focus_marker. The container starts invisible, and
 * showAt moves it to a point given as fractions of this view's size, then runs two chained
 * animations. The container shrinks from 1.36x to full size in 330 ms and, once that ends, fades
 * out over 800 ms after a 750 ms delay. The fill grows from zero to full size in 330 ms and then
 * fades over 800 ms with no delay. Calling showAt again cancels the running animations and
 * restarts from these starting values.
 */
package com.syvazo.camera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvazo.camera.R;

public class FocusMarkerView extends FrameLayout {
    private ImageView fill;
    private FrameLayout container;

    public FocusMarkerView(Context context) {
        this(context, null);
    }

    public FocusMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_marker, this);
        container = findViewById(R.id.focusMarkerContainer);
        fill = findViewById(R.id.fill);
        container.setAlpha(0f);
    }

    /**
     * Shows the marker at a point given as fractions of the view's width and height.
     */
    public void showAt(float xInRatio, float yInRatio) {
        float x = getWidth()*xInRatio;
        float y = getHeight()*yInRatio;
        // Half the container's width is subtracted to center it on the point. For example, a
        // 1000-wide view at xInRatio 0.5 with a 100-wide container gives a translation of 450.
        int marginX = (int) (x - container.getWidth() / 2);
        int marginY = (int) (y - container.getWidth() / 2);

        container.setTranslationX(marginX);
        container.setTranslationY(marginY);

        // The listeners are cleared before cancelling, because cancel still fires onAnimationEnd.
        // Without this step, the old run's callback would queue a fade over the new marker.
        container.animate()
                .setListener(null).cancel();
        fill.animate()
                .setListener(null).cancel();


        // These lines reset the starting state, so a repeated tap replays the full animation from
        // scratch.
        fill.setScaleX(0);
        fill.setScaleY(0);
        fill.setAlpha(1f);

        container.setScaleX(1.36f);
        container.setScaleY(1.36f);
        container.setAlpha(1f);

        container.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(0)
                .setDuration(330)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The follow-up fade clears its listener, so finishing it does not chain
                        // yet another animation.
                        container.animate()
                                .alpha(0f)
                                .setStartDelay(750)
                                .setDuration(800)
                                .setListener(null)
                                .start();
                    }
                })
                .start();


        fill.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(330)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fill.animate()
                            .alpha(0f)
                            .setDuration(800)
                            .setListener(null)
                            .start();
                    }
                })
                .start();
    }
}
