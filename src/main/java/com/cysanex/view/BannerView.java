/*
 * Shows a timed image carousel with a row of dot indicators. initData(List) stores the image URLs,
 * and initUI inflates the layout once, resizes the dot row to match the list, builds one ImageView
 * per URL tagged with that URL, installs a new adapter and page listener, and restarts the timer.
 * A single-thread scheduled executor fires every four seconds, advances currentItem under the
 * pager's lock and posts a message; the handler then moves the pager on the thread that built the
 * view. Page changes, whether from the timer or from a swipe, write currentItem back, highlight
 * the matching dot and notify the listener. The adapter loads each image when its page is created
 * and reports clicks with the page's URL.
 */
package com.cysanex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 自定义广告轮播类
 * 
 */
public class BannerView extends FrameLayout {

    private static final boolean IS_AUTO_PLAY = true;

    /**
     * Index of the current page. The timer thread advances it and onPageSelected overwrites it on
     * the main thread, both holding the pager's lock.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Image URLs in page order. This is the caller's own list, so picClick reads whatever it holds
     * at click time.
     */
    private List<String> adList;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * One dot per page, in the same order as the children of ll_dot; dot i marks page i.
     */
    private List<View> dotViewsList;
    private List<ImageView> imageViewsList;
    private ViewPager viewPager = null;
    private LinearLayout ll_dot;
    private ADViewPicListener listener;
    /**
     * Read only when the adapter creates a page, so changing it affects pages built afterwards,
     * not pages already created.
     */
    private boolean canClick = true;
    private Context context;

