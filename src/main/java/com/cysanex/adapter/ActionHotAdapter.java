/*
 * Feeds a RecyclerView of ActionHot items in which pinned "top" entries always come before a paged
 * list that grows across loads. setData rebuilds the displayed list from those two parts, and
 * onBindViewHolder fills the image, like count, text and time for each row. A like click changes
 * the item's like state and count at once, then sends the request through LikeModel with this
 * adapter as the callback. paramIllegal and onFailure undo that change using the status and item
 * carried by the returned R_Like, while onSuccess only shows a toast.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionHotList.ActionHot;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.S_Like;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.LikeModel;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.STGVImageView;
import com.cysanex.view.ToastView;

import java.util.ArrayList;
import java.util.List;

public class ActionHotAdapter extends RecyclerView.Adapter<ActionHotAdapter.ViewHolder> implements HttpReqCallBack {
	private Context context;
	/**
	 * The displayed list is cleared and refilled in place by setData, and getItemCount calls
	 * size() on it directly, so it must be a non-null mutable list.
	 */
	private List<ActionHot> actionHots;
	/**
	 * Holds the non-pinned entries collected across pages, kept apart from top so appends don't
	 * duplicate the pinned items.
	 */
	private List<ActionHot> list = new ArrayList<ActionHot>();
	private List<ActionHot> top = new ArrayList<ActionHot>();

	public ActionHotAdapter(Context context, List<ActionHot> actionHots) {
		this.context = context;
		this.actionHots = actionHots;
	}

	public ActionHot getItem(int position) {
		if (actionHots == null || actionHots.isEmpty()
				|| actionHots.size() <= position || position < 0) {
			// An out-of-range position or missing list returns an empty ActionHot rather than
			// throwing.
			return new ActionHot();
		}
		return actionHots.get(position);
	}

	public List<ActionHot> getActionHots() {
		return actionHots;
	}

	public void setData(List<ActionHot> list, List<ActionHot> top, int direct) {
		if (list == null) {
			list = new ArrayList<ActionHot>();
		}
		// Pinned entries are replaced on every call, even when appending; null becomes an empty
		// list.
		this.top = top == null ? new ArrayList<ActionHot>() : top;
		// REFRESH and FIREST both restart the paged list, and any other direction appends to it.
		if (direct == GlobalTools.REFRESH || direct == GlobalTools.FIREST) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
		// Rebuilds as top, then list; for example, 2 top items with 10 listed, then an append of
		// 10 more, gives 22 rows with the top 2 still first.
		actionHots.clear();
		actionHots.addAll(this.top);
		actionHots.addAll(this.list);
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.action_hot_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		ActionHot actionHot = actionHots.get(position);

		// The item's height and width are copied into the image view before any image is loaded.
		viewHolder.img_content.mHeight = actionHot.height;
		viewHolder.img_content.mWidth = actionHot.width;
		// The tag holds the last URL loaded into this view, so a rebind for the same item, such as
		// after a like toggle, skips reloading; img must be non-null because equals is called on
		// it.
		String url = (String) viewHolder.img_content.getTag();
		if (!actionHot.img.equals(url)) {
			BitmapUtil.display(viewHolder.img_content, actionHot.img, context);
		}
		viewHolder.img_content.setOnClickListener(null);
		viewHolder.img_content.setTag(actionHot.img);
		viewHolder.tv_like.setText("" + actionHot.click_num);
		// An is_click of 0 shows the hollow icon in white; any other value shows the liked icon in
		// blue.
		if (actionHot.is_click == 0) {
			viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.like_tran), null, null, null);
			viewHolder.tv_like.setTextColor(context.getResources().getColor(R.color.text_white));
		} else {
			viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.liked), null, null, null);
			viewHolder.tv_like.setTextColor(context.getResources().getColor(R.color.text_blue));
		}
		viewHolder.tv_info.setText(actionHot.title);
		viewHolder.tv_nickname.setText(actionHot.nickname);
		viewHolder.tv_time.setText(DateUtils.getDisplayTime(actionHot.audit_time, context));

		// The position is captured at bind time and later used by notifyItemChanged.
		viewHolder.ll_like.setOnClickListener(new OnLikeClickListener(actionHot, position));
		viewHolder.img_content.setOnClickListener(new OnItemClickListener(actionHot));
		viewHolder.parent.setOnClickListener(new OnItemClickListener(actionHot));
	}

	@Override
	public int getItemCount() {
		return actionHots.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public STGVImageView img_content;
		public LinearLayout ll_like;
		public TextView tv_like;
		public TextView tv_info;
		public TextView tv_nickname;
		public TextView tv_time;
		public View parent;

		public ViewHolder(View convertView) {
			super(convertView);
			img_content = (STGVImageView) convertView.findViewById(R.id.img_content);
			ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
			tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			parent = convertView;
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		ActionHot actionHot;

		public OnItemClickListener(ActionHot actionHot) {
			this.actionHot = actionHot;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", actionHot.did);
			intent.setClass(context, DynamicDetailsActivity.class);
			context.startActivity(intent);
		}
	}

	private class OnLikeClickListener implements View.OnClickListener {
		ActionHot actionHot;
		int position;

		public OnLikeClickListener(ActionHot actionHot, int position) {
			this.actionHot = actionHot;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A user who is not logged in gets the login dialog, and nothing local changes.
			if (UserInfo.isLogin(context)) {
				S_Like s_Like = new S_Like();
				s_Like.o_id = actionHot.did;
				// An is_click above 0 sends status 2 and decrements the count; otherwise it sends
				// status 1 and increments, for example click_num 5 becoming 6. Both changes happen
				// before the server replies.
				if (actionHot.is_click > 0) {
					s_Like.status = 2;
					actionHot.is_click = 0;
					actionHot.click_num--;
				} else {
					s_Like.status = 1;
					actionHot.is_click = 1;
					actionHot.click_num++;
				}
				s_Like.type = "1";
				// The item itself rides along in the request so the callbacks can reach and roll
				// back that exact object.
				s_Like.actionHot = actionHot;
				s_Like.uid = UserInfo.getUser_id(context);
				LikeModel model = new LikeModel(context, s_Like);
				model.requestServerInfo(ActionHotAdapter.this);
				// Only this row is redrawn to show the new count and icon at once.
				notifyItemChanged(position);
			} else {
				DialogUtil.login(context);
			}
		}
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			if (r_Like.status == 1) {
				if (r_Like.actionHot != null) {
					r_Like.actionHot.is_click = 0;
					r_Like.actionHot.click_num--;
				}

			} else {
				if (r_Like.actionHot != null) {
					r_Like.actionHot.is_click = 1;
					r_Like.actionHot.click_num++;
				}

			}
		}
		// A full redraw is used because the failed item's position is not known here.
		notifyDataSetChanged();
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			if (r_Like.status == 1) {
				if (r_Like.actionHot != null) {
					r_Like.actionHot.is_click = 0;
					r_Like.actionHot.click_num--;
				}

			} else {
				if (r_Like.actionHot != null) {
					r_Like.actionHot.is_click = 1;
					r_Like.actionHot.click_num++;
				}

			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			if (r_Like.status == 1) {
				ToastView toastView = new ToastView(context, "点赞成功！");
				toastView.show();
			} else {
				ToastView toastView = new ToastView(context, "取消点赞成功！");
				toastView.show();
			}
		}
	}

}
