package com.cysanex.fragment;

/**
 * 投票活动奖品页：和规则页一样用WebView显示，加载活动的prize_url。
 */
public class ActionVoteAwardsFragment extends ActionVoteRuleFragment {
}
