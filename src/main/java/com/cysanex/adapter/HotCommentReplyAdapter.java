/*
 * Shows the replies under one comment, each as a single line: child nickname, 回复, parent nickname,
 * a colon and the reply text, with both nicknames colored register_unselect. HotCommentAdapter
 * creates it once per row and rebinds it through setData with that row's reply list and parent
 * comment. One SpannableStringBuilder is cleared and refilled on each getView call.
 */
package com.cysanex.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.bean.Comment;
import com.cysanex.tangshanquan.R;
import com.cysanex.view.NoScrollGridView;

import java.util.List;

public class HotCommentReplyAdapter extends BaseAdapter {

    private Context context;
    private List<Comment.CommentChild> comments;
    private SpannableStringBuilder builder = null;
    /**
     * Parent comment whose nickname follows 回复 in every reply line; setData replaces it together
     * with the list.
     */
    private Comment parentcComment;

    public HotCommentReplyAdapter(Context context, List<Comment.CommentChild> comments, Comment comment) {
        this.context = context;
        this.comments = comments;
        this.parentcComment = comment;
        builder = new SpannableStringBuilder();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Comment.CommentChild getItem(int position) {
        // Unlike HotCommentAdapter, out-of-range positions return null here.
        return comments != null && !comments.isEmpty() && comments.size() > position && position >= 0 ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<Comment.CommentChild> comments, Comment comment) {
        this.comments = comments;
        this.parentcComment = comment;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_point_comment_child_item, null);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.gv_content_img = (NoScrollGridView) convertView.findViewById(R.id.gv_content_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Comment.CommentChild commentChild = comments.get(position);
        // A null reply entry is shown through an empty placeholder instead of failing.
        if (commentChild == null)
            commentChild = new Comment.CommentChild();

        // Null nicknames are replaced with empty strings in the objects themselves, so the span
        // offsets below can call length().
        if (commentChild.nickname == null)
            commentChild.nickname = "";
        if (parentcComment.nickname == null)
            parentcComment.nickname = "";
        builder.clear();
        // Two span objects are needed because one span instance can mark only one range in a
        // Spannable.
        ForegroundColorSpan child_span = new ForegroundColorSpan(
                context.getResources().getColor(R.color.register_unselect));
        ForegroundColorSpan parent_span = new ForegroundColorSpan(
                context.getResources().getColor(R.color.register_unselect));
        // source is the prefix ending with the parent name, and the span offsets come from it.
        // With child A and parent Bob, source is A回复Bob (6 chars): the child span covers 0 to 1
        // and the parent span covers 3 to 6.
        String source = commentChild.nickname + "回复" + parentcComment.nickname;
        builder.append(commentChild.nickname + "回复" + parentcComment.nickname + ":" + commentChild.content);
        builder.setSpan(child_span, 0, commentChild.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(parent_span, source.length() - parentcComment.nickname.length(), source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.tv_content.setText(builder);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_content;
        private NoScrollGridView gv_content_img;
    }
}
