/*
 * Hosts the app's five main tabs in a pager and keeps the tab bar's badges in step with stored
 * counters. onCreate binds the views, reads the starting tab, builds the pager and registers a
 * receiver. The tab index in currentItem ties together the click handler, the pager page and the
 * tab highlight. Badge state lives in ConstantTools storage: onResume redraws the badges from it,
 * and the receiver redraws them and writes the point counter and sign flag back when broadcasts
 * arrive. The receiver registered in onCreate is released in onDestroy, and Back sends the task to
 * the background instead of closing the activity.
 */
package com.cysanex.tangshanquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.adapter.MyFragmentPagerAdapter;
import com.cysanex.base.BaseFragmentActivity;
import com.cysanex.fragment.ActionFragment;
import com.cysanex.fragment.ConvenienceFragment;
import com.cysanex.fragment.FriendFragment;
import com.cysanex.fragment.HotPointFragment;
import com.cysanex.fragment.MyFragment;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.BadgeView;
import com.cysanex.view.MyViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout rl_hot_point;
    private RelativeLayout rl_action;
    private RelativeLayout rl_friend;
    private RelativeLayout rl_convenience;
    private RelativeLayout rl_my;
    private ImageView iv_hot_point;
    private ImageView iv_action;
    private ImageView iv_friend;
    private ImageView iv_convenience;
    private ImageView iv_my;
    private TextView tv_hot_point;
    private TextView tv_action;
    private TextView tv_friend;
    private TextView tv_convenience;
    private TextView tv_my;
    //Badge
    private BadgeView tv_message_count;
    /**
     * Badge for the hot-point tab. It is cleared whenever page 0 becomes selected and by the point
     * hint broadcast.
     */
    private BadgeView tv_point_message_count;
    //New Sign Action
    private ImageView iv_new_sign_action;
    
    private MyViewPager vp_main;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Index of the selected tab: 0 hot point, 1 action, 2 friend, 3 convenience, 4 my. This is the
     * same order as the fragments list, so onClick, setTabTextColor and the pager pages agree. It
     * starts at 2, is replaced from the intent in iniData, and is otherwise set only in onClick.
     */
    private int currentItem = 2;
    private HotPointFragment hotPointFragment;
    private ActionFragment actionFragment;
    private FriendFragment friendFragment;
    private ConvenienceFragment convenienceFragment;
    private MyFragment myFragment;
    
    /**
     * Kept in a field so onDestroy can unregister the same instance that initBroadcast registered.
     */
    private MainActivity.OnReceiveBroad onReceiveBroad;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //聊天消息广播提醒
        initView();
        iniData();
        initViewPager();
        initBroadcast();
    }

    // 每次该Activity活动状态下都会执行该方法
    @Override
    protected void onResume() {
        super.onResume();
        //消息推送数量显示
        int sys_count = ConstantTools.getAcaCheConfig_Int(this, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
        // Rebuilds the chat badge from the stored system and chat counts. It hides only when
        // neither is positive and otherwise shows the sum; for example, system 1 and chat 4 show
        // "5".
        int message_count = ConstantTools.getAcaCheConfig_Int(this, "message_count", 0);
        if(message_count <= 0 && sys_count <= 0){
            tv_message_count.setVisibility(View.GONE);
        }else {
            tv_message_count.setVisibility(View.VISIBLE);
            tv_message_count.setText((message_count+sys_count)+"",tv_message_count);
        }
        
        // The point badge shows the stored point count only when it is positive. The receiver's
        // show branch instead takes its number from the broadcast extra.
        int point_message_count = ConstantTools.getAcaCheConfig_Int(this, "point_message_count", 0);
        if(point_message_count > 0){
            tv_point_message_count.setVisibility(View.VISIBLE);
            tv_point_message_count.setText(point_message_count+"",tv_point_message_count);
        }else {
            tv_point_message_count.setVisibility(View.GONE);
        }
        
        // The sign marker follows the flag that the receiver's show and hint sign branches store,
        // so it matches the last sign broadcast each time the screen comes back.
        boolean has_sign_message = ConstantTools.getAcaCheConfig(this, GlobalTools.ACTION_HAS_SIGN_MESSAGE, false);
        if(has_sign_message){
            iv_new_sign_action.setVisibility(View.VISIBLE);
        }else {
            iv_new_sign_action.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void onDestroy() {
        //注销该广播
        unregisterReceiver(onReceiveBroad);
        super.onDestroy();
    }
    
    /**
     * Binds the tab bar views by id. Each cast must match the view type in the main layout, and
     * every later method assumes these fields are already set.
     */
    private void initView(){
        rl_hot_point = (RelativeLayout) findViewById(R.id.rl_hot_point);
        rl_action = (RelativeLayout) findViewById(R.id.rl_action);
        rl_friend = (RelativeLayout) findViewById(R.id.rl_friend);
        rl_convenience = (RelativeLayout) findViewById(R.id.rl_convenience);
        rl_my = (RelativeLayout) findViewById(R.id.rl_my);
        iv_hot_point = (ImageView) findViewById(R.id.iv_hot_point);
        iv_action = (ImageView) findViewById(R.id.iv_action);
        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        iv_convenience = (ImageView) findViewById(R.id.iv_convenience);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        tv_message_count = (BadgeView) findViewById(R.id.tv_message_count);
        tv_point_message_count = (BadgeView) findViewById(R.id.tv_point_message_count);
        iv_new_sign_action = (ImageView) findViewById(R.id.iv_new_sign_action);
        tv_hot_point = (TextView) findViewById(R.id.tv_hot_point);
        tv_action = (TextView) findViewById(R.id.tv_action);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_convenience = (TextView) findViewById(R.id.tv_convenience);
        tv_my = (TextView) findViewById(R.id.tv_my);
    }

    /**
     * Reads the starting tab from the "currentItem" extra, defaulting to 2 (friend). It hides both
     * badges until onResume fills them, and routes clicks on the five tab containers to onClick.
     */
    private void iniData(){
        currentItem=getIntent().getIntExtra("currentItem", 2);
        tv_message_count.setVisibility(View.GONE);
        tv_point_message_count.setVisibility(View.GONE);
        rl_hot_point.setOnClickListener(this);
        rl_action.setOnClickListener(this);
        rl_friend.setOnClickListener(this);
        rl_convenience.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        
    }
    
    /**
     * Registers one receiver for eight actions: a show and a hint for each of chat, point, sign
     * and system messages. The priority only affects delivery order among receivers of ordered
     * broadcasts.
     */
    private void initBroadcast(){
        //广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalTools.ACTION_HINT_MESSAGE);
        filter.addAction(GlobalTools.ACTION_SHOW_MESSAGE);
        filter.addAction(GlobalTools.ACTION_POINT_SHOW_MESSAGE);
        filter.addAction(GlobalTools.ACTION_POINT_HINT_MESSAGE);
        filter.addAction(GlobalTools.ACTION_SHOW_SIGN_MESSAGE);
        filter.addAction(GlobalTools.ACTION_HINT_SIGN_MESSAGE);
        filter.addAction(GlobalTools.ACTION_SHOW_SYS_MESSAGE);
        filter.addAction(GlobalTools.ACTION_HINT_SYS_MESSAGE);
        //设置优先级
        filter.setPriority(9);
        
        onReceiveBroad = new OnReceiveBroad();
        registerReceiver(onReceiveBroad, filter);
    }
    
    /**
     * Each action drives one indicator. Chat and system actions drive the message badge from
     * stored counts, point actions drive the point badge, and sign actions store the sign flag and
     * toggle the marker. An action not listed here does nothing.
     */
    public class OnReceiveBroad extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // A show makes the badge visible with the stored sum of both counts; for example,
            // system 0 and chat 2 show "2".
            if(GlobalTools.ACTION_SHOW_MESSAGE.equals(intent.getAction())||GlobalTools.ACTION_SHOW_SYS_MESSAGE.equals(intent.getAction())){
                int sys_count = ConstantTools.getAcaCheConfig_Int(MainActivity.this, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
                int message_count = ConstantTools.getAcaCheConfig_Int(MainActivity.this, GlobalTools.ACTION_MESSAGE_COUNT, 0);
                tv_message_count.setVisibility(View.VISIBLE);
                tv_message_count.setText((message_count+sys_count)+"",tv_message_count);
                
            }else if(GlobalTools.ACTION_HINT_MESSAGE.equals(intent.getAction())||GlobalTools.ACTION_HINT_SYS_MESSAGE.equals(intent.getAction())){
                int sys_count = ConstantTools.getAcaCheConfig_Int(MainActivity.this, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
                int message_count = ConstantTools.getAcaCheConfig_Int(MainActivity.this, GlobalTools.ACTION_MESSAGE_COUNT, 0);
                // A hint hides the badge only when both counts are zero. Otherwise it shows the
                // sum, as the show branch and onResume do: system 2 and chat 3 show "5".
                if(sys_count == 0 && message_count == 0){
                    tv_message_count.setVisibility(View.GONE);
                }else {
                    tv_message_count.setVisibility(View.VISIBLE);
                    tv_message_count.setText((message_count+sys_count)+"",tv_message_count);
                }
                
            }else if(GlobalTools.ACTION_POINT_SHOW_MESSAGE.equals(intent.getAction())){
                // While the hot-point tab is selected, new points count as seen: the stored point
                // count is zeroed and the badge stays hidden. On any other tab the badge shows the
                // count carried in the broadcast extra, not the stored one.
                if(currentItem != 0){
                    int message_count = intent.getIntExtra(GlobalTools.ACTION__POINT_MESSAGE_COUNT, 0);
                    tv_point_message_count.setVisibility(View.VISIBLE);
                    tv_point_message_count.setText(message_count+"",tv_point_message_count);
                }else {
                    ConstantTools.putAcaCheConfig_Int(MainActivity.this, "point_message_count", 0);
                    tv_point_message_count.setVisibility(View.GONE);
                }
            }else if(GlobalTools.ACTION_POINT_HINT_MESSAGE.equals(intent.getAction())){
                // A point hint clears both the stored count and the badge, so a later onResume
                // keeps the badge hidden.
                ConstantTools.putAcaCheConfig_Int(MainActivity.this, "point_message_count", 0);
                tv_point_message_count.setVisibility(View.GONE);
            }else if(GlobalTools.ACTION_SHOW_SIGN_MESSAGE.equals(intent.getAction())){
                // The flag is stored as well as the marker shown, so onResume later restores the
                // same state.
                ConstantTools.putAcaCheConfig(MainActivity.this, GlobalTools.ACTION_HAS_SIGN_MESSAGE, true);
                iv_new_sign_action.setVisibility(View.VISIBLE);
            }else if(GlobalTools.ACTION_HINT_SIGN_MESSAGE.equals(intent.getAction())){
                ConstantTools.putAcaCheConfig(MainActivity.this, GlobalTools.ACTION_HAS_SIGN_MESSAGE, false);
                iv_new_sign_action.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Maps each tab container to its index, then refreshes the highlight and jumps the pager there
     * without animation. An unknown id leaves currentItem as it was and just re-applies the
     * current tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot_point:
                currentItem = 0;
                break;
            case R.id.rl_action:
                currentItem = 1;
                break;
            case R.id.rl_friend:
                currentItem = 2;
                break;
            case R.id.rl_convenience:
                currentItem = 3;
                break;
            case R.id.rl_my:
                currentItem = 4;
                break;
            default:
                break;
        }
        setTabTextColor(currentItem);
        vp_main.setCurrentItem(currentItem, false);
    }
    
    /**
     * Fragments are added in tab index order, so pager page N holds the fragment for tab N. The
     * start page is set before the listener is attached, so opening on page 0 does not run
     * onPageSelected.
     */
    private void initViewPager(){
        vp_main = (MyViewPager) findViewById(R.id.vp_main);
        fragments = new ArrayList<Fragment>();
        hotPointFragment = new HotPointFragment();
        actionFragment = new ActionFragment();
        friendFragment = new FriendFragment();
        convenienceFragment =new ConvenienceFragment();
        myFragment = new MyFragment();
        fragments.add(hotPointFragment);
        fragments.add(actionFragment);
        fragments.add(friendFragment);
        fragments.add(convenienceFragment);
        fragments.add(myFragment);
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp_main.setAdapter(fragmentPagerAdapter);
        vp_main.setCurrentItem(currentItem);
        // With five pages, a limit of 5 keeps every page in range. All fragments therefore stay
        // alive once created and are not rebuilt when tabs switch.
        vp_main.setOffscreenPageLimit(5);
        vp_main.addOnPageChangeListener(onPageChangeListener);
        setTabTextColor(currentItem);
    }
    
    /**
     * Whenever page 0 becomes selected, the point messages count as seen: the badge is hidden and
     * the stored point count is zeroed. The other callbacks are unused.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            if(pos == 0){
                tv_point_message_count.setVisibility(View.GONE);
                ConstantTools.putAcaCheConfig_Int(MainActivity.this, "point_message_count", 0);
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {            
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {            
        }
    };
    
    /**
     * First resets all five tabs to the plain color and icon, then gives only the tab at pos blue
     * text and its active icon. A pos outside 0 to 4 leaves every tab plain.
     */
    private void setTabTextColor(int pos){
        initTabTextColor();
        switch (pos) {
            case 0:
                tv_hot_point.setTextColor(getResources().getColor(R.color.text_blue));
                iv_hot_point.setImageResource(R.mipmap.hot_pints_activity);
                break;
            case 1:
                tv_action.setTextColor(getResources().getColor(R.color.text_blue));
                iv_action.setImageResource(R.mipmap.action_activity);
                break;
            case 2:
                tv_friend.setTextColor(getResources().getColor(R.color.text_blue));
                iv_friend.setImageResource(R.mipmap.friend_activity);
                break;
            case 3:
                tv_convenience.setTextColor(getResources().getColor(R.color.text_blue));
                iv_convenience.setImageResource(R.mipmap.convenience_activity);
                break;
            case 4:
                tv_my.setTextColor(getResources().getColor(R.color.text_blue));
                iv_my.setImageResource(R.mipmap.my_activity);
                break;
            default:
                break;
        }
    }
    
    /**
     * Gives every tab its plain look; setTabTextColor relies on this to clear the previous
     * highlight.
     */
    private void initTabTextColor(){
        tv_hot_point.setTextColor(getResources().getColor(R.color.text_meta));
        tv_action.setTextColor(getResources().getColor(R.color.text_meta));
        tv_friend.setTextColor(getResources().getColor(R.color.text_meta));
        tv_convenience.setTextColor(getResources().getColor(R.color.text_meta));
        tv_my.setTextColor(getResources().getColor(R.color.text_meta));
        iv_hot_point.setImageResource(R.mipmap.hot_pints);
        iv_action.setImageResource(R.mipmap.action);
        iv_friend.setImageResource(R.mipmap.friend);
        iv_convenience.setImageResource(R.mipmap.convenience);
        iv_my.setImageResource(R.mipmap.my);
    }

    /**
     * Back is consumed by returning true after moving the task to the background, so the activity
     * is kept rather than finished. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的如果是BACK，退到后台
            moveTaskToBack(true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
}