    // 切换当前显示的图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }

    };

    /**
     * Unlike the two-argument constructor, this one creates no lists and starts no timer;
     * initData(List) creates the lists if they are still null.
     */
    public BannerView(Context context) {
        super(context);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        BitmapUtil.getBitmapUtils(context);
        BitmapUtil.setDefultImage(R.mipmap.rectangle_bg, R.mipmap.rectangle_bg);
        initData();
        startPlay();
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setViewListener(ADViewPicListener listener) {
        this.listener = listener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * 开始轮播图切换
     */
    private void startPlay() {
        // Shutting the old executor down first keeps repeated calls from stacking timers. With
        // default settings, shutdown also cancels its periodic task.
        stopPlay();
        currentItem = 0;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes four seconds after start, then one every four seconds.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 4, 4, TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换
     */

    public void stopPlay() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 初始化参数
     */
    private void initData() {
        imageViewsList = new ArrayList<ImageView>();
        dotViewsList = new ArrayList<View>();
    }

    /**
     * Can be called again with a new list to rebuild the pages on the existing pager.
     */
    public void initData(List<String> adList) {
        if (imageViewsList == null) {
            imageViewsList = new ArrayList<ImageView>();
        }
        if (dotViewsList == null) {
            dotViewsList = new ArrayList<View>();
        }
        this.adList = adList;
        initUI(context);
    }

    private void initUI(Context context) {
        // A null or empty list returns before inflating, so the existing pages and timer are left
        // as they are. The layout is inflated on the first call only; later calls reuse its pager
        // and dots.
        if (adList == null || adList.size() == 0)
            return;
        if (viewPager == null)
            LayoutInflater.from(context).inflate(R.layout.ad_viwepager, this, true);
        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        int dotLayoutChildLength = dotViewsList.size();

        // Resizes the dot row to one dot per URL by trimming from the end or appending. Example:
        // five dots and three URLs give poor = 2, which removes index 4 and then index 3.
        if (dotLayoutChildLength != adList.size()) {
            int poor;
            if (dotLayoutChildLength > adList.size()) {
                poor = dotLayoutChildLength - adList.size();
                for (; poor != 0; poor--) {
                    ll_dot.removeViewAt(dotLayoutChildLength - 1);
                    dotViewsList.remove(dotLayoutChildLength - 1);
                    dotLayoutChildLength -= 1;
                }
            } else {
                // Every appended dot gets the left margin; dot images are set after the pages are
                // built.
                poor = adList.size() - dotLayoutChildLength;
                for (; poor != 0; poor--) {
                    View dotView = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.margin_min), 0, 0, 0);
                    ll_dot.addView(dotView, params);
                    dotViewsList.add(dotView);
                }
            }
        } else if (dotLayoutChildLength == 0) {
            for (int i = 0; i < adList.size(); i++) {
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.margin_min), 0, 0, 0);
                }
                ll_dot.addView(dotView, params);
                dotViewsList.add(dotView);
            }
        }
        // Page views are rebuilt from scratch on every call, while dots are reused, so only the
        // dot count has to be reconciled.
        imageViewsList.clear();
        for (int i = 0; i < adList.size(); i++) {
            ImageView adView = new ImageView(context);
            adView.setTag(adList.get(i));
            adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewsList.add(adView);
        }
        viewPager = (ViewPager) findViewById(R.id.view_vp);
        viewPager.setFocusable(true);
        // A fresh adapter on each call makes the pager drop the pages of the previous list.
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        viewPager.setCurrentItem(0);
        // Highlights dot 0 to match the reset to page 0 above.
        for (int i = 0; i < dotViewsList.size(); i++) {
            if (i == 0) {
                dotViewsList.get(0).setBackgroundResource(R.mipmap.dot_now);
            } else {
                dotViewsList.get(i).setBackgroundResource(R.mipmap.dot);
            }
        }
        // startPlay resets currentItem to 0, so with three pages the timer shows 1, 2, 0, 1 and so
        // on.
        startPlay();
    }

    /**
     * Has no effect until a non-empty list has been shown, because only initUI sets ll_dot.
     */
    public void setDotVisiable(int visibility) {
        if (ll_dot != null) {
            ll_dot.setVisibility(visibility);
        }
    }

    /**
     * 自定义监听接口
     */
    public interface ADViewPicListener {
        /**
         * 图片切换监听
         * 
         * @param position
         */
        void picItemChange(int position);

        /**
         * 图片点击监听
         * 
         * @param url
         */
        void picClick(String url);
    }

    /**
     * 执行轮播图切换任务
     * 
     * 
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            // The lock keeps this read-modify-write from interleaving with onPageSelected's write
            // on the main thread. Example: with three pages and currentItem 2, it becomes (2 + 1)
            // % 3 = 0.
            synchronized (viewPager) {
                currentItem = (currentItem + 1) % imageViewsList.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * 读取当前图片的索引号，并切换点的颜色
     * 
     * 
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer constant. It is true after the pager last settled and false once a
         * drag starts.
         */
        boolean IS_AUTO_PLAY = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag at either end cannot move the pager, so the state goes straight from DRAGGING
            // to IDLE with the flag still false, and the idle branch wraps around. Example: with
            // three pages, a right-to-left swipe on page 2 jumps to page 0. A drag that does
            // change page passes through SETTLING, so no wrap happens.
            switch (state) {
            // 手势滑动中
                case ViewPager.SCROLL_STATE_DRAGGING:
                    IS_AUTO_PLAY = false;
                    break;
                // 界面切换中
                case ViewPager.SCROLL_STATE_SETTLING:
                    IS_AUTO_PLAY = true;
                    break;
                // 滑动结束，即切换完毕或者加载完毕
                case ViewPager.SCROLL_STATE_IDLE:
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !IS_AUTO_PLAY) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !IS_AUTO_PLAY) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            synchronized (viewPager) {
                // Writing the landed page back lets the timer continue from the page the user
                // chose rather than from its old count.
                currentItem = pos;
            }
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.mipmap.dot_now);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.mipmap.dot);
                }
            }
            if (listener != null) {
                // The listener gets the index just stored, which equals pos.
                listener.picItemChange(currentItem);
            }
        }

    }

    /**
     * 填充ViewPager的数据适配器
     * 
     * 
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewsList.get(position % imageViewsList.size()));
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The image is loaded each time the page is created, from the URL held in the view's
            // tag.
            final ImageView imageView = imageViewsList.get(position);
            BitmapUtil.displayAdv(imageView, imageView.getTag().toString(), context);
            ((ViewPager) container).addView(imageView);
            // When canClick is false, the page gets no click listener at all.
            if (isCanClick()) {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the URL at this page's index, the same string stored in the
                            // view's tag.
                            listener.picClick(adList.get(position));
                        }
                    }
                });
            }
            // Returning the view itself lets isViewFromObject match pages by identity.
            return imageViewsList.get(position);
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
