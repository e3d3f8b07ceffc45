/*
 * Shows a small popup with report and reply actions next to an anchor view, for one Comment at a
 * time. The popup is inflated on the first show and reused afterwards. Each show replaces the
 * stored comment, so a click always reports the most recently shown one. Either action calls the
 * listener and then dismisses the popup.
 */
package com.cysanex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cysanex.bean.Comment;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;

public class CommentReportPopWindow {

    private PopupWindow headPopupWindow = null;
    private View showPupView = null;
    private OnCommentReportClickListener listener;
    private Comment comment;

    public void setOnCommentReportClickListener(OnCommentReportClickListener listener) {
        this.listener = listener;
    }

    public void show(Context context, View view, Comment comment) {
        this.comment = comment;
        // The negative offsets move the popup its own width left of the anchor's left edge. They
        // also lift it by half the popup height plus half the anchor height, centring it
        // vertically on the anchor. Example: if dip2px(context, 30) gives 90 and the anchor is 60
        // px tall, the popup starts 75 px above the anchor's bottom, so both centres sit 30 px
        // above it.
        int width = DensityUtil.dip2px(context, 131);
        int height = DensityUtil.dip2px(context, 30) / 2 + view.getHeight() / 2;
        if (headPopupWindow == null) {
            showPupView = LayoutInflater.from(context).inflate(R.layout.comment_report, null);
            headPopupWindow = new PopupWindow(showPupView, DensityUtil.dip2px(context, 131), DensityUtil.dip2px(context, 30));
            // Together with the outside-touchable and focusable settings below, the background
            // lets a touch outside the popup close it.
            headPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            headPopupWindow.setOutsideTouchable(true);
            headPopupWindow.setTouchable(true);
            headPopupWindow.setFocusable(true);
            headPopupWindow.update();
            showPupView.setFocusableInTouchMode(true);
            LinearLayout ll_report = (LinearLayout) showPupView.findViewById(R.id.ll_report);
            LinearLayout ll_comment = (LinearLayout) showPupView.findViewById(R.id.ll_comment);
            ll_report.setOnClickListener(new HeadPopOnClickListener());
            ll_comment.setOnClickListener(new HeadPopOnClickListener());
        }
        headPopupWindow.showAsDropDown(view, -width, -height);
    }

    private class HeadPopOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.ll_report:
                        listener.onReportClick(comment);
                        break;
                    case R.id.ll_comment:
                        listener.onCommentClick(comment);
                        break;
                }
            }
            // The popup is dismissed even when no listener is set.
            headPopupWindow.dismiss();
        }
    }

    public interface OnCommentReportClickListener {
        void onReportClick(Comment comment);

        void onCommentClick(Comment comment);
    }

}
