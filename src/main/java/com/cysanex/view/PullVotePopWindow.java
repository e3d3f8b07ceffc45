/*
 * Shows a centred popup over the given Activity, dimmed to half alpha, holding a vote prompt and a
 * close icon. Tapping the prompt dismisses this popup and opens a SharePopWindow with the share
 * given at construction; the close icon only dismisses. The popup is built on the first show and
 * reused, while the share popup is created once in the constructor.
 */
package com.cysanex.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.ScreenUtils;
import com.cysanex.utils.ShareUtil;

public class PullVotePopWindow {


    private PopupWindow votePopupWindow = null;

    private Activity activity = null;

    private ShareUtil.Share share;
    private SharePopWindow sharePopWindow;
    public PullVotePopWindow(Activity activity,ShareUtil.Share share){
        this.activity = activity;
        this.share = share;
        // Created up front, so a tap can show it at once over the same activity.
        sharePopWindow = new SharePopWindow(activity);
    }

    public void show(){
        ScreenUtils.backgroundAlpha(0.5f , activity);
        if (votePopupWindow == null) {
            // Height is fixed at 150dp, and width follows the content.
            View showPupView = LayoutInflater.from(activity).inflate(R.layout.vote_dialog, null);
            votePopupWindow = new PopupWindow(showPupView,
                    LayoutParams.WRAP_CONTENT,
                        DensityUtil.dip2px(activity,150));
            votePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            votePopupWindow.setOutsideTouchable(true);
            votePopupWindow.setTouchable(true);
            votePopupWindow.setFocusable(true);
            votePopupWindow.update();

            showPupView.setFocusableInTouchMode(true);
            votePopupWindow.setOnDismissListener(new ScreenUtils.PoponDismissListener(
                    activity));

            TextView tv_vote_dialog = (TextView) showPupView.findViewById(R.id.tv_vote_dialog);
            ImageView iv_close = (ImageView) showPupView.findViewById(R.id.iv_close);

            tv_vote_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This popup is dismissed before the share popup opens.
                    votePopupWindow.dismiss();
                    sharePopWindow.show(share);
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    votePopupWindow.dismiss();
                }
            });

        }

        // Gravity.CENTER puts the popup in the middle of the activity's content view.
        votePopupWindow.showAtLocation((View) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

    }

    /**
     * votePopupWindow is null until the first show, so call this only after show.
     */
    public void dismiss(){
        votePopupWindow.dismiss();
    }
}
