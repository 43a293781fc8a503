/*
 * Builds its layout in code: a preview strip above three 0–255 sliders for red, green and blue.
 * The sliders hold the only colour state. getColor reads them each time, both when a slider change
 * repaints the preview and when OK reports the choice.
 */
package com.syvazo.camera.view.dialog.color;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Red, green and blue sliders that start at the given colour, a preview of the colour, and OK
 * that reports it.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final View preview;
    /**
     * Index 0 is red, 1 green and 2 blue, matching the values array and getColor.
     */
    private final SeekBar[] channels = new SeekBar[3];
    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        // The strip's height of 120 is in pixels.
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        // Only red, green and blue are taken, and Color.rgb gives full opacity, so an initialColor
        // of 0x80FF0000 comes back as 0xFFFF0000.
        int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < 3; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            // The listener is attached only after setProgress, so these starting values don't
            // reach onProgressChanged; the preview is painted once after the loop instead.
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(this);
            layout.addView(channels[i]);
        }
        preview.setBackgroundColor(getColor());
        setView(layout);
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, OK only closes the dialog.
                if (listener != null) {
                    listener.onColorSelected(getColor());
                }
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Repaints on any change, whether from the user or from setProgress.
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
