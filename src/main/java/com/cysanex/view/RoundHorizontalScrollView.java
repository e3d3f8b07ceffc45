/*
 * Shows a horizontally scrolling strip of circular avatars, one for each Person in a list. setData
 * stores the list and registers this view as a one-shot pre-draw listener. onPreDraw then runs
 * once the width is known and rebuilds the single LinearLayout child: it inflates one round_avatar
 * for each person and sizes it so that mcolumnsCount avatars fit across. Every touch release on
 * the strip goes to the single OnRoundItemClickListener. A new column count only applies at the
 * next setData, because sizing happens in onPreDraw.
 */
package com.cysanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RoundHorizontalScrollView extends HorizontalScrollView implements ViewTreeObserver.OnPreDrawListener {
    private LinearLayout linearLayout;
    private List<Person> likes = new ArrayList<>();
    private OnRoundItemClickListener listener;
    ViewTreeObserver vto;
    /** 默认列数 */
    private int mcolumnsCount = 7;
    /**
     * Side length in pixels of each square avatar, recomputed on every rebuild.
     */
    private int item_width = 0;

    /**
     * 圆形Avatar数据集点击事件
     */
    public interface OnRoundItemClickListener {
        /**
         * Takes no arguments, so the receiver cannot tell which avatar was touched.
         */
        public void onRoundItemClick();
    }

    public void setOnRoundItemClickListener(OnRoundItemClickListener listener) {
        this.listener = listener;
    }

    public RoundHorizontalScrollView(Context context) {
        super(context);
        initView();
    }

    public RoundHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Super is never called and true is returned for every event, so the gesture reaches
        // ACTION_UP here and the scroll view's own drag handling does not run.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onRoundItemClick();
                break;
        }
        return true;
    }

    /**
     * The LinearLayout is the scroll view's one direct child, and all avatars are added to it
     * rather than to this view.
     */
    private void initView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.linearLayout = new LinearLayout(getContext());
        this.linearLayout.setLayoutParams(params);
        this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.linearLayout);
    }

    /**
     * The list is kept by reference and must not be null, since onPreDraw iterates it; building
     * waits for the pre-draw pass because the width is still unknown here.
     */
    public void setData(List<Person> likes) {
        this.likes = likes;
        this.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the rebuild runs once for each setData; otherwise it would repeat
        // before every draw, and the layout requests below would keep triggering it.
        this.getViewTreeObserver().removeOnPreDrawListener(this);
        int width = this.getWidth();
        // Clearing first means a repeated setData replaces the avatars instead of appending to
        // them.
        linearLayout.removeAllViews();
        int padding = (int) getResources().getDimension(R.dimen.margin_min);
        // Example: width 700 px, 7 columns and margin_min 5 px give 700 / 7 - 10 = 90 px, so each
        // avatar plus its margins on both sides fills exactly 100 px.
        item_width = width / mcolumnsCount - padding * 2;
        int item_height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // A smaller positive inner height caps the size, so a 60 px height gives 60×60 avatars; a
        // height of 0, before measurement, is ignored.
        if (item_height < item_width && item_height > 0) {
            item_width = item_height;
        }
        // 设置图片
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_width, item_width);
        // The margins equal the padding that was subtracted twice from the column width above.
        params.bottomMargin = padding;
        params.topMargin = padding;
        params.leftMargin = padding;
        params.rightMargin = padding;
        for (Person like : likes) {
            // Inflated without a parent, so the layout params from the XML root are replaced by
            // params when the view is added.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.round_avatar, null);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            BitmapUtil.display(imageView, like.avatar, getContext());
            linearLayout.addView(view, params);
        }
        // The children changed during a pre-draw pass, so both the container and this view are
        // told to measure and draw again.
        this.linearLayout.invalidate();
        this.linearLayout.requestLayout();
        this.invalidate();
        this.requestLayout();
        return true;
    }

    public int getMcolumnsCount() {
        return mcolumnsCount;
    }

    /**
     * Must be positive, because onPreDraw divides the width by this value.
     */
    public void setMcolumnsCount(int mcolumnsCount) {
        this.mcolumnsCount = mcolumnsCount;
    }
}
