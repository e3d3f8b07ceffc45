/*
 * Builds the voting home screen for one activity id: a pull list whose header holds a banner,
 * three counters, a search box and two tabs over a pager with two ActionVoteLookFragment pages.
 * The list's own adapter stays empty; player data fetched through ActionVotePalyerListModel is
 * routed to the "newest" or "ranking" child fragment by the type in the response. Tab clicks, pull
 * gestures and the Enter key all refresh or page the shared request, which keeps a separate page
 * counter per tab and copies the active one into page. currentItem links the chosen tab, the
 * request type and the pager page, so it must be set before a request is sent.
 */
package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.adapter.ActionAdapter;
import com.cysanex.adapter.MyFragmentPagerAdapter;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_ActionVoteInfo;
import com.cysanex.bean.R_ActionVotePalyerList;
import com.cysanex.bean.S_ActionVotePalyerList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionVotePalyerListModel;
import com.cysanex.tangshanquan.ImagePagerActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DeviceUtils;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.BannerView;
import com.cysanex.view.EditTextClear;
import com.cysanex.view.MyViewPager;
import com.cysanex.view.ToastView;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class ActionVoteHomeFragment extends BaseFragment implements View.OnClickListener, EditTextClear.OnTextChangedListener,
        XListView.IXListViewListener, HttpReqCallBack,
        View.OnKeyListener, BannerView.ADViewPicListener {
    /**
     * Reused by refresh and load-more; newpage and rankpage persist here, so switching tabs keeps
     * each tab's paging position.
     */
    S_ActionVotePalyerList s_ActionVotePalyerList = new S_ActionVotePalyerList();
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    private MyViewPager vp_rank_new;
    private BannerView bv_baner;
    private ArrayList<Fragment> fragments;
    private ActionVoteLookFragment rankLookFragment;
    private ActionVoteLookFragment newLookFragment;
    private View headerView;
    private XListView lv_data;
    private EditTextClear et_search;
    private TextView tv_join_count, tv_vote_count, tv_visit_count, tv_newest, tv_ranking;
    /**
     * 0 means the newest tab (type "time"), 1 the ranking tab (type "top"); it is also the pager
     * page index.
     */
    private int currentItem = 0;
    private String aid, title;
    /**
     * Banner image paths rebuilt by initTopInfo; picClick looks up the tapped image in it.
     */
    List<String> paths;
    private ShareUtil.Share share;

    public ActionVoteHomeFragment() {
        super();
    }

    /**
     * aid goes into every request and into both child fragments, so it must be set before the view
     * is created.
     */
    public ActionVoteHomeFragment(String aid, String title, ShareUtil.Share share) {
        super();
        this.aid = aid;
        this.title = title;
        this.share = share;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_xlist, container, false);
        // Order matters: initView finds the views, initDate attaches the header and listeners, and
        // initViewPager then hands vp_rank_new and tv_vote_count to the child fragments.
        initView(view);
        initDate();
        initViewPager();
        lv_data.onFresh();
        // Requests the ranking tab's first page at start-up, so rankLookFragment is filled even
        // though the newest tab is shown.
        reqFirstData("top");
        return view;
    }

    private void initView(View view) {
        // The header is inflated on its own and added to the list in initDate, so its views are
        // looked up in headerView, not in view.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.action_vote_home_header, null);
        bv_baner = (BannerView) headerView.findViewById(R.id.bv_baner);
        lv_data = (XListView) view.findViewById(R.id.lv_data);
        lv_data.setFooterBackBg(R.color.black_bg);
        lv_data.setHeaderBackBg(R.color.black_bg);
        lv_data.setBackgroundResource(R.color.black_bg);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        tv_join_count = (TextView) headerView.findViewById(R.id.tv_join_count);
        tv_vote_count = (TextView) headerView.findViewById(R.id.tv_vote_count);
        tv_visit_count = (TextView) headerView.findViewById(R.id.tv_visit_count);
        et_search = (EditTextClear) headerView.findViewById(R.id.et_search);
        tv_newest = (TextView) headerView.findViewById(R.id.tv_newest);
        tv_ranking = (TextView) headerView.findViewById(R.id.tv_ranking);
        vp_rank_new = (MyViewPager) headerView.findViewById(R.id.vp_rank_new);
    }

    private void initDate() {
        tv_newest.setOnClickListener(this);
        tv_ranking.setOnClickListener(this);
        bv_baner.setViewListener(this);
        et_search.setHint("请输入编号或者名称");
        et_search.setOnTextChangedListener(this);
        et_search.setOnKeyListener(this);
        lv_data.addHeaderView(headerView);
        lv_data.setXListViewListener(this);
        // An empty adapter is set so the list can show its header; the player rows live in the
        // pager pages inside that header.
        lv_data.setAdapter(new ActionAdapter(getActivity(), new ArrayList<>()));
    }

    private void reqFirstData(String type) {
        // Uses a local request object, so the shared counters are left as they are; it sends no
        // keyword and marks the reply as a first load.
        S_ActionVotePalyerList s_ActionVotePalyerList = new S_ActionVotePalyerList();
        s_ActionVotePalyerList.type = type;
        s_ActionVotePalyerList.direct = GlobalTools.FIREST;
        s_ActionVotePalyerList.page = 1;
        s_ActionVotePalyerList.rankpage = 1;
        s_ActionVotePalyerList.aid = aid;
        s_ActionVotePalyerList.device_number = DeviceUtils.getUUID(getActivity());
        ActionVotePalyerListModel model = new ActionVotePalyerListModel(getActivity(), s_ActionVotePalyerList);
        model.requestServerInfo(ActionVoteHomeFragment.this);
    }

    private void reqActionVotePalyerList(S_ActionVotePalyerList s_ActionVotePalyerList) {
        s_ActionVotePalyerList.aid = aid;
        s_ActionVotePalyerList.device_number = DeviceUtils.getUUID(getActivity());
        // The search box text is always sent, so an empty box lists all players.
        s_ActionVotePalyerList.keyword = et_search.getText().toString();
        // The type follows the visible tab: currentItem 1 sends "top", anything else sends "time".
        if (currentItem == 0) {
            s_ActionVotePalyerList.type = VoteType.time;
        } else {
            s_ActionVotePalyerList.type = VoteType.top;
        }
        ActionVotePalyerListModel model = new ActionVotePalyerListModel(getActivity(), s_ActionVotePalyerList);
        model.requestServerInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_newest:
                // currentItem is set before onRefresh, which reads it to pick the page counter and
                // type; clearing the search box makes that refresh unfiltered.
                currentItem = 0;
                newLookFragment.resetHeight();
                et_search.setText("");
                onRefresh();
                break;
            case R.id.tv_ranking:
                currentItem = 1;
                rankLookFragment.resetHeight();
                et_search.setText("");
                onRefresh();
                break;
        }
        // Runs after any click, highlighting the tab and jumping the pager to it without
        // animation.
        setTabTextColor(currentItem);
        vp_rank_new.setCurrentItem(currentItem, false);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        // Both pages share the same pager, activity id, title and vote-count view; they differ
        // only in the data routed to them.
        newLookFragment = new ActionVoteLookFragment(vp_rank_new, aid, title, tv_vote_count);
        rankLookFragment = new ActionVoteLookFragment(vp_rank_new, aid, title, tv_vote_count);
        fragments.add(newLookFragment);
        fragments.add(rankLookFragment);
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_rank_new.setAdapter(fragmentPagerAdapter);
        vp_rank_new.setCurrentItem(currentItem);
        // With two pages and a limit of 2, the pager keeps both page fragments created while one
        // is off screen.
        vp_rank_new.setOffscreenPageLimit(2);
        setTabTextColor(currentItem);
    }

    private void setTabTextColor(int position) {
        // Both tabs are reset first, so exactly one ends up highlighted; a position other than 0
        // or 1 leaves neither highlighted.
        initTabTextColor();
        switch (position) {
            case 0:
                tv_newest.setTextColor(getResources().getColor(R.color.text_gray));
                tv_newest.setBackgroundResource(R.drawable.white_border_left_shape);
                break;
            case 1:
                tv_ranking.setTextColor(getResources().getColor(R.color.text_gray));
                tv_ranking.setBackgroundResource(R.drawable.white_border_right_shape);
                break;
        }
    }

    private void initTabTextColor() {
        tv_newest.setTextColor(getResources().getColor(R.color.text_light_white));
        tv_ranking.setTextColor(getResources().getColor(R.color.text_light_white));
        tv_newest.setBackgroundResource(R.color.transparent);
        tv_ranking.setBackgroundResource(R.color.transparent);
    }

    public void initTopInfo(R_ActionVoteInfo.ActionVoteInfo info) {
        // A null info leaves the banner and counters unchanged; otherwise paths is replaced with
        // the posters' paths in their order.
        if (info != null) {
            List<Person> images = info.posters;
            paths = new ArrayList<>();
            for (Person baseImage : images) {
                paths.add(baseImage.path);
            }
            bv_baner.initData(paths);
            tv_join_count.setText(info.join_num);
            tv_vote_count.setText(info.vote_num);
            tv_visit_count.setText(info.view_num);
        }
    }

    @Override
    public void onRefresh() {
        // On the ranking tab after pages 1 to 3, rankpage and page become 1 while newpage stays
        // where it was.
        s_ActionVotePalyerList.direct = GlobalTools.FIREST;
        if (currentItem == 0) {
            s_ActionVotePalyerList.newpage = 1;
            s_ActionVotePalyerList.page = s_ActionVotePalyerList.newpage;
        } else {
            s_ActionVotePalyerList.rankpage = 1;
            s_ActionVotePalyerList.page = s_ActionVotePalyerList.rankpage;
        }
        reqActionVotePalyerList(s_ActionVotePalyerList);
    }

    @Override
    public void onLoadMore() {
        // On the newest tab, a newpage of 2 becomes 3 and page is sent as 3.
        s_ActionVotePalyerList.direct = GlobalTools.MORE;
        if (currentItem == 0) {
            s_ActionVotePalyerList.newpage++;
            s_ActionVotePalyerList.page = s_ActionVotePalyerList.newpage;
        } else {
            s_ActionVotePalyerList.rankpage++;
            s_ActionVotePalyerList.page = s_ActionVotePalyerList.rankpage;
        }
        reqActionVotePalyerList(s_ActionVotePalyerList);
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        // A failed load-more gives the page back to the tab it was sent for.
        if (s_ActionVotePalyerList.direct == GlobalTools.MORE) {
            if (VoteType.time.equals(s_ActionVotePalyerList.type)) {
                s_ActionVotePalyerList.newpage--;
            } else {
                s_ActionVotePalyerList.rankpage--;
            }
        }
        // A toast is shown only for a failed player-list request.
        if (result instanceof R_ActionVotePalyerList) {
            ToastView toastView = new ToastView(getActivity(), msg);
            toastView.show();
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();

        if (result instanceof R_ActionVotePalyerList) {
            R_ActionVotePalyerList r_ActionVotePalyerList = (R_ActionVotePalyerList) result;
            // Routing uses the response type, not currentItem, so a reply arriving after a tab
            // switch still reaches its own page; any type other than "time" goes to the ranking
            // page.
            if (r_ActionVotePalyerList.type.equals(VoteType.time)) {
                newLookFragment.setData(r_ActionVotePalyerList.data, r_ActionVotePalyerList.direct);
            } else {
                rankLookFragment.setData(r_ActionVotePalyerList.data, r_ActionVotePalyerList.direct);
            }
        }
    }

    @Override
    public void onTextChangedListener() {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter hides the keyboard and refreshes the current tab with the box text as keyword;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            et_search.closeKeybord();
            onRefresh();
            return true;
        }
        return false;
    }

    /**
     * The two request type values; "time" maps to the newest page and "top" to the ranking page.
     */
    private interface VoteType {
        String time = "time";
        String top = "top";
    }

    @Override
    public void picItemChange(int position) {

    }

    @Override
    public void picClick(String id) {
        // paths stays null until initTopInfo runs; the tapped path's index in paths becomes the
        // starting image of the full-screen viewer.
        if (paths != null) {
            int position = paths.indexOf(id);
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) paths);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }
}
