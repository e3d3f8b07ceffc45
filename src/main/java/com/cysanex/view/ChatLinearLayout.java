/*
 * Provides a chat input bar: a text field with send, emoji and picture buttons above an emoji
 * panel and a picture panel, inflated from chat_layout into itself. Opening one panel hides the
 * other and closes the keyboard. Touching the text field hides both panels so the keyboard can
 * take over, and any visibility change on the bar collapses both panels. Send hands the text and
 * the picture panel's image paths to the listener, and emoji-panel callbacks append or delete a
 * face in the text field.
 */
package com.cysanex.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.KeyBoardUtils;

import java.util.List;

public class ChatLinearLayout extends LinearLayout implements View.OnClickListener, FaceRelativeLayout.OnFaceItemClickListener {

    private ImageView iv_picture;
    private ImageView iv_emoji;
    private ChatEditText et_message;
    private TextView tv_send;
    private OnSendClickListener sendClickListener;
    private FaceRelativeLayout frl_emoji;
    private PictureLinearLayout pll_picture;

    public interface OnSendClickListener {
        void onSendClick(String content, List<String> paths);
    }

    public ChatLinearLayout(Context context) {
        super(context);
        initView();
    }

    public ChatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnSendClickListener(OnSendClickListener sendClickListener) {
        this.sendClickListener = sendClickListener;
    }

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the root's XML layout params are ignored and the
        // full-width, wrap-height params above apply instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_layout, null);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
        iv_emoji = (ImageView) view.findViewById(R.id.iv_emoji);
        et_message = (ChatEditText) view.findViewById(R.id.et_message);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        frl_emoji = (FaceRelativeLayout) view.findViewById(R.id.frl_emoji);
        pll_picture = (PictureLinearLayout) view.findViewById(R.id.pll_picture);
        iv_picture.setOnClickListener(this);
        iv_emoji.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        frl_emoji.setOnFaceItemClickListener(this);
        addView(view, params);
        et_message.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                frl_emoji.setVisibility(GONE);
                pll_picture.setVisibility(GONE);
                // Returning false leaves the touch to the text field, so it still places the
                // cursor and opens the keyboard.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_picture:
                frl_emoji.setVisibility(GONE);
                pll_picture.setVisibility(VISIBLE);
                KeyBoardUtils.closeKeybord(et_message, getContext());
                break;
            case R.id.iv_emoji:
                frl_emoji.setVisibility(VISIBLE);
                pll_picture.setVisibility(GONE);
                KeyBoardUtils.closeKeybord(et_message, getContext());
                break;
            case R.id.tv_send:
                if (sendClickListener != null) {
                    // Only the text is cleared after sending; chosen images stay in the panel
                    // until clearData is called. Without a listener nothing is sent and the text
                    // stays.
                    sendClickListener.onSendClick(et_message.getText().toString(), pll_picture.getImages());
                    et_message.setText("");
                }
                break;
        }
    }

    public void addImages(List<String> paths) {
        pll_picture.addImages(paths);
    }

    public void addImage(String path) {
        pll_picture.addImage(path);
    }

    public void setFocus() {
        et_message.setFocusable(true);
        et_message.requestFocus();
        KeyBoardUtils.openKeybord(et_message, getContext());
    }

    public void clearData() {
        et_message.setText("");
        pll_picture.clearData();
    }

    @Override
    public void onFaceAddItemClickListener(SpannableStringBuilder face) {
        et_message.append(face);
    }

    public void showWithImage() {
        showWithImage("");
    }

    /**
     * Shows the picture button as well. Visibility goes through the override below, so both panels
     * start hidden before setFocus opens the keyboard.
     */
    public void showWithImage(String hint) {
        et_message.setHint(hint);
        iv_picture.setVisibility(View.VISIBLE);
        setVisibility(VISIBLE);
        setFocus();
    }

    public void showWithEmoji() {
        showWithEmoji("");
    }

    public void showWithEmoji(String hint) {
        et_message.setHint(hint);
        // Hides the picture button, leaving only emoji and text input.
        iv_picture.setVisibility(View.GONE);
        setVisibility(VISIBLE);
        setFocus();
    }

    @Override
    public void onFaceDeleteItemClickListener() {
        et_message.deleteFace();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only hiding the bar closes the keyboard; when the bar is shown, opening the keyboard is
        // left to setFocus.
        if (visibility == GONE) {
            KeyBoardUtils.closeKeybord(et_message, getContext());
        }
        // Both panels collapse on every visibility change, including VISIBLE, so the bar reopens
        // with just the text field.
        frl_emoji.setVisibility(GONE);
        pll_picture.setVisibility(GONE);
        super.setVisibility(visibility);
    }

}
