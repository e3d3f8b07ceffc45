/*
 * Shows a bottom popup offering camera, album or cancel over the given Activity, and dims it to
 * half alpha on each show. The popup is inflated on the first show and reused afterwards. Camera
 * and album both start an activity for a result under requestCode, so the image comes back through
 * the Activity's onActivityResult. Any tap then dismisses the popup.
 */
package com.cysanex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ScreenUtils;

public class PicturePopWindow {

    /**
     * Camera and album results both arrive under this code, so the host has to tell them apart
     * from the returned data.
     */
    public static int requestCode = 9999;

    private PopupWindow headPopupWindow = null;
    private View showPupView = null;

    private Activity activity = null;

    private TextView tv_take_picture;
    private TextView tv_album;
    private TextView tv_cancel;

    /**
     * Sent to PictureActivity as the "count" extra. It starts at 1 and keeps the last value given
     * to show(int).
     */
    private int count = 1;

    public PicturePopWindow(Activity activity){
        this.activity = activity;
    }

    public void show(){
        // Dims on every call, because the window is reused.
        ScreenUtils.backgroundAlpha(0.5f , activity);
        if (headPopupWindow == null) {
            showPupView = LayoutInflater.from(activity).inflate(
                    R.layout.my_head_select_pop, null);

            headPopupWindow = new PopupWindow(showPupView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A non-null background allows dismissal by an outside touch.
            headPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            headPopupWindow.setOutsideTouchable(true);
            headPopupWindow.setTouchable(true);
            headPopupWindow.setFocusable(true);
            headPopupWindow.update();
            showPupView.setFocusableInTouchMode(true);
            headPopupWindow.setOnDismissListener(new ScreenUtils.PoponDismissListener(
                    activity));

            tv_take_picture = (TextView) showPupView
                    .findViewById(R.id.tv_take_picture);
            tv_album = (TextView) showPupView.findViewById(R.id.tv_album);
            tv_cancel = (TextView) showPupView.findViewById(R.id.tv_cancel);

            tv_take_picture.setOnClickListener(new HeadPopOnClickListener());
            tv_album.setOnClickListener(new HeadPopOnClickListener());
            tv_cancel.setOnClickListener(new HeadPopOnClickListener());
        }

        headPopupWindow.showAtLocation((View) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }

    /**
     * The count persists: show(3) followed later by show() still sends 3 to the album.
     */
    public void show(int count){
        this.count = count;
        show();
    }

    private class HeadPopOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_take_picture:
                    open_camera();
                    break;
                case R.id.tv_album:
                    open_ablum();
                    break;
                case R.id.tv_cancel:

                    break;

                default:
                    break;
            }

            // Runs after the chosen action, so the activity is started before the popup closes.
            headPopupWindow.dismiss();
        }

    }

    private void open_camera() {
        // No output location extra is given, so the camera app returns its picture only as a small
        // thumbnail in the result Intent's "data" extra.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        activity.startActivityForResult(intent, requestCode);
    }

    private void open_ablum(){
        Intent intent = new Intent();

        intent.setClass(activity, PictureActivity.class);
        // Either the value from the latest show(int) or the default of 1.
        intent.putExtra("count", count);
        activity.startActivityForResult(intent,requestCode);
    }


}
