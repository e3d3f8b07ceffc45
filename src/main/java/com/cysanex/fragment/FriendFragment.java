package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.adapter.MyFragmentPagerAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.UserInfo;
import com.cysanex.tangshanquan.DynamicCategoryActivity;
import com.cysanex.tangshanquan.DynamicPulishActivity;
import com.cysanex.tangshanquan.DynamicTypeActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DialogUtil;
import com.cysanex.view.MyViewPager;

import java.util.ArrayList;

/**
 * The tab order hot, newest, topic (0, 1, 2) is shared by the click handler, the pager's page list
 * and setTabTextColor, so all three must change together.
 */
@SuppressLint("ValidFragment")
public class FriendFragment extends BaseFragment implements android.view.View.OnClickListener {

    private ImageView iv_topic_type, iv_pulish_topic;
    private TextView tv_hot, tv_newest, tv_topic;
    private MyViewPager vp_friend;
    private HotFragment hotFragment;
    private NewestFragment newestFragment;
    private TopicFragment topicFragment;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * The field is shadowed by the parameter in onActivityResult, so that method compares against
     * this.requestCode explicitly.
     */
    private int requestCode = 10030;
    /**
     * The fragment opens on the newest tab (index 1).
     */
    private int currentItem = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend, null);
        // initView must run first, since initData and initViewPager use the views it finds.
        initView(view);
        initData();
        initViewPager();
        return view;
    }

    private void initView(View view) {
        iv_topic_type = (ImageView) view.findViewById(R.id.iv_topic_type);
        tv_hot = (TextView) view.findViewById(R.id.tv_hot);
        tv_newest = (TextView) view.findViewById(R.id.tv_newest);
        tv_topic = (TextView) view.findViewById(R.id.tv_topic);
        iv_pulish_topic = (ImageView) view.findViewById(R.id.iv_pulish_topic);
        vp_friend = (MyViewPager) view.findViewById(R.id.vp_friend);
    }

    private void initData() {
        iv_topic_type.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
        tv_newest.setOnClickListener(this);
        tv_topic.setOnClickListener(this);
        iv_pulish_topic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_newest:
                setTabTextColor(1);
                // Passing false switches pages without a scroll animation. The same applies to the
                // other tab clicks.
                vp_friend.setCurrentItem(1,false);
                break;
            case R.id.iv_topic_type:
                loadToTopicType();
                break;
            case R.id.tv_hot:
                setTabTextColor(0);
                vp_friend.setCurrentItem(0,false);
                break;
            case R.id.tv_topic:
                setTabTextColor(2);
                vp_friend.setCurrentItem(2,false);
                break;
            case R.id.iv_pulish_topic:
                loadToDynamicCategory();
                break;
            default:
                break;
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        hotFragment = new HotFragment();
        newestFragment = new NewestFragment();
        topicFragment = new TopicFragment();
        fragments.add(hotFragment);
        fragments.add(newestFragment);
        fragments.add(topicFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_friend.setAdapter(fragmentPagerAdapter);
        vp_friend.setCurrentItem(currentItem);
        // A limit of 5 is above the 2 needed for three pages, so all pages stay alive and keep
        // their state when tabs change.
        vp_friend.setOffscreenPageLimit(5);
        setTabTextColor(currentItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the publish page set its static is_publish flag. The
        // result code is not checked.
        if (this.requestCode == requestCode && DynamicPulishActivity.is_publish) {
            newestFragment.onRefresh();
            setTabTextColor(1);
            vp_friend.setCurrentItem(1,false);
        }
    }

    /**
     * 跳转话题分类页面
     */
    private void loadToTopicType() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), DynamicTypeActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到发布动态页面
     */
    private void loadToDynamicCategory() {
        if (UserInfo.isLogin(getActivity())) {
            Intent intent = new Intent();
            // Hot and newest both publish with type 0 and topic with type 1. Any other currentItem
            // sends no "type" extra.
            if (currentItem == 0) {
                intent.putExtra("type", 0);
            } else if (currentItem == 1) {
                intent.putExtra("type", 0);
            } else if (currentItem == 2) {
                intent.putExtra("type", 1);
            }
            intent.setClass(getActivity(), DynamicCategoryActivity.class);
            startActivityForResult(intent, requestCode);
        } else {
            DialogUtil.login(getActivity());
        }

    }

    /**
     * 设置tab颜色
     */
    private void setTabTextColor(int position) {
        // currentItem is stored even for a position outside 0 to 2. In that case every tab is left
        // in its reset style.
        currentItem = position;
        initTabTextColor();
        switch (position) {
            case 0:
                tv_hot.setTextColor(getResources().getColor(R.color.text_black));
                tv_hot.setBackgroundResource(R.drawable.white_border_left_shape);
                break;
            case 1:
                tv_newest.setTextColor(getResources().getColor(R.color.text_black));
                tv_newest.setBackgroundColor(getResources().getColor(R.color.fg_color));
                break;
            case 2:
                tv_topic.setTextColor(getResources().getColor(R.color.text_black));
                tv_topic.setBackgroundResource(R.drawable.white_border_right_shape);
                break;

            default:
                break;
        }
    }

    /**
     * Resets all three tabs to the muted colour and a transparent background before one is
     * highlighted.
     */
    private void initTabTextColor() {
        tv_hot.setTextColor(getResources().getColor(R.color.text_meta));
        tv_newest.setTextColor(getResources().getColor(R.color.text_meta));
        tv_topic.setTextColor(getResources().getColor(R.color.text_meta));
        tv_hot.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_newest.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_topic.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

}
