/*
 * Shows two pages of actions in a pager under a row of two tab texts. Tapping a tab text sets
 * currentItem, recolours both texts and jumps the pager to that page. Page 0 holds the join
 * fragment and page 1 the publish fragment, and the indices in onClick and setTabTextColor depend
 * on that list order.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cysanex.adapter.MyFragmentPagerAdapter;
import com.cysanex.base.BaseTitleFragmentActivity;
import com.cysanex.fragment.MyActionFragment;
import com.cysanex.view.MyViewPager;

import java.util.ArrayList;

public class MyActionActivity extends BaseTitleFragmentActivity implements View.OnClickListener {
    private TextView tv_my_pulish;
    private TextView tv_my_join;
    private MyViewPager vp_action;
    /**
     * Index of the shown page; it starts at 0, so the join page and its text are selected when the
     * screen opens.
     */
    private int currentItem = 0;
    private MyActionFragment joinFragment;
    private MyActionFragment publishFragment;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter fragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_action);
        setCustomTitle();
        initView();
        initData();
        initViewPager();
    }

    private void initView() {
        tv_my_pulish = (TextView) findViewById(R.id.tv_my_pulish);
        tv_my_join = (TextView) findViewById(R.id.tv_my_join);
        vp_action = (MyViewPager) findViewById(R.id.vp_action);
    }

    private void initData() {
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.my_action);
        tv_my_pulish.setOnClickListener(this);
        tv_my_join.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_pulish:
                currentItem = 1;
                break;
            case R.id.tv_my_join:
                currentItem = 0;
                break;

            default:
                break;
        }
        setTabTextColor(currentItem);
        // Passing false switches pages without the scroll animation.
        vp_action.setCurrentItem(currentItem, false);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        joinFragment = new MyActionFragment(2);
        publishFragment = new MyActionFragment(1);
        // The order of adding fixes the page indices: join is 0 and publish is 1, matching the
        // tv_my_join and tv_my_pulish cases in onClick.
        fragments.add(joinFragment);
        fragments.add(publishFragment);
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp_action.setAdapter(fragmentPagerAdapter);
        vp_action.setCurrentItem(currentItem);
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        vp_action.setOffscreenPageLimit(2);
        setTabTextColor(currentItem);
    }

    /**
     * Resets both texts to white first, then paints the one for position blue; any other position
     * leaves both white. For example, position 1 turns tv_my_pulish blue and leaves tv_my_join
     * white.
     */
    private void setTabTextColor(int position) {
        initTabTextColor();
        switch (position) {
            case 0:
                tv_my_join.setTextColor(getResources().getColor(
                        R.color.text_blue));
                break;
            case 1:
                tv_my_pulish.setTextColor(getResources().getColor(
                        R.color.text_blue));
                break;

            default:
                break;
        }
    }

    private void initTabTextColor() {
        tv_my_pulish.setTextColor(getResources().getColor(R.color.text_white));
        tv_my_join.setTextColor(getResources().getColor(R.color.text_white));
    }
}
