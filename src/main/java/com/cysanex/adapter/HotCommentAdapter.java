/*
 * Binds a list of Comment objects to the rows of a hot-point detail screen. Each row shows the
 * avatar, nickname, floor number, time and text, plus an image grid and a nested reply list. The
 * grid and the reply list each get a child adapter (GridImageAdapter, HotCommentReplyAdapter); it
 * is created once per recycled row, kept in view tags and afterwards only fed new data. Callers
 * load data with setData (replace or append) and swap single entries with replace, and each change
 * calls notifyDataSetChanged. One CommentReportPopWindow is shared by all rows: a per-row click
 * listener shows it for that row's comment, and setOnCommentReportClickListener forwards the outer
 * callback to it.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.bean.Comment;
import com.cysanex.bean.Person;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.CommentReportPopWindow;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点详情评论适配器
 */
public class HotCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. A REFRESH in setData swaps in the caller's list, and later appends and
     * replace then change that same list.
     */
    private List<Comment> comments;
    private String id;
    /**
     * A single popup shared by every row. It is created in the constructor so a listener can be
     * forwarded to it at any time.
     */
    private CommentReportPopWindow commentReportPopWindow;

    public HotCommentAdapter(Context context, List<Comment> comments, String id) {
        this.context = context;
        this.comments = comments;
        this.id = id;
        commentReportPopWindow = new CommentReportPopWindow();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Comment getItem(int position) {
        // Out-of-range positions, or a null or empty list, yield a fresh empty Comment instead of
        // null, so callers can read fields without a null check.
        return comments != null && !comments.isEmpty() && comments.size() > position && position >= 0 ? comments.get(position) : new Comment();
    }

    public int getPosition(Comment comment) {
        // Returns -1 when the list is null or empty, the same result indexOf gives for a comment
        // not in the list.
        return comments != null && !comments.isEmpty() ? comments.indexOf(comment) : -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * direct == GlobalTools.REFRESH replaces the whole list, and any other value appends to the
     * current list. A null argument is treated as an empty list, so a refresh with null clears the
     * rows.
     */
    public void setData(List<Comment> comments, int direct) {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        if (direct == GlobalTools.REFRESH) {
            this.comments = comments;
        } else {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void replace(Comment oldComment, Comment newComment) {
        // The index is taken before removal so the new comment lands in the same slot: replacing
        // old in [a,b,old,c] gives [a,b,new,c].
        int index = comments.indexOf(oldComment);
        comments.remove(oldComment);
        comments.add(index, newComment);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the row's tag, so recycled rows
        // reuse them without new lookups.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_point_comment_item, null);
            viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.iv_comment_or_report = (ImageView) convertView.findViewById(R.id.iv_comment_or_report);
            viewHolder.gv_content_img = (NoScrollGridView) convertView.findViewById(R.id.gv_content_img);
            viewHolder.lv_comment = (NoScrollListView) convertView.findViewById(R.id.lv_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Comment comment = comments.get(position);

        // The avatar is loaded only when the URL held in the image view's tag differs from the
        // comment's avatar, which avoids a reload when a row is rebound to the same user.
        String url = (String) viewHolder.iv_header.getTag();
        if (url == null || !url.equals(comment.avatar)) {
            BitmapUtil.displayHead(viewHolder.iv_header, comment.avatar, context);
        }

        // A new listener per bind captures the current comment; otherwise a recycled row would
        // report the comment it showed before.
        viewHolder.iv_comment_or_report.setOnClickListener(new OnReportCommentClickListener(comment, viewHolder.iv_comment_or_report));
        viewHolder.tv_user_name.setText(comment.nickname);
        // position + 1 is added as numbers before the string is joined, so position 0 shows 1楼.
        viewHolder.tv_floor.setText(position + 1 + "楼");
        viewHolder.tv_content.setText(comment.content);
        viewHolder.tv_time.setText(DateUtils.getDisplayTime(comment.create_time, context));

        // The grid keeps two keyed tags: under its own id, the image list last bound; under
        // tv_time's id, its GridImageAdapter. Both keys are resource ids, as keyed tags require.
        List<Person> images = (List<Person>) viewHolder.gv_content_img.getTag(viewHolder.gv_content_img.getId());
        GridImageAdapter imageAdapter = (GridImageAdapter) viewHolder.gv_content_img.getTag(viewHolder.tv_time.getId());

        if (imageAdapter == null) {
            imageAdapter = new GridImageAdapter(context, comment.image);
            viewHolder.gv_content_img.setAdapter(imageAdapter);
            viewHolder.gv_content_img.setTag(viewHolder.gv_content_img.getId(), comment.image);
            viewHolder.gv_content_img.setTag(viewHolder.tv_time.getId(), imageAdapter);
        } else {
            // The grid adapter is reset only when the list differs, by equals, from the one last
            // bound, so rebinding the same comment skips the refresh.
            if (images == null || !images.equals(comment.image)) {
                viewHolder.gv_content_img.setTag(viewHolder.gv_content_img.getId(), comment.image);
                imageAdapter.setData(comment.image);
            }
        }

        // The reply adapter lives in the list view's plain tag. On reuse it is always given this
        // comment's replies and the comment itself, which it uses for the reply prefix.
        HotCommentReplyAdapter commentReplyAdapter = (HotCommentReplyAdapter) viewHolder.lv_comment.getTag();
        if (commentReplyAdapter == null) {
            commentReplyAdapter = new HotCommentReplyAdapter(context, comment.child, comment);
            viewHolder.lv_comment.setAdapter(commentReplyAdapter);
            viewHolder.lv_comment.setTag(commentReplyAdapter);
        } else {
            commentReplyAdapter.setData(comment.child, comment);
        }

        return convertView;
    }

    public void setOnCommentReportClickListener(CommentReportPopWindow.OnCommentReportClickListener onCommentReportClickListener) {
        commentReportPopWindow.setOnCommentReportClickListener(onCommentReportClickListener);
    }

    private class ViewHolder {
        public ImageView iv_header;
        public TextView tv_user_name;
        public TextView tv_floor;
        public TextView tv_time;
        public TextView tv_content;
        public ImageView iv_comment_or_report;
        private NoScrollGridView gv_content_img;
        private NoScrollListView lv_comment;
    }

    private class OnReportCommentClickListener implements View.OnClickListener {
        private Comment comment;
        private View view;

        public OnReportCommentClickListener(Comment comment, View view) {
            this.comment = comment;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Anchors the shared popup at this row's icon and hands it this row's comment.
            commentReportPopWindow.show(context, view, comment);
        }
    }
}
