/*
 * Shows merchants with logo, name, address, phone with distance, and a call count, and counts
 * calls made from the list. Tapping a row's phone icon stores that merchant in the public merchant
 * field and opens a dialing dialog. When onPositiveClick runs later, it adds one to that stored
 * merchant's count and redraws. The field links the tap to the confirmation, and only the latest
 * tap is remembered.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.Merchant;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends BaseAdapter implements DialogUtil.OnDialogClickListener {
    private List<Merchant> merchants;
    private Context context;
    /**
     * Merchant whose phone icon was tapped last; onPositiveClick reads it, so a tap must set it
     * before a confirmation arrives.
     */
    public Merchant merchant;

    public MerchantAdapter(Context context, List<Merchant> merchants) {
        this.context = context;
        this.merchants = merchants;
    }

    @Override
    public int getCount() {
        return merchants == null ? 0 : merchants.size();
    }

    /**
     * Returns null, not a blank object, for out-of-range positions or an empty list.
     */
    @Override
    public Merchant getItem(int position) {
        return merchants == null || merchants.isEmpty() || merchants.size() <= position || position < 0 ? null : merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null page counts as empty; REFRESH keeps the caller's list object, and any other direct
     * value appends to the current list.
     */
    public void setData(List<Merchant> merchants, int direct) {
        if (merchants == null) {
            merchants = new ArrayList<Merchant>();
        }
        if (direct == GlobalTools.REFRESH) {
            this.merchants = merchants;
        } else {
            this.merchants.addAll(merchants);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.merchant_item, null);
            viewHolder.iv_merchant_logo = (ImageView) convertView
                    .findViewById(R.id.iv_merchant_logo);
            viewHolder.tv_merchant_name = (TextView) convertView
                    .findViewById(R.id.tv_merchant_name);
            viewHolder.tv_merchant_address = (TextView) convertView
                    .findViewById(R.id.tv_merchant_address);
            viewHolder.tv_merchant_tel = (TextView) convertView
                    .findViewById(R.id.tv_merchant_tel);
            viewHolder.iv_tel = (ImageView) convertView
                    .findViewById(R.id.iv_tel);
            viewHolder.tv_tel_times = (TextView) convertView
                    .findViewById(R.id.tv_tel_times);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Merchant merchant = merchants.get(position);
        // The logo reloads only when the view's tag holds a different URL, which avoids a repeat
        // request on rebinding the same merchant.
        String logo_url = (String) viewHolder.iv_merchant_logo.getTag();
        if(logo_url == null || ! logo_url.equals(merchant.logo_url)) {
            BitmapUtil.display(viewHolder.iv_merchant_logo, merchant.logo_url, context);
            viewHolder.iv_merchant_logo.setTag(merchant.logo_url);
        }

        viewHolder.tv_merchant_name.setText(merchant.service_name);
        viewHolder.tv_merchant_address.setText(merchant.address);
        // Phone number and formatted distance fill one string resource, and a null call count
        // shows as 0.
        viewHolder.tv_merchant_tel.setText(context.getString(R.string.merchant_tel, merchant.tel, Tools.getDisplayDistance(merchant.distance, context)));
        viewHolder.tv_tel_times.setText(context.getString(R.string.tel_times, merchant.count == null ? 0: merchant.count));
        viewHolder.iv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录当前拨打的商户，确认拨号后在回调中累加拨打次数
                MerchantAdapter.this.merchant = merchant;
                // The final local merchant is captured per bind, so a recycled row's icon records
                // the merchant it shows now.
                DialogUtil.dialingToCustomer(context,  "欢迎致电：" + merchant.service_name, merchant.tel);
            }
        });
        return convertView;
    }

    /**
     * A null count starts at 0, so the first confirmed call shows 1; the redraw refreshes the
     * count text in every visible row.
     */
    @Override
    public void onPositiveClick() {
        merchant.count = (merchant.count == null ? 0 : merchant.count) + 1;
        notifyDataSetChanged();
    }

    /**
     * Declining the dialog leaves the count and the stored merchant unchanged.
     */
    @Override
    public void onNegativeClick() {

    }

    private class ViewHolder {
        public ImageView iv_merchant_logo;
        public TextView tv_merchant_name;
        public TextView tv_merchant_address;
        public TextView tv_merchant_tel;
        public ImageView iv_tel;
        public TextView tv_tel_times;
    }
}
