/*
 * Feeds a list of vote contestants to a list view, and each row shows a cover image, the
 * contestant number, the nickname and the vote count. getView binds rows through a ViewHolder
 * cached on the row view. setData either replaces the list or appends a page to it, then asks the
 * list to redraw. Tapping a row opens the contestant detail screen. Tapping the vote button only
 * hands the contestant to the listener given to setListener, so it does nothing until one is set.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.R_ActionVotePalyerList;
import com.cysanex.tangshanquan.ActionVotePalyerDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActionVoteLookAdapter extends BaseAdapter {
    private Context context;
    private List<R_ActionVotePalyerList.VotePalyers> list;
    /**
     * Activity id shared by all rows; it is sent as the "aid" extra whenever a row opens the
     * detail screen.
     */
    private String aid;
    private String title;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Receives vote-button taps; may stay null, and then those taps are ignored.
     */
    private OnVoteTicketClickLister listener;

    public ActionVoteLookAdapter(Context context, List<R_ActionVotePalyerList.VotePalyers> list,String aid,String title) {
        this.context = context;
        this.list = list;
        this.aid = aid;
        this.title = title;
        imageLoader = ImageLoader.getInstance();
        // square_bg is shown while loading, for an empty URI and on failure; RGB_565 stores two
        // bytes per pixel instead of the four ARGB_8888 uses.
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.square_bg)
                .showImageForEmptyUri(R.mipmap.square_bg)
                .showImageOnFail(R.mipmap.square_bg).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setListener(OnVoteTicketClickLister listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public R_ActionVotePalyerList.VotePalyers getItem(int position) {
        // Returns null instead of throwing for a bad position, e.g. size 3 and position 3 gives
        // null.
        return (list != null && !list.isEmpty() && list.size() > position && position >= 0) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * When direct equals GlobalTools.FIREST the given list becomes the data (first page); any
     * other value appends it to the current list in place. A null page counts as empty, so an
     * append adds nothing but still redraws.
     */
    public void setData(List<R_ActionVotePalyerList.VotePalyers> newbeens,int direct) {
        if (newbeens == null){
            newbeens = new ArrayList<R_ActionVotePalyerList.VotePalyers>();
        }
        if (direct == GlobalTools.FIREST){
            list = newbeens;
        }else{
            list.addAll(newbeens);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.action_vote_look_item, parent, false);
            viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.tv_palyer_num = (TextView) convertView.findViewById(R.id.tv_palyer_num);
            viewHolder.tv_palyer_nickname = (TextView) convertView.findViewById(R.id.tv_palyer_nickname);
            viewHolder.tv_palyer_ticket_count = (TextView) convertView.findViewById(R.id.tv_palyer_ticket_count);
            viewHolder.tv_vote_ticket = (TextView) convertView.findViewById(R.id.tv_vote_ticket);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        R_ActionVotePalyerList.VotePalyers newest = list.get(position);

        // The image view's tag holds the URL last requested for it, so a recycled row that already
        // shows this cover skips a reload and does not flicker.
        String icon = (String) viewHolder.iv_header.getTag();
        if (icon == null || !icon.equals(newest.cover_img)){
            imageLoader.displayImage(newest.cover_img, viewHolder.iv_header, options);
            viewHolder.iv_header.setTag(newest.cover_img);
        }
        viewHolder.tv_palyer_nickname.setText(newest.nickname);
        // Appending "" turns the number into a String, so the CharSequence setText is used and not
        // the int overload that would read it as a resource id.
        viewHolder.tv_palyer_num.setText(newest.number+"");
        viewHolder.tv_palyer_ticket_count.setText(newest.vote_num+"");

        // New listeners are made on every bind, so a recycled row acts on the contestant it now
        // shows and not on the one it showed before.
        viewHolder.tv_vote_ticket.setOnClickListener(new OnVoteClickListener(newest));

        convertView.setOnClickListener(new OnItemClickListener(newest));

        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_header;
        public TextView tv_palyer_num;
        public TextView tv_palyer_nickname;
        public TextView tv_palyer_ticket_count;
        public TextView tv_vote_ticket;
    }

    public class OnItemClickListener implements View.OnClickListener{
        public R_ActionVotePalyerList.VotePalyers votePalyers;

        public OnItemClickListener(R_ActionVotePalyerList.VotePalyers votePalyers) {
            this.votePalyers = votePalyers;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.putExtra("id",votePalyers.id);
            it.putExtra("aid",aid);
            // The "title" extra is the contestant's nickname, not the adapter's title field.
            it.putExtra("title",votePalyers.nickname);
            it.setClass(context, ActionVotePalyerDetailsActivity.class);
            context.startActivity(it);
        }
    }

    public class OnVoteClickListener implements View.OnClickListener{

        public R_ActionVotePalyerList.VotePalyers votePalyers;

        public OnVoteClickListener(R_ActionVotePalyerList.VotePalyers votePalyers) {
            this.votePalyers = votePalyers;
        }

        @Override
        public void onClick(View v) {
            if (listener!=null){
                listener.onVoteTicketClick(votePalyers);
            }
        }
    }

    public interface OnVoteTicketClickLister{
        public void onVoteTicketClick(R_ActionVotePalyerList.VotePalyers votePalyers);
    }
}
