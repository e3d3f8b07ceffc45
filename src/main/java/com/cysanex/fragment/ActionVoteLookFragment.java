/*
 * Shows a two-column grid of vote players inside a ViewPager owned by the host and lets a
 * logged-in user vote for one. Tapping a player's vote button stores that player and its share
 * data, then shows a confirm pop-up. When the pop-up reports confirmation, a vote request is sent
 * and the pop-up is closed. On success the player's count and the host's total-count TextView are
 * both raised by one, and a share pop-up is shown. The grid is sized to its full content, so the
 * ViewPager's height is set to the grid's computed height whenever data is set or resetHeight is
 * called.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cysanex.adapter.ActionVoteLookAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVotePalyerList;
import com.cysanex.bean.R_VoteTicket;
import com.cysanex.bean.S_VoteTicket;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionVoteTicketModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.ScreenUtils;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.MyViewPager;
import com.cysanex.view.PullVotePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.VoteLinearLayout;
import com.cysanex.view.VotePopWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint is suppressed because the only constructor takes arguments; the pager, id, title and count
 * view are held in fields, not in fragment arguments.
 */
@SuppressLint("ValidFragment")
public class ActionVoteLookFragment extends BaseFragment implements VoteLinearLayout.OnVoteMergeListener,
        ActionVoteLookAdapter.OnVoteTicketClickLister, HttpReqCallBack {

    private GridView gv_data;
    private ActionVoteLookAdapter lookAdapter;
    private VotePopWindow votePopWindow;
    private PullVotePopWindow pullVotePopWindow;
    private MyViewPager vp_data;
    private S_VoteTicket s_VoteTicket = new S_VoteTicket();
    private R_ActionVotePalyerList.VotePalyers votePalyers;
    /**
     * One instance is passed to pullVotePopWindow when the view is built; onVoteTicketClick
     * overwrites its fields for each player rather than replacing the object.
     */
    private ShareUtil.Share share = new ShareUtil.Share();
    /**
     * The host's total-count view. onSuccess parses its text as an int, so it must hold a plain
     * integer or parseInt throws NumberFormatException.
     */
    private TextView tv_vote_count;
    private String aid;
    private String title;

    public ActionVoteLookFragment(MyViewPager vp_data, String aid, String title, TextView tv_vote_count) {
        this.vp_data = vp_data;
        this.aid = aid;
        this.title = title;
        this.tv_vote_count = tv_vote_count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_vote_look, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        gv_data = (GridView) view.findViewById(R.id.gv_data);
        votePopWindow = new VotePopWindow(getActivity(), this);
        pullVotePopWindow = new PullVotePopWindow(getActivity(), share);
        lookAdapter = new ActionVoteLookAdapter(getActivity(), new ArrayList<R_ActionVotePalyerList.VotePalyers>(), aid, title);
        lookAdapter.setListener(this);
        gv_data.setAdapter(lookAdapter);
        lookAdapter.notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setData(List<R_ActionVotePalyerList.VotePalyers> votePalyers, int direct) {
        // Only valid after onCreateView, because lookAdapter and gv_data are created there.
        lookAdapter.setData(votePalyers, direct);
        int listViewHeight = setGridViewHeight(gv_data);
        ViewGroup.LayoutParams params = vp_data.getLayoutParams();
        params.height = listViewHeight;
        vp_data.setLayoutParams(params);
    }

    /**
     * 按GridView的高度重设ViewPager的高度
     */
    public void resetHeight() {
        int listViewHeight = setGridViewHeight(gv_data);
        ViewGroup.LayoutParams params = vp_data.getLayoutParams();
        params.height = listViewHeight;
        vp_data.setLayoutParams(params);
    }

    /**
     * 根据Item的高度动态计算GridView的高度
     */
    @SuppressLint("NewApi")
    public int setGridViewHeight(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        // 两列，每列图片宽度
        int screen_width = ScreenUtils.getScreenWidth(getActivity());
        int image_width = (screen_width - DensityUtil.dip2px(getActivity(), 45)) / 2;
        int totalHeight = 0;
        // Because i steps by 2, the i % 2 test always passes. Each pass measures the first item of
        // a row and adds the column width as that row's picture height. For example, with a 1080
        // px screen and a 45 dp margin of 135 px, the width is (1080 - 135) / 2 = 472. Five items
        // give rows at i = 0, 2 and 4, so three measured heights plus 3 × 472.
        for (int i = 0, len = listAdapter.getCount(); i < len; i += 2) {
            // 每行取第一个item的高度
            if (i % 2 == 0) {
                View listItem = listAdapter.getView(i, null, gridView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight() + image_width; // 统计所有子项item高
            }
        }
        // 通过反射读取horizontalSpacing
        int hSpacing = 0;
        int reqHSpacing = 0;
        try {
            // getDeclaredField looks only at fields declared on the runtime class itself. If a
            // lookup throws, any value not yet read stays 0.
            Field field = gridView.getClass().getDeclaredField("mHorizontalSpacing");
            field.setAccessible(true);
            hSpacing = field.getInt(gridView);
            field = gridView.getClass().getDeclaredField("mRequestedHorizontalSpacing");
            field.setAccessible(true);
            reqHSpacing = field.getInt(gridView);
        } catch (Exception e) {
        }
        // The horizontal spacing is reused as the gap between rows, with the actual value
        // preferred over the requested one.
        int verticalSpacing = 0;
        if (hSpacing > 0)
            verticalSpacing = hSpacing;
        else if (reqHSpacing > 0)
            verticalSpacing = reqHSpacing;

        // 重置GridView的高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The number of rows is count / 2 + count % 2, that is count / 2 rounded up. For example,
        // 5 items with a spacing of 10 add 3 × 10 = 30.
        params.height = totalHeight + verticalSpacing * (listAdapter.getCount() / 2 + listAdapter.getCount() % 2);
        gridView.setLayoutParams(params);
        return params.height;
    }

    /**
     * 请求投票
     */
    private void reqVoteTicket() {
        // Each vote has its own request, which carries its player back to onSuccess.
        s_VoteTicket = new S_VoteTicket();
        s_VoteTicket.aid = aid;
        // Relies on onVoteTicketClick having stored a player first; with no player stored, this
        // throws NullPointerException.
        s_VoteTicket.player_id = votePalyers.id;
        s_VoteTicket.votePalyers = votePalyers;
        s_VoteTicket.uid = UserInfo.getUser_id(getActivity());
        ActionVoteTicketModel model = new ActionVoteTicketModel(getActivity(), s_VoteTicket);
        model.requestServerInfo(this);
    }

    @Override
    public void onVoteMerge() {
        // The pop-up's confirm callback carries no player, so the request uses the player stored
        // at click time.
        reqVoteTicket();
        votePopWindow.dismiss();
    }

    @Override
    public void onVoteTicketClick(R_ActionVotePalyerList.VotePalyers votePalyers) {
        if (UserInfo.isLogin(getActivity())) {
            this.votePalyers = votePalyers;

            share.content = votePalyers.share_desc;
            share.img = votePalyers.share_image;
            share.img_location = R.mipmap.ic_launcher;
            share.title = votePalyers.share_title;
            share.url = votePalyers.share_url;

            votePopWindow.show();
        } else {
            // Without a login, a login dialog with this message replaces the confirm pop-up.
            DialogUtil.login(getActivity(), "登录后才可以投票！");
        }
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        if (result instanceof R_VoteTicket) {
            ToastView toastView = new ToastView(getActivity(), msg);
            toastView.show();
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        if (result instanceof R_VoteTicket) {
            ToastView toastView = new ToastView(getActivity(), msg);
            toastView.show();
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_VoteTicket) {
            ToastView toastView = new ToastView(getActivity(), R.string.vote_success);
            toastView.show();
            // The voted player's count is raised locally by one instead of being reloaded from the
            // server.
            ((R_VoteTicket) result).votePalyers.vote_num ++;
            // Redraws the grid so the raised count shows.
            lookAdapter.notifyDataSetChanged();
            // The total shown by the host goes up by one, for example from "12" to "13".
            int vote_count = Integer.parseInt(tv_vote_count.getText().toString());
            tv_vote_count.setText("" + (vote_count + 1));
            // The share pop-up uses the share data filled in at the last vote click.
            pullVotePopWindow.show();
        }
    }
}
