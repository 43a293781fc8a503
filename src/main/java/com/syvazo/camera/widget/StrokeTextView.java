/*
 * Draws its text twice per frame: first in the stroke color with a thick stroke and fake bold to
 * form an outline, then in the fill color with no extra stroke on top. The color is swapped by
 * setting both the paint and, through reflection, TextView's private current-color field.
 */
package com.syvazo.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvazo.camera.R;

import java.lang.reflect.Field;

/**
 * Text view that draws its text with an outline in a second color.
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * This is the TextView's own paint from getPaint(), so changes to it affect what super.onDraw
     * draws.
     */
    TextPaint textPaint ;
    int textColor;
    int strokeColor;


    public StrokeTextView(Context context, int strokeColor, int color) {
        super(context);
        textPaint = getPaint();
        this.textColor = color;
        this.strokeColor = strokeColor;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        textPaint = getPaint();

        // 0xffffff as an int has a zero alpha byte, so a missing attribute yields a fully
        // transparent color.
        this.textColor= ta.getColor(R.styleable.StrokeTextView_textFillColor, 0xffffff);
        this.strokeColor= ta.getColor(R.styleable.StrokeTextView_textStrokeColor, 0xffffff);
        ta.recycle();

    }


    public StrokeTextView(Context context, AttributeSet attrs, int defStyle, int strokeColor, int color) {
        super(context, attrs, defStyle);
        textPaint = getPaint();
        this.textColor = color;
        this.strokeColor = strokeColor;
    }

    private boolean strokeEnabled = true;

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            setTextColorUseReflection(strokeColor);
            // A 5px stroke with FILL_AND_STROKE widens each glyph. The fill pass drawn afterwards
            // covers the middle and leaves the widened edge visible as the outline.
            textPaint.setStrokeWidth(5);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(true);
            textPaint.setShadowLayer(1f, 0f, 0f, 0);

            super.onDraw(canvas);
            setTextColorUseReflection(textColor);
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(false);
            // A shadow radius of 0 removes the shadow layer again before the fill pass.
            textPaint.setShadowLayer(0f, 0f, 0f, 0);
        }
        // With the stroke enabled, this second call draws the fill pass; otherwise it is the only
        // draw.
        super.onDraw(canvas);
    }

    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            // A missing field or an access failure is only printed, and the paint color below is
            // still set.
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textPaint.setColor(color);
    }
}
