/*
 * Binds a list of feed posts to list rows, each showing the author's avatar, name and time, the
 * text, an image grid, a comment list and a row of liker avatars. getView reuses row views through
 * a ViewHolder kept in the row's tag, and keeps the nested adapters in view tags so a recycled row
 * only rebinds data instead of rebuilding them. Each bind creates click listeners that capture
 * that row's Dynamic. Like, comment and share go to an INewContentClickListener set by the owner,
 * while details and the like list open activities directly. Deleting sends a request through
 * DynamicDeleteModel with this adapter as callback, and onSuccess removes the post from the shared
 * list.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_DynamicDelete;
import com.cysanex.bean.R_DynamicNewestList;
import com.cysanex.bean.S_DynamicDelete;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.DynamicDeleteModel;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.LikeListActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.MyDialog;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.NoScrollListView;
import com.cysanex.view.NoTouchGridView;

import java.util.ArrayList;
import java.util.List;

public class NewestAdapter extends BaseAdapter implements HttpReqCallBack{

	/**
	 * Backing list, read directly by getView; setData either replaces it or appends to it, and
	 * getDynamics returns this same reference.
	 */
	private List<R_DynamicNewestList.Dynamic> dynamics;
	/**
	 * Chooses which header block getView shows: TYPE_DEFULT shows the source row, TYPE_MY shows
	 * browse and comment counts plus tname, and any other value shows counts only.
	 */
	private int type = TYPE_DEFULT;
	private Context context;
	/**
	 * Current user's id, never null once set; compared with each post's uid to decide whether the
	 * delete button appears.
	 */
	private String uid;
	private CommentAdapter.OnCommentItemClickListener commentItemClickListener;
	/**
	 * May be null, in which case like, comment and share taps do nothing.
	 */
	private INewContentClickListener listener;
	private static final int   TYPE_DEFULT = 0;
	private static final int   TYPE_MY = 1;
	public NewestAdapter(Context context,List<R_DynamicNewestList.Dynamic> dynamics,int type){
		this.context = context;
		this.dynamics = dynamics;
		this.type = type;
		// An empty string replaces null so that uid.equals(...) in getView cannot throw.
		uid = UserInfo.getUser_id(context);
		if(uid == null){
			uid = "";
		}
	}
	public void setNewContentClickListener(INewContentClickListener listener)
	{
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return dynamics == null ? 0 : dynamics.size();
	}

	@Override
	public R_DynamicNewestList.Dynamic getItem(int position) {
		// Out-of-range positions or an empty list give a fresh empty Dynamic rather than null;
		// e.g. getItem(5) on a 3-item list returns new Dynamic().
		return (dynamics != null && !dynamics.isEmpty() && dynamics.size() > position && position >= 0) ?  dynamics.get(position) : new R_DynamicNewestList.Dynamic();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public List<R_DynamicNewestList.Dynamic> getDynamics(){
		return this.dynamics;
	}
	/**
	 * REFRESH and FIREST both replace the list; any other direction appends. A null argument
	 * becomes an empty list, so a refresh with null clears the rows and an append with null adds
	 * nothing.
	 */
	public void setData(List<R_DynamicNewestList.Dynamic> dynamics,int direct){
		if(dynamics == null){
			dynamics = new ArrayList<R_DynamicNewestList.Dynamic>();
		}
		if(direct == GlobalTools.REFRESH){
			this.dynamics = dynamics;
		}else if(direct == GlobalTools.FIREST){
			this.dynamics = dynamics;
		}else {
			// Appending changes the list object currently held, which is also the one getDynamics
			// handed out.
			this.dynamics.addAll(dynamics);
		}
		notifyDataSetChanged();
	}
	/**
	 * Swaps one post for another while keeping its position. Nothing happens if either argument is
	 * null, the list is null, or target is not found.
	 */
	public void replace(R_DynamicNewestList.Dynamic target,R_DynamicNewestList.Dynamic replacement){
		if(target == null || replacement == null){
			return;
		}
		if(this.dynamics == null){
			return;
		}
		// indexOf and remove both match with equals, so they act on the same first equal element;
		// e.g. a target at index 2 is removed and the replacement is inserted back at 2.
		int index = dynamics.indexOf(target);
		if(index >= 0){
			this.dynamics.remove(target);
			this.dynamics.add(index,replacement);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * The listener is attached to a row's CommentAdapter only when that adapter is first created,
	 * so it must be set before rows are first built to reach every row.
	 */
	public void setOnCommentItemListener(CommentAdapter.OnCommentItemClickListener listener){
		this.commentItemClickListener = listener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Re-read on every bind so a login or logout changes the delete buttons on the next
		// refresh.
		uid = UserInfo.getUser_id(context);
		if(uid == null){
			uid = "";
		}
		ViewHolder viewHolder;
		// A new row inflates the layout once and caches its child views in the holder; recycled
		// rows fetch the holder from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.action_newest_item, null);
			viewHolder.iv_header = convertView.findViewById(R.id.iv_header);
			viewHolder.tv_user_name = convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
			viewHolder.tv_tname = convertView.findViewById(R.id.tv_tname);
			viewHolder.ll_browse_comment = convertView.findViewById(R.id.ll_browse_comment);
			viewHolder.tv_browse_count = convertView.findViewById(R.id.tv_browse_count);
			viewHolder.tv_comment_count = convertView.findViewById(R.id.tv_comment_count);
			viewHolder.ll_from = convertView.findViewById(R.id.ll_from);
			viewHolder.tv_from = convertView.findViewById(R.id.tv_from);
			viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
			viewHolder.tv_look_all = convertView.findViewById(R.id.tv_look_all);
			viewHolder.gv_content_img = convertView.findViewById(R.id.gv_content_img);
			viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
			viewHolder.tv_address = convertView.findViewById(R.id.tv_address);
			viewHolder.iv_share = convertView.findViewById(R.id.iv_share);
			viewHolder.iv_comment = convertView.findViewById(R.id.iv_comment);
			viewHolder.rl_like_headers = convertView.findViewById(R.id.rl_like_headers);
			viewHolder.iv_like = convertView.findViewById(R.id.iv_like);
			viewHolder.tv_like_count = convertView.findViewById(R.id.tv_like_count);
			viewHolder.gv_like_headers = convertView.findViewById(R.id.gv_like_headers);
			viewHolder.iv_more = convertView.findViewById(R.id.iv_more);
			viewHolder.v_line1 = convertView.findViewById(R.id.v_line1);
			viewHolder.lv_comment = convertView.findViewById(R.id.lv_comment);
			viewHolder.ll_look_whole = convertView.findViewById(R.id.ll_look_whole);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		R_DynamicNewestList.Dynamic dynamic = dynamics.get(position);
		// The avatar URL is kept in the image view's tag, so a recycled row that shows the same
		// avatar skips loading it again.
		String oldTag = (String) viewHolder.iv_header.getTag();
		if(oldTag == null || !oldTag.equals(dynamic.avatar)){
			BitmapUtil.displayHead(viewHolder.iv_header, dynamic.avatar,context);
			viewHolder.iv_header.setTag(dynamic.avatar);
		}
		viewHolder.tv_user_name.setText(dynamic.nickname);
		viewHolder.tv_time.setText(DateUtils.getDisplayTime(dynamic.audit_time,context));
		// A non-empty tname is shown through the formatted "from" string; otherwise cname is shown
		// as it is.
		if(dynamic.tname != null && !dynamic.tname.equals("")){
			viewHolder.tv_from.setText(context.getString(R.string.from,dynamic.tname));
		}else{
			viewHolder.tv_from.setText(dynamic.cname);
		}
		viewHolder.tv_content.setText(dynamic.content);
		if(dynamic.address != null && !dynamic.address.equals("")){
			viewHolder.tv_address.setVisibility(View.VISIBLE);
			viewHolder.tv_address.setText(dynamic.address);
		}else {
			// INVISIBLE rather than GONE keeps the address line's space in the layout.
			viewHolder.tv_address.setVisibility(View.INVISIBLE);
		}
		// A positive is_click marks a post the current user already liked.
		if(dynamic.is_click > 0){
			viewHolder.iv_like.setImageResource(R.drawable.liked_selector);
		}else {
			viewHolder.iv_like.setImageResource(R.drawable.like_selector);

		}
		// Only the author sees delete; a logged-out user (empty uid) matches only posts whose uid
		// is also empty.
		if(uid.equals(dynamic.uid)){
			viewHolder.tv_delete.setVisibility(View.VISIBLE);
			viewHolder.tv_delete.setOnClickListener(new DeleteDynamicClickListener(dynamic));
		}else {
			viewHolder.tv_delete.setVisibility(View.GONE);
		}
		// The image grid carries two keyed tags: its own id maps to the last bound img_list, and
		// tv_delete's id maps to its SingleGridImageAdapter.
		List<Person> tempPerson = (List<Person>) viewHolder.gv_content_img.getTag(viewHolder.gv_content_img.getId());
		SingleGridImageAdapter adapter = (SingleGridImageAdapter) viewHolder.gv_content_img.getTag(viewHolder.tv_delete.getId());
		if(adapter == null){
			adapter = new SingleGridImageAdapter(context,dynamic.img_list);
			viewHolder.gv_content_img.setAdapter(adapter);
			viewHolder.gv_content_img.setTag(viewHolder.gv_content_img.getId(),dynamic.img_list);
			viewHolder.gv_content_img.setTag(viewHolder.tv_delete.getId(),adapter);

		}else{
			// The image adapter is only given new data when the list differs by equals from the
			// one last bound, so rebinding the same post does not reload the images.
			if(tempPerson == null || !tempPerson.equals(dynamic.img_list)){
				viewHolder.gv_content_img.setTag(viewHolder.gv_content_img.getId(),dynamic.img_list);
				adapter.setData(dynamic.img_list);
			}
		}
		// The comment adapter lives in the list view's plain tag; the first bind creates it, and
		// later binds only swap in the new comments and post.
		CommentAdapter commentAdapter = (CommentAdapter) viewHolder.lv_comment.getTag();
		if(commentAdapter == null){
			commentAdapter = new CommentAdapter(context,dynamic.comment_List,dynamic);
			viewHolder.lv_comment.setAdapter(commentAdapter);
			viewHolder.lv_comment.setTag(commentAdapter);
			commentAdapter.setListener(commentItemClickListener);
		}else{
			commentAdapter.setData(dynamic.comment_List,dynamic);
		}
		// Seven or more comments show the "look whole" link, which opens details. An empty list
		// hides both the link and the separator line. A null list or 1–6 comments show the line
		// without the link; e.g. 3 comments leave v_line1 visible and ll_look_whole gone.
		if(dynamic.comment_List != null && dynamic.comment_List.size() >= 7){
			viewHolder.ll_look_whole.setVisibility(View.VISIBLE);
			viewHolder.v_line1.setVisibility(View.VISIBLE);
			viewHolder.ll_look_whole.setOnClickListener(new MyDetailsClickListener(dynamic));
		}else if(dynamic.comment_List != null && dynamic.comment_List.isEmpty()){
			viewHolder.v_line1.setVisibility(View.GONE);
			viewHolder.ll_look_whole.setVisibility(View.GONE);
		}else{
			viewHolder.ll_look_whole.setVisibility(View.GONE);
			viewHolder.v_line1.setVisibility(View.VISIBLE);
		}
		// Liker avatars use the same caching: the adapter sits in the grid's tag and is only
		// refilled on later binds.
		AvatarImageAdapter avatarImageAdapter = (AvatarImageAdapter) viewHolder.gv_like_headers.getTag();
		if(avatarImageAdapter == null){
			avatarImageAdapter = new AvatarImageAdapter(context,dynamic.click_List);
			viewHolder.gv_like_headers.setAdapter(avatarImageAdapter);
			viewHolder.gv_like_headers.setTag(avatarImageAdapter);
		}else {
			avatarImageAdapter.setData(dynamic.click_List);
		}
		// Seven or more likers show the more arrow.
		if(dynamic.click_List != null && dynamic.click_List.size() >= 7){
			viewHolder.iv_more.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_more.setVisibility(View.GONE);
		}
		// The avatar area, any avatar cell and the more arrow all open the like list for this
		// post.
		LikeListClickListener likeListClickListener = new LikeListClickListener(dynamic);
		viewHolder.rl_like_headers.setOnClickListener(likeListClickListener);
		viewHolder.gv_like_headers.setOnItemClickListener(new LikeListClickItemListener(dynamic));
		viewHolder.iv_more.setOnClickListener(likeListClickListener);
		viewHolder.tv_comment_count.setText(dynamic.com_num);
		viewHolder.tv_browse_count.setText(dynamic.view_num);
		if(dynamic.tname != null && !dynamic.tname.equals("")){
			viewHolder.tv_tname.setVisibility(View.VISIBLE);
			viewHolder.tv_tname.setText(context.getString(R.string.from,dynamic.tname));
		}else{
			viewHolder.tv_tname.setVisibility(View.GONE);
		}
		// This block runs after the tname handling above and decides its final visibility: in
		// default mode tname stays hidden even when it is set.
		if(type == TYPE_DEFULT){
			viewHolder.ll_browse_comment.setVisibility(View.GONE);
			viewHolder.ll_from.setVisibility(View.VISIBLE);
			viewHolder.tv_tname.setVisibility(View.GONE);
		}else if(type == TYPE_MY){
			viewHolder.ll_browse_comment.setVisibility(View.VISIBLE);
			viewHolder.ll_from.setVisibility(View.GONE);
			viewHolder.tv_tname.setVisibility(View.VISIBLE);
			if(dynamic.tname != null && !dynamic.tname.equals("")){
				viewHolder.tv_tname.setVisibility(View.VISIBLE);
				viewHolder.tv_tname.setText(context.getString(R.string.from,dynamic.tname));
			}else{
				viewHolder.tv_tname.setVisibility(View.GONE);
			}
		}else {
			viewHolder.ll_browse_comment.setVisibility(View.VISIBLE);
			viewHolder.ll_from.setVisibility(View.GONE);
			viewHolder.tv_tname.setVisibility(View.GONE);
		}
		// Concatenating with an empty string turns click_num into a String before it is set as
		// text.
		viewHolder.tv_like_count.setText(""+dynamic.click_num);
		viewHolder.tv_look_all.setOnClickListener(new MyDetailsClickListener(dynamic));
		// Tapping anywhere on the row also opens the post's details.
		convertView.setOnClickListener(new MyDetailsClickListener(dynamic));
		viewHolder.iv_share.setOnClickListener(new MyShareClickListener(dynamic));
		viewHolder.iv_like.setOnClickListener(new MyLikeClickListener(dynamic));
		viewHolder.iv_comment.setOnClickListener(new MyCommentClickListener(dynamic));
		viewHolder.rl_like_headers.setOnClickListener(new LikeListClickListener(dynamic));
		return convertView;
	}

	/**
	 * Invalid parameters and failures are ignored, so a delete that fails leaves the row in place.
	 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {

	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {

	}

	@Override
	public void onSuccess(BaseBean result) {
		// Only delete responses are handled; the post is removed by equals against the Dynamic the
		// response carries, then the list redraws.
		if(result instanceof R_DynamicDelete){
			R_DynamicDelete r_DynamicDelete = (R_DynamicDelete) result;
			dynamics.remove(r_DynamicDelete.dynamic);
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds one row's child views so a recycled row needs no findViewById.
	 */
	private class ViewHolder{
		private ImageView iv_header;
		private TextView tv_user_name;
		private TextView tv_time;
		private TextView  tv_tname;
		private LinearLayout ll_browse_comment;
		private TextView tv_browse_count;
		private TextView tv_comment_count;
		private LinearLayout ll_from;
		private TextView  tv_from;
		private TextView  tv_content;
		private TextView tv_look_all;
		private NoScrollGridView gv_content_img;
		private TextView tv_delete;
		private TextView tv_address;
		private ImageView iv_share;
		private ImageView iv_comment;
		private RelativeLayout rl_like_headers;
		private ImageView iv_like;
		private TextView tv_like_count;
		private NoTouchGridView gv_like_headers;
		private ImageView iv_more;
		private View v_line1;
		private NoScrollListView lv_comment;
		private LinearLayout ll_look_whole;

	}
	//删除动态
	private class DeleteDynamicClickListener implements View.OnClickListener{
		/**
		 * The post this delete button was bound to.
		 */
		private R_DynamicNewestList.Dynamic dynamic;

		public DeleteDynamicClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// Deletion needs confirmation; the request is only sent from the dialog's positive
			// button.
			MyDialog myDialog = new MyDialog(context,"是否删除当前动态！",true,true);
			myDialog.show();
			myDialog.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request carries the post id, its owner's uid and the Dynamic object
					// itself.
					S_DynamicDelete s_DynamicDelete = new S_DynamicDelete();
					s_DynamicDelete.did = dynamic.id;
					s_DynamicDelete.uid = dynamic.uid;
					s_DynamicDelete.dynamic = dynamic;
					DynamicDeleteModel model = new DynamicDeleteModel(context,s_DynamicDelete);
					// The row is not removed here; that happens when onSuccess receives the
					// response. This notify only redraws the current list.
					model.requestServerInfo(NewestAdapter.this);
					notifyDataSetChanged();
					myDialog.dismiss();
				}
			});

		}
	}
	//查看所有点赞
	private class LikeListClickItemListener implements AdapterView.OnItemClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public LikeListClickItemListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("id",dynamic.id);
			intent.putExtra("type", "1");
			intent.setClass(context,LikeListActivity.class);
			context.startActivity(intent);
		}
	}
	//查看所有点赞
	private class LikeListClickListener implements View.OnClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public LikeListClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id",dynamic.id);
			intent.putExtra("type", "1");
			intent.setClass(context,LikeListActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * Implemented by the owner to handle like, comment and share actions for a post.
	 */
	public interface INewContentClickListener{
		public void onLikeClick(R_DynamicNewestList.Dynamic dynamic);
		public void onCommentClick(R_DynamicNewestList.Dynamic dynamic);
		public void onShareClick(R_DynamicNewestList.Dynamic dynamic);
	}
	//点赞
	private class MyLikeClickListener implements View.OnClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public MyLikeClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, the tap is dropped.
			if(listener != null)
			{
				listener.onLikeClick(dynamic);
			}
		}
	}
	//分享
	private class MyShareClickListener implements View.OnClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public MyShareClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			if(listener != null)
			{
				listener.onShareClick(dynamic);
			}
		}
	}
	//评论
	private class MyCommentClickListener implements View.OnClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public MyCommentClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			if(listener != null)
			{
				listener.onCommentClick(dynamic);
			}
		}
	}
	//查看详情
	private class MyDetailsClickListener implements View.OnClickListener{
		private R_DynamicNewestList.Dynamic dynamic;

		public MyDetailsClickListener(R_DynamicNewestList.Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// The details screen receives only the post id.
			Intent intent = new Intent();
			intent.setClass(context,DynamicDetailsActivity.class);
			intent.putExtra("id",dynamic.id);
			context.startActivity(intent);
		}
	}
}
