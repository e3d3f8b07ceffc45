/*
 * Places each child so that its centre sits at the fractions px and py of this layout's measured
 * width and height. Those fractions come from the PercentLayout styleable attributes on each
 * child. Children are measured with the parent's specs and keep their measured size. Nothing keeps
 * them inside the bounds, so a child near an edge can extend past it, and children may overlap.
 */
package com.cysanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cysanex.tangshanquan.R;

public class PercentLayout extends ViewGroup {
    /**
     * These hold this layout's own measured size, refreshed on each onLayout, not the device
     * screen.
     */
    public int screen_width;
    public int screen_heigth;

    public PercentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PercentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PercentLayout(Context context) {
        super(context);
        initView(context);
    }


    public void initView(Context context){

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {
        int count = getChildCount();

        screen_width = getMeasuredWidth();
        screen_heigth = getMeasuredHeight();

        // Each child is centred on its (px, py) fraction of this layout's size
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lParams = (LayoutParams) child.getLayoutParams();
            int h = child.getMeasuredHeight();
            int w = child.getMeasuredWidth();

            // Example: width 1000, px 0.25 and a child 200 wide give startx 250 - 100 = 150 and
            // endx 350. w / 2 is integer division, so a child 201 wide is laid out 200 wide.
            int startx = (int) (screen_width * lParams.px - w / 2);
            int endx = (int) (screen_width * lParams.px + w / 2);
            int starty = (int) (screen_heigth * lParams.py - h / 2);
            int endy = (int) (screen_heigth * lParams.py + h / 2);

            child.layout(startx, starty, endx, endy);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, so their sizes are ready when onLayout reads them.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Params of another type fail this check and are converted through generateLayoutParams,
        // which makes the cast in onLayout succeed.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // px and py stay 0, so a child with default params is centred on the top-left corner.
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Only width and height carry over; px and py are 0.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {

        /**
         * Fractions of the layout's size; 0.5 for both puts the child's centre at the middle.
         */
        public float px;
        public float py;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout);
            // A missing attribute defaults to 0.
            px = typeArray.getFloat(R.styleable.PercentLayout_px, 0);
            py = typeArray.getFloat(R.styleable.PercentLayout_py, 0);
            typeArray.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);

        }

    }

}
