/*
 * Lists the merchants of one convenience category for the user's position, paging them with
 * pull-to-refresh and load-more. The category comes from the launching intent. Loading waits for
 * the shared location listener: its first fix stores the coordinates, stops locating and asks the
 * list to refresh. onRefresh and onLoadMore set page and direct on one reused request object,
 * which reqMerchantList sends with the category and coordinates. Confirming a call in the dialog
 * lets the adapter act and then posts a call record for the adapter's merchant.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.cysanex.adapter.MerchantAdapter;
import com.cysanex.base.BaseApplication;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Convenience;
import com.cysanex.bean.R_MerchantList;
import com.cysanex.bean.S_MerchantList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.MerchantListModel;
import com.cysanex.model.TelRecordModel;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.LocationListener;
import com.cysanex.view.XListView;

import java.util.ArrayList;

public class MerchantListActivity extends BaseTitleActivity implements HttpReqCallBack,XListView.IXListViewListener,LocationListener.OnLocationListener,
        DialogUtil.OnDialogClickListener{

    LocationListener locationListener;
    MerchantAdapter adapter;
    
    private XListView lv_data;

    /**
     * A single request object reused across calls. Page and direct carry over between requests, so
     * onLoadMore continues from the last page asked for.
     */
    private S_MerchantList s_MerchantList = new S_MerchantList();
    private Convenience convenience;
    
    /**
     * The coordinates stay 0.0 until OnLocation fires. reqMerchantList sends them as strings, so
     * 39.5 becomes "39.5".
     */
    private double longitude;
    private double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_xlist);
        setCustomTitle();
        initView();
        initData();
    }

    private void initView(){
        adapter = new MerchantAdapter(this, new ArrayList<>());
        lv_data = (XListView) findViewById(R.id.lv_data);
        lv_data.setAdapter(adapter);
        lv_data.setPullRefreshEnable(true);
        lv_data.setPullLoadEnable(true);
        lv_data.setXListViewListener(this);
    }
    
    private void initData(){
      //点击拨打电话完成回调
        DialogUtil.setOnDialogClickListener(this);
        
        // The launching intent must carry a Convenience under "convenience". Its cate_name titles
        // the page and its id is the category sent with every list request.
        convenience = (Convenience) getIntent().getSerializableExtra("convenience");
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(convenience.cate_name);
        
        // The listener is shared through the application, so this screen takes over its callback
        // until onDestroy clears it.
        locationListener = ((BaseApplication) getApplication()).locationListener;
        locationListener.setOnlocationListener(this);
        
        //请求位置、经纬度
        locationListener.start();
    }

    private void reqMerchantList(){
        s_MerchantList.c_id = convenience.id;
        s_MerchantList.lat = latitude+"";
        s_MerchantList.log = longitude+"";
        MerchantListModel model = new MerchantListModel(this, s_MerchantList);
        model.requestServerInfo(this);
    }

    /**
     * Posts a call record for adapter.merchant, so that field must be set when the dialog is
     * confirmed. The reply reaches the same callbacks as list replies, and onSuccess ignores it
     * because it is not an R_MerchantList.
     */
    private void reqTelRecordAdd(){
        TelRecordModel model = new TelRecordModel(this, adapter.merchant.id);
        model.requestServerInfo(this);
    }
    
    /**
     * With no rows loaded, the list is hidden and the message shown as a toast. With rows present,
     * the list stays visible and the message is not shown.
     */
    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (adapter.getCount() == 0) {
            lv_data.setVisibility(View.GONE);
            showToast(getApplicationContext(), msg);
        } else {
            lv_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (result instanceof R_MerchantList && s_MerchantList.direct == GlobalTools.MORE)
            s_MerchantList.page--;
        if (adapter.getCount() == 0) {
            lv_data.setVisibility(View.GONE);
            showToast(getApplicationContext(), msg);
        } else {
            lv_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty page leaves the rows untouched and sets the footer to the no-data hint.
     * Otherwise the adapter receives the rows together with the reply's direct.
     */
    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (result instanceof R_MerchantList) {
            R_MerchantList r_MerchantList = (R_MerchantList) result;
            if (r_MerchantList.data == null || r_MerchantList.data.isEmpty()) {
                lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
            }else {
                adapter.setData(r_MerchantList.data, r_MerchantList.direct);
            }
        }
    }

    @Override
    public void onRefresh() {
        lv_data.setPullLoadEnable(true);
        // 刷新
        s_MerchantList.page = 1;
        s_MerchantList.direct = GlobalTools.REFRESH;
        reqMerchantList();
    }

    /**
     * The page rises before the request is sent; for example, after page 1 this asks for page 2.
     */
    @Override
    public void onLoadMore() {
        // 加载更多
        s_MerchantList.page++;
        s_MerchantList.direct = GlobalTools.MORE;
        reqMerchantList();
    }
    
    /**
     * Stopping the listener after the first fix means one fix starts loading; later pages reuse
     * these coordinates.
     */
    @Override
    public void OnLocation(String province, String city, String district,
            String addr, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        locationListener.stop();
        lv_data.onFresh();
    }

    @Override
    public void onPositiveClick() {
        //完成拨打电话后
        adapter.onPositiveClick();
        reqTelRecordAdd();
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    protected void onDestroy() {
        // 拨号回调是静态的，离开本页后其他页面的拨号不再回到这里
        DialogUtil.setOnDialogClickListener(null);
        // 定位也停下并放开回调，首次定位前离开时，之后的定位不再回到这里
        locationListener.stop();
        locationListener.setOnlocationListener(null);
        super.onDestroy();
    }

}
