/*
 * Renders its drawable into an offscreen bitmap scaled to cover the view, then cuts that bitmap to
 * a circle or a rounded rectangle using a mask of the same size, and draws the result. The shape
 * and corner radius come from XML attributes or the setters, and for the circle the view is
 * measured square. The masked bitmap is kept only through a weak reference, while the mask bitmap
 * is kept strongly. invalidate() drops both, so the next onDraw rebuilds them from the current
 * drawable, size and shape.
 */
package com.syvazo.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.syvazo.camera.R;

import java.lang.ref.WeakReference;

/**
 * Image view clipped to a circle (type 0) or a round rect (type 1, default).
 */

public class RoundImageView extends AppCompatImageView {
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius defaults to defaultRadiusDp converted to pixels. The field initializer
        // has already run by this point.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
        // getDimensionPixelSize rounds the attribute to whole pixels. When the attribute is
        // absent, the dp default is converted with the display density, e.g. 10dp gives 30px at
        // density 3.
        borderRadius = a.getDimensionPixelSize(
                R.styleable.RoundImageView_borderRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultRadiusDp, getResources().getDisplayMetrics())
        );
        // The shape: 0 for circle, 1 for round rect.
        shapeType = a.getInt(R.styleable.RoundImageView_type, 1);// default round rect
        // A TypedArray must be recycled after reading, and every value needed has already been
        // copied into fields by this point.
        a.recycle();

        // init paint
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private Paint paint;
    private int shapeType;
    private int borderRadius;
    private int defaultRadiusDp = 10;
    /**
     * DST_IN keeps destination pixels only where the source is opaque, scaled by the source alpha.
     * Drawing the mask onto the image therefore clears everything outside the shape.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Held weakly, so the garbage collector may clear it between frames, and onDraw then rebuilds
     * it from the drawable. The mask below is held strongly until invalidate() recycles it.
     */
    private WeakReference<Bitmap> cachedBitmap;
    private Bitmap maskBitmap;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the circle shape forces a square, using the smaller measured side for both, e.g.
        // 300x200 becomes 200x200. createMask's circle depends on this, since it centers on half
        // the width.
        if (shapeType == 0) {
            int minLength = Math.min(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(minLength, minLength);
        }
    }

    @Override
    public void invalidate() {
        // Because both caches are cleared only here, a change of drawable, size or shape appears
        // only after invalidate() has been called.
        this.cachedBitmap = null;

        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Bitmap bitmap = null != cachedBitmap ? this.cachedBitmap.get() : null;

        // A recycled bitmap cannot be drawn, so it is treated like a cleared reference. With no
        // drawable, nothing is drawn at all.
        if (null == bitmap || bitmap.isRecycled()) {
            Drawable drawable = getDrawable();
            if (null != drawable) {
                int d_h = drawable.getIntrinsicHeight();
                int d_w = drawable.getIntrinsicWidth();
                // Bitmap.createBitmap throws for a zero width or height, so this path needs the
                // view laid out with a nonzero size.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(bitmap);

                /*
                   scale the drawable so that it covers the view:
                     1) for round rect, the larger of the width and height ratios
                     2) for circle, view width over the smaller drawable side
                 */
                float scale;
                // Example: a 200x100 round rect with a 400x400 drawable gives max(0.5, 0.25) =
                // 0.5, so 200x200. A 100x100 circle with a 400x200 drawable gives 100/200 = 0.5,
                // so 200x100.
                if (shapeType == 1)
                    scale = Math.max(getWidth() * 1.0f / d_w, getHeight() * 1.0f / d_h);
                else    // circle
                    scale = getWidth() * 1.0f / Math.min(d_w, d_h);

                // Bounds start at the origin, so any part beyond the view is cropped at the right
                // and bottom rather than centered.
                drawable.setBounds(0, 0, (int) (scale * d_w), (int) (scale * d_h));
                drawable.draw(drawCanvas);

                // re create the mask cache
                if (null == maskBitmap || maskBitmap.isRecycled())
                    maskBitmap = createMask();

                // reset() also clears the anti-alias flag set in initPaint. Filtering is turned
                // off and DST_IN is applied only for the mask pass.
                paint.reset();
                paint.setFilterBitmap(false);
                paint.setXfermode(xfermode);
                drawCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);
                // The new bitmap is drawn here and again by the block below, both times at the
                // origin.
                canvas.drawBitmap(bitmap, 0, 0, null);

                cachedBitmap = new WeakReference<>(bitmap);
            }
        }

        // Reached with either a cached bitmap or one just built. A missing drawable leaves the
        // view blank.
        if (bitmap != null) {
            paint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * @return A mask which matches the shape of this view.
     */

    public Bitmap createMask() {
        // The mask matches the view size so it lines up pixel for pixel with the image bitmap at
        // the origin. Under DST_IN only its alpha matters, not the black color.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        if (shapeType == 1) {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, paint);
        } else {
            // Half the width serves as both center and radius, which fits because onMeasure made
            // the view square for this shape, e.g. width 200 gives center (100,100) and radius
            // 100.
            int cy = getWidth() / 2;
            canvas.drawCircle(cy, cy, cy, paint);
        }
        return mask;
    }


    public void setBorderRadius(int borderRadius) {
        // The new radius takes effect the next time createMask runs.
        this.borderRadius = borderRadius;
    }

    public void setType(int shapeType) {
        // Values other than 0 and 1 are ignored, leaving the previous shape.
        if (shapeType == 0 || shapeType == 1) this.shapeType = shapeType;
    }

}
