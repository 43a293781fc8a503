/*
 * Button that draws a circular selector over its normal content: a ring colored by the checked
 * state, thin gray borders at the ring's outer and inner edges, and a solid dot when checked.
 * onMeasure computes the circle's geometry and onDraw uses it. Each view also carries one piece of
 * generic bound data for its owner to read back.
 */
package com.syvazo.camera.widget.node;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.syvazo.base.utils.DensityUtils;

/**
 * A circular, checkable node item.
 */
public class NodeItemView<T> extends AppCompatButton {

    public NodeItemView(Context context) {
        this(context, null);
    }

    public NodeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setAntiAlias(true);
        // fillPaint and checkedColor are field initializers, which run before this constructor
        // body, so both are ready here. The dot color is fixed at this point.
        fillPaint.setColor(checkedColor);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 4));
        ringPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public T getBindData() {
        return bindData;
    }

    private T bindData;
    private float centerX = 0;
    private float centerY = 0;
    private float radius = 0;
    private int checkedColor = Color.parseColor("#5397F4");
    private int uncheckedColor = Color.WHITE;
    private boolean checked = false;
    private Paint fillPaint = new Paint();
    private Paint ringPaint;
    private Paint borderPaint;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // circle centered in the measured size, inset by 1dp
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        this.centerX = viewWidth / 2f;
        this.centerY = viewHeight / 2f;
        // Example at density 1 with a 24x24 size: center (12,12) and radius 12 - 1 = 11.
        this.radius = Math.min(centerX, centerY) - DensityUtils.dp2px(getContext(), 1);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // invalidate() makes the new state appear on the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 中间圆环
        ringPaint.setColor(isChecked() ? checkedColor : uncheckedColor);
        // A stroke is centered on its path, so reducing the radius by half the stroke width puts
        // the ring inside the outer radius. With radius 11 and a 4px stroke, it spans 7 to 11.
        canvas.drawCircle(centerX, centerY, radius - ringPaint.getStrokeWidth() / 2, ringPaint);

        // view bound
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
        // These two gray circles trace the ring's outer and inner edges, at 11 and 7 in the
        // example.
        canvas.drawCircle(centerX, centerY, radius - ringPaint.getStrokeWidth(), borderPaint);

        if (isChecked()) // 内部实圆
        {
            // The dot's radius is 6dp less than the outer radius, e.g. 11 - 6 = 5 at density 1,
            // which leaves a gap inside the ring.
            canvas.drawCircle(centerX, centerY, radius - DensityUtils.dp2px(getContext(), 6), fillPaint);
        }
    }

    public void setBindData(T bindData) {
        this.bindData = bindData;
    }


}
