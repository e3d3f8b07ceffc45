/*
 * Edits tags in a single horizontally scrolling row. Its one LinearLayout child always ends with
 * an EditText. Typing a trailing space turns the trimmed text into a tag TextView, which is
 * inserted just before that field; tapping a tag removes it. After each insertion a one-shot
 * pre-draw listener scrolls to the end so the field stays in view. getText joins all tags and any
 * pending input into one comma-separated string, reading children by index and assuming that every
 * child but the last is a TextView.
 */
package com.cysanex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;

@SuppressLint("NewApi")
public class TagHorizontalScrollView extends HorizontalScrollView {
    /**
     * Always the last child of linearLayout; tags are inserted in front of it.
     */
    EditText editText;
    LinearLayout linearLayout;
    /**
     * 文字背景 EditText背景
     */
    private int text_bg = R.drawable.red_oval_shape, edit_bg = R.drawable.red_oval_shape;
    /**
     * 文字大小
     */
    private int TEXT_SIZE = 13;
    /**
     * 输入框文字边距
     */
    private float PADDDING_LEFT_RIGHT = 10, PADDDING_TOP_BOTTOM = 1;
    /**
     * 控件高度
     */
    private int item_height = 25;
    private boolean is_edit = false;// 输入模式开启

    public TagHorizontalScrollView(Context context) {
        super(context);
        initView();
    }

    public TagHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the container with the input field as its only child.
     */
    private void initView() {
        this.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.linearLayout = new LinearLayout(this.getContext());
        this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams childpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editText = new EditText(this.getContext());
        editText.setBackgroundResource(edit_bg);
        // A 60 dp minimum width keeps the field tappable while it is empty.
        editText.setMinimumWidth(DensityUtil.dip2px(this.getContext(), 60));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        // TEXT_SIZE is in sp, while the padding values are in dp and are converted to pixels by
        // DensityUtil.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        editText.setPadding(DensityUtil.dip2px(this.getContext(), PADDDING_LEFT_RIGHT),
                DensityUtil.dip2px(this.getContext(), PADDDING_TOP_BOTTOM),
                DensityUtil.dip2px(this.getContext(), PADDDING_LEFT_RIGHT),
                DensityUtil.dip2px(this.getContext(), PADDDING_TOP_BOTTOM));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = editText.getText().toString();
                // A trailing space commits the tag. For example, "abc " becomes the tag "abc". A
                // lone space trims to "" and only clears the field.
                if (content != null && !content.equals("")
                        && content.substring(content.length() - 1).equals(" ")) {
                    if (!content.trim().equals(""))
                        setTagItem(content.trim());
                    // Clearing the field fires afterTextChanged again with "", which the empty
                    // check ignores, so the watcher goes only one call deeper.
                    editText.setText("");
                }
            }
        });
        linearLayout.addView(editText, childpParams);
        this.addView(linearLayout, params);
    }

    private void setTagItem(String tag) {
        LinearLayout.LayoutParams childpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10 dp gap on the right of each tag separates it from the next tag or from the input
        // field.
        childpParams.rightMargin = DensityUtil.dip2px(this.getContext(), 10);
        final TextView textView = new TextView(this.getContext());
        textView.setText(tag);
        textView.setBackgroundResource(text_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        textView.setPadding(DensityUtil.dip2px(this.getContext(), PADDDING_LEFT_RIGHT),
                DensityUtil.dip2px(this.getContext(), PADDDING_TOP_BOTTOM),
                DensityUtil.dip2px(this.getContext(), PADDDING_LEFT_RIGHT),
                DensityUtil.dip2px(this.getContext(), PADDDING_TOP_BOTTOM));
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(this.getContext(), 5));
        // The relative variant puts the delete icon at the end side, so it moves to the left in
        // right-to-left layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.delete), null);
        int count = linearLayout.getChildCount();
        // count - 1 is the index of the input field, so the tag lands just before it; with two
        // tags and the field (count 3) the new tag goes to index 2 and the field moves to 3.
        linearLayout.addView(textView, count - 1, childpParams);
        // After the insertion the last child is still the input field.
        final View view = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
        int[] editTextLocation = new int[2];
        view.getLocationInWindow(editTextLocation);
        smoothScrollTo(0, 0);
        ViewTreeObserver vto = getViewTreeObserver();
        // The new tag's width is only known after layout, so the scroll waits for the next
        // pre-draw; the listener removes itself so it runs only once.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                int[] editTextLocation = new int[2];
                view.getLocationInWindow(editTextLocation);
                int[] editTextLayout = new int[2];
                linearLayout.getLocationInWindow(editTextLayout);
                // The container's full width is passed as x, and HorizontalScrollView limits it to
                // the maximum scroll, which lands at the right end where the field is.
                smoothScrollTo(linearLayout.getMeasuredWidth(), 0);
                return true;
            }
        });
        // A tap anywhere on the tag removes it, not only a tap on its delete icon.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.removeView(textView);
            }
        });

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Example: tags "a" and "b" with pending input " c " build "a,b,", then "a,b,c,", and return
     * "a,b,c"; no tags and an empty field return "".
     */
    public String getText() {
        String ret = "";
        int count = this.linearLayout.getChildCount();
        // Stops before the last child so that the input field is skipped; every earlier child is
        // cast to TextView.
        for (int i = 0; i < count - 1; i++) {
            TextView view = (TextView) this.linearLayout.getChildAt(i);
            ret += (view.getText().toString() + ",");
        }
        String content = editText.getText().toString().trim();
        if (content != null && !content.equals("")) {
            // trim only strips whitespace, so the comma after the last tag stays and the pending
            // input joins as one more item.
            ret = ret.trim() + content + ",";
        }
        if (ret != null && ret.length() > 0) {
            // Drops the one trailing comma that every appended item leaves behind.
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret.trim();
    }
}
