/*
 * Shows the user's message list with paging and a clear-all action. Opening the screen wires the
 * list, starts a load, broadcasts the chat hint action that MainActivity's receiver handles, and
 * zeroes the stored chat count. onRefresh and onLoadMore fill one reused request with page, status
 * and direct. onSuccess hands rows to the adapter, and a clear reply empties it. Clearing asks for
 * confirmation first, and the server request goes out only from the dialog's positive button.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.MessageAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MessageClear;
import com.cysanex.bean.R_MessageList;
import com.cysanex.bean.S_MessageList;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.MessageClearModel;
import com.cysanex.model.MessageListModel;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class MessageListActivity extends BaseTitleActivity implements HttpReqCallBack,XListView.IXListViewListener,View.OnClickListener{

    private MessageAdapter adapter;
    private XListView lv_data;
    
    /**
     * Reused for every list request. Page, status and direct are set in onRefresh or onLoadMore,
     * and uid in reqMessageList, before each send.
     */
    private S_MessageList s_MessageList = new S_MessageList();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_xlist);
        setCustomTitle();
        initView();
        initData();
    }
    
    private void initView(){
        lv_data = (XListView) findViewById(R.id.lv_data);
    }
    
    private void initData(){
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.message);
        txt_operate.setVisibility(View.VISIBLE);
        txt_operate.setText(R.string.str_clear);
        txt_operate.setOnClickListener(this);
        adapter = new MessageAdapter(this, new ArrayList<>());
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(adapter);
        // Starts the first load with the adapter already attached, because onRefresh reads
        // adapter.getCount() to choose between a first load and a refresh.
        lv_data.onFresh();
        // 发送广播
        Intent msgIntent = new Intent();
        // MainActivity's receiver handles this action by reading the stored chat and system counts
        // and hiding its badge only when both are zero.
        msgIntent.setAction(GlobalTools.ACTION_HINT_MESSAGE);
        sendBroadcast(msgIntent);
        // 清除推送消息数量
        ConstantTools.putAcaCheConfig_Int(this, GlobalTools.ACTION_MESSAGE_COUNT, 0);
    }
    
    private void reqMessageList(){
        s_MessageList.uid = UserInfo.getUser_id(this);
        MessageListModel model = new MessageListModel(this, s_MessageList);
        model.requestServerInfo(this);
    }
    
    /**
     * Nothing is sent from here. The clear request goes out only from the positive button, which
     * also closes the dialog, and its reply reaches onSuccess as R_MessageClear.
     */
    private void reqMessageClear(){
        showDialog(this, "是否清空历史消息！", true, true);
        myDialog.positive.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MessageClearModel model = new MessageClearModel(MessageListActivity.this, UserInfo.getUser_id(MessageListActivity.this));
                model.requestServerInfo(MessageListActivity.this);
                myDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_operate:
                reqMessageClear();
                break;

            default:
                break;
        }
    }
    
    /**
     * An empty adapter means a first load, with direct FIREST and status "0". With rows already
     * shown it is a REFRESH with status "1". Both restart at page 1.
     */
    @Override
    public void onRefresh() {
        lv_data.setPullLoadEnable(true);
        // 刷新
        s_MessageList.page = 1;
        if (adapter.getCount() > 0) {
            s_MessageList.direct = GlobalTools.REFRESH;
            s_MessageList.status = "1";
        } else {
            s_MessageList.direct = GlobalTools.FIREST;
            s_MessageList.status = "0";
        }
        reqMessageList();
    }

    /**
     * Raises the page before sending and always uses status "1"; for example, after page 2 this
     * asks for page 3.
     */
    @Override
    public void onLoadMore() {
        // 加载更多
        s_MessageList.page++;
        s_MessageList.status = "1";
        s_MessageList.direct = GlobalTools.MORE;
        reqMessageList();
    }

    /**
     * Errors only end the loading indicators. Rows, page and footer are left as they are.
     */
    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
    }

    /**
     * Only an empty load-more stops early, showing the no-data footer. An empty first or refresh
     * reply still goes to setData with its direct. A clear reply replaces the rows with an empty
     * list in REFRESH mode.
     */
    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        if (result instanceof R_MessageList) {
            R_MessageList r_MessageList = (R_MessageList) result;
            if (r_MessageList.data == null || r_MessageList.data.isEmpty()) {
                if(r_MessageList.direct == GlobalTools.MORE){
                    lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
                    return;
                }
            }
            adapter.setData(r_MessageList.data, r_MessageList.direct);
        }else if(result instanceof R_MessageClear) {
            adapter.setData(new ArrayList<>(), GlobalTools.REFRESH);
        }
    }

}
