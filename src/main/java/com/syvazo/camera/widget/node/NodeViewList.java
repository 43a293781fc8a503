/*
 * Lays out one NodeItemView per data item in a horizontal row, each slightly larger than the one
 * before, joined by outlined bars drawn between neighbors. Data passed to setNodeViewDatas becomes
 * children. onMeasure sizes them and creates the paints, and onLayout places them from the
 * measured widths, centered on the row's vertical middle. onDraw draws the connectors using the
 * same spacing, and clicks on a child are forwarded to a listener.
 */
package com.syvazo.camera.widget.node;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syvazo.base.utils.DensityUtils;

public class NodeViewList<T> extends ViewGroup implements View.OnClickListener {
    /**
     * Receives the clicked node, whose bound value is available from getBindData().
     */
    public interface NodeItemClickListener<T> {
        void onItemClick(NodeItemView<T> node);
    }

    public NodeViewList(Context context) {
        this(context, null);
    }

    public NodeViewList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // nodeViewDatas is still null during construction, so no children are created here.
        createNodeViews();
    }

    private float itemSpacing = DensityUtils.dp2px(getContext(), 40);// default 40dp
    private T[] nodeViewDatas;
    private Paint strokePaint;
    private Paint fillPaint;
    private NodeItemClickListener callBack;
    private int centerY;

    /**
     * Each call adds new children after any already present, and no existing child is removed
     * here.
     */
    public void setNodeViewDatas(T... nodeViewDatas) {
        this.nodeViewDatas = nodeViewDatas;
        createNodeViews();
    }

    /**
     * create each item
     */
    private void createNodeViews() {
        if (nodeViewDatas != null) {
            for (int i = 0; i < nodeViewDatas.length; i++) {
                NodeItemView<T> nodeItemView = new NodeItemView<>(getContext());
                nodeItemView.setBindData(nodeViewDatas[i]);
                addView(nodeItemView);
                nodeItemView.setOnClickListener(this);
            }
            // ViewGroup skips onDraw by default; this enables it so the connectors get drawn.
            setWillNotDraw(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The result of super is replaced by setMeasuredDimension below, so the parent's
        // constraints do not limit the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // get each item bounds
        float itemSize = DensityUtils.dp2px(getContext(), 10);   //default 10dp
        // onDraw uses the paints created here, so drawing depends on a measure pass having run
        // first.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.LTGRAY);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        int itemViewCount = getChildCount();

        float startX = 0;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < itemViewCount; i++) {
            View nodeItemView = getChildAt(i);
            left = (int) startX;
            // each item grows by 2dp over the previous one
            right = (int) (itemSize + DensityUtils.dp2px(getContext(), 2));
            itemSize = right;
            // Each item is twice its grown size in width and height. At density 1, item 0 grows to
            // 12 and so is 24x24 at x 0, and startX moves to 24 + 40 = 64. Item 1 grows to 14, so
            // it is 28x28 at x 64 and ends at 92.
            startX += right * 2;
            right = (int) startX;
            startX += itemSpacing;
            bottom = (int) (2 * itemSize);
            measureChild(nodeItemView, MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.EXACTLY));
            top = Math.max(top, bottom);
        }
        // Width is the right edge of the last item and height is the tallest item: 92x28 for the
        // two-item example, and 0x0 with no children.
        setMeasuredDimension(right, top);
        centerY = top / 2;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemViewCount = getChildCount();
        float startX = 0;
        for (int i = 0; i < itemViewCount; i++) {
            View nodeItemView = getChildAt(i);
            // The incoming bounds are ignored. Each child is placed from x 0 by its measured width
            // plus itemSpacing and centered on centerY, e.g. the 24px item gets top 14 - 12 = 2.
            l = (int) startX;
            startX += nodeItemView.getMeasuredWidth() + itemSpacing;
            t = centerY - nodeItemView.getMeasuredHeight() / 2;
            r = l + nodeItemView.getMeasuredWidth();
            b = t + nodeItemView.getMeasuredHeight();
            nodeItemView.layout(l, t, r, b);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemViewCount = getChildCount();
        float startX = 0;
        int barHalfHeight = DensityUtils.dp2px(getContext(), 2);
        int left = 0;
        for (int i = 0; i < itemViewCount; i++) {
            // connector line from the previous item's right edge to this item's left edge
            if (left != 0) {
                // The white fill is drawn first and the gray outline over it.
                canvas.drawRect(left, centerY - barHalfHeight, startX, centerY + barHalfHeight, fillPaint);
                canvas.drawRect(left, centerY - barHalfHeight, startX, centerY + barHalfHeight, strokePaint);
            }
            float itemRight = getChildAt(i).getMeasuredWidth() + startX;
            startX = itemRight + itemSpacing;
            left = (int) itemRight;
        }
    }


    /**
     * Forwards clicks on a node view to the callback.
     */
    @Override
    public void onClick(View nodeItemView) {
        // The node's checked state is not changed here; the node is only passed on.
        if (callBack!=null && nodeItemView instanceof NodeItemView)
            callBack.onItemClick((NodeItemView) nodeItemView);
    }


    public void setCallBack(NodeItemClickListener callBack) {
        this.callBack = callBack;
    }
}
