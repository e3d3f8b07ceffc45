/*
 * Shows a horizontally scrolling strip of square images, one per Person, each loaded from its img
 * through BitmapUtil. setData only stores the list and registers a one-shot pre-draw listener,
 * because the item size depends on getWidth, which is known only after layout. onPreDraw then
 * rebuilds every image. While is_touch is false every touch is swallowed, so the strip can be
 * neither scrolled nor tapped.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class NumHorizontalScrollView extends HorizontalScrollView implements
        ViewTreeObserver.OnPreDrawListener {


    private LinearLayout linearLayout;
    ViewTreeObserver vto;
    private List<Person> baseImages  = new ArrayList<Person>() ;
    private boolean is_touch = true;

    public NumHorizontalScrollView(Context context) {
        super(context);
        initView();
    }

    public NumHorizontalScrollView(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    public NumHorizontalScrollView(Context context, AttributeSet set,
                                   int defStyle) {
        super(context, set, defStyle);
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false also keeps the event from reaching the images.
        return is_touch ? super.dispatchTouchEvent(ev) : false;
    }

    private void initView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This LinearLayout is the single child that a HorizontalScrollView holds; all images go
        // inside it.
        addView(linearLayout);
    }

    public void setData(List<Person> baseImages) {
        this.baseImages = baseImages;
        // Each call queues one rebuild for the next frame.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {

        // The listener is removed first, so the rebuild runs once per setData instead of on every
        // frame.
        getViewTreeObserver().removeOnPreDrawListener(this);
        int width = getWidth();

        linearLayout.removeAllViews();

        int padding = (int) getResources()
                .getDimension(R.dimen.margin_min);

        // Sized so that mcolumnsCount items plus their margins fill the width. With width 900,
        // padding 10 and 3 columns: 900/3 - 20 = 280, and 280 + 2*10 = 300 per item, so three
        // items fill 900. mcolumnsCount must not be 0.
        item_width = width / mcolumnsCount - padding * 2 ;

        // One params instance is shared by every image, so all of them get the same size and
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                item_width, item_width);

        params.bottomMargin = padding;
        params.leftMargin = padding;
        params.rightMargin = padding;
        params.topMargin = padding;

        for (Person baseImage : baseImages) {
            ImageView imageView = new ImageView(getContext());

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            BitmapUtil.display(imageView, baseImage.img, getContext());

            linearLayout.addView(imageView, params);
        }

        // Returning true lets the current draw go ahead.
        return true;
    }

    private int mcolumnsCount = 3;
    private int item_width = 0;

    public int getMcolumnsCount() {
        return mcolumnsCount;
    }

    /**
     * Takes effect only at the next setData, when onPreDraw recomputes item_width.
     */
    public void setMcolumnsCount(int mcolumnsCount) {
        this.mcolumnsCount = mcolumnsCount;
    }

    public boolean isIs_touch() {
        return is_touch;
    }

    public void setIs_touch(boolean is_touch) {
        this.is_touch = is_touch;
    }
}
