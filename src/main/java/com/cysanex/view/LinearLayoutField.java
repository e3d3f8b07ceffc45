/*
 * Builds a sign-up form at runtime from a list of field descriptors: each field becomes one row
 * with a label and an input, and each row is followed by a thin divider. setData fills views with
 * exactly one EditText per field, in field order, so views.get(i) always belongs to fields.get(i).
 * getTextMap and check both rely on that index pairing. A "verify" field also gets a button that
 * checks that row's text and, only if it passes, sends a code request through GetVerifyModel with
 * this view as the HTTP callback.
 */
package com.cysanex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionSignUpField;
import com.cysanex.bean.S_GetVerify;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.GetVerifyModel;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class LinearLayoutField extends TableLayout implements HttpReqCallBack{

    /**
     * A field's type must equal one of these strings exactly, including the spelling "moblie", to
     * get the matching row and input type.
     */
    public interface FieldType {
        public static String text = "text";
        public static String number = "number";
        public static String moblie = "moblie";
        public static String sex = "sex";
        public static String verify = "verify";
    }
    /**
     * The list last passed to setData, read by index alongside views.
     */
    private List<R_ActionSignUpField.Field> fields ;
    /**
     * The EditTexts in the order they were created; cleared and refilled on every setData, so
     * index i lines up with field i.
     */
    private List<EditText> views;

    public LinearLayoutField(Context context) {
        super(context);
        initView();
    }


    public LinearLayoutField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        setOrientation(VERTICAL);
        views = new ArrayList<EditText>();
    }


    /**
     * Rows are replaced, so the inputs always match the given fields. Every row is
     * 45dp high. A field whose type equals "verify" gets a number input and a get-code button;
     * every other type gets a plain labelled input.
     */
    public void setData(List<R_ActionSignUpField.Field> fields) {
        // One params instance is shared by all rows, with the 45dp height converted to pixels for
        // this device.
        TableLayout.LayoutParams lParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 45));
        this.fields = fields;
        removeAllViews();
        // The create methods append to views, so without this clear a second setData would leave
        // stale inputs at the front and shift every index against fields.
        views.clear();
        for(R_ActionSignUpField.Field field : fields){
            // field.type must be non-null here because equals is called on it; createTextFiled
            // compares the other way round.
            if(field.type.equals(FieldType.verify)){
                addView(createVerifyTextFiled(field),lParams);
                // No params are passed here; the divider already carries the params set in
                // createLine.
                addView(createLine());
            }else{
                addView(createTextFiled(field),lParams);
                addView(createLine());
            }
        }
    }

    /**
     * Keys are each field's param and values are the raw input text; empty inputs are included as
     * "". With duplicate params the later row wins: two fields with param "name" holding "A" and
     * "B" give {name=B}.
     */
    public HashMap<String,String> getTextMap(){
        HashMap<String,String> map = new HashMap<String,String>();
        for(int i=0;i<views.size();i++){
            map.put(fields.get(i).param,views.get(i).getText().toString());
        }
        return map;
    }

    /**
     * Returns the first field, in display order, whose input is empty, so the caller can name it.
     * Returns null when every input has text or there are no fields; whitespace-only text counts
     * as filled.
     */
    public R_ActionSignUpField.Field check(){
        for(int i=0;i<views.size();i++){
            String content = views.get(i).getText().toString();
            if(content==null||content.isEmpty()){
                return fields.get(i);
            }
        }
        return null;
    }

    /**
     * The label keeps its own width, and the input's weight of 1 makes it take the rest of the
     * row.
     */
    private View createTextFiled(R_ActionSignUpField.Field field) {
        TableRow tableRow = new TableRow(getContext());
        TableRow.LayoutParams textParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 45));
        TextView textView = new TextView(getContext());
        textView.setText(field.name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getContext().getResources().getColor(R.color.text_black));
        tableRow.addView(textView, textParams);
        TableRow.LayoutParams editParams = new TableRow.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 45));
        editParams.weight = 1;
        EditText editText = new EditText(getContext());
        editText.setHint(field.remark);
        editText.setHintTextColor(getContext().getResources().getColor(R.color.text_hint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        editText.setBackgroundResource(R.color.transparent);
        // The constant comes first, so a null type falls through to a plain text input. number
        // gets a digits keyboard and moblie a phone keyboard; any other type keeps the EditText
        // default.
        if(FieldType.number.equals(field.type)){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if(FieldType.moblie.equals(field.type)){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if(FieldType.sex.equals(field.type)){
            editText.setHint(field.remark);
        }
        // The input is added before the row is returned, which keeps views in field order.
        views.add(editText);
        tableRow.addView(editText, editParams);

        return tableRow;
    }

    /**
     * A horizontal LinearLayout is used here instead of a TableRow, so the button can sit after
     * the input at its own height.
     */
    private View createVerifyTextFiled(R_ActionSignUpField.Field field) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 45));
        TextView textView = new TextView(getContext());
        textView.setText(field.name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getContext().getResources().getColor(R.color.text_black));
        ll.addView(textView, textParams);

        // WRAP_CONTENT with weight 1 lets the input take whatever width the label and button
        // leave.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 45));
        editParams.weight = 1;
        // Declared final so the click listener can pass this input to reqGetVerify.
        final EditText editText = new EditText(getContext());
        editText.setHint(field.remark);
        editText.setHintTextColor(getContext().getResources().getColor(R.color.text_hint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        editText.setBackgroundResource(R.color.transparent);
        // Always a numeric keyboard, whatever the remark says.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        views.add(editText);
        ll.addView(editText, editParams);

        // The button is 30dp tall inside a 45dp row.
        LinearLayout.LayoutParams verifyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 30));

        final VerifyTextView verifyView = new VerifyTextView(getContext());
        verifyView.setText(R.string.reg_get_verify);
        verifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        verifyView.setGravity(Gravity.CENTER);
        verifyView.setTextColor(getContext().getResources().getColor(R.color.text_white));
        verifyView.setBackgroundResource(R.drawable.common_text_selector);
        verifyView.setPadding(DensityUtil.dip2px(getContext(), 15), 0,
                DensityUtil.dip2px(getContext(), 15), 0);
        ll.addView(verifyView, verifyParams);

        // Each tap validates the input's current text afresh.
        verifyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reqGetVerify(editText,verifyView);
            }
        });

        return ll;
    }


    /**
     * The divider is 0.5dp high; dip2px is given a float here.
     */
    private View createLine() {
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        View view = new View(getContext());
        view.setBackgroundResource(R.color.line_color);
        view.setLayoutParams(lParams);
        return view;
    }


    /**
     * One request object is reused for every tap, and mobile is overwritten each time, so it holds
     * only the latest number.
     */
    private S_GetVerify s_GetVerify = new S_GetVerify();
    /**
     * Empty text shows phone_null and text failing ValidateUtil.isPhone shows phone_format_error.
     * Only otherwise is the request sent, so no request goes out for blank or malformed input.
     */
    private void reqGetVerify(EditText et_phone,VerifyTextView tv_get_verify){
        s_GetVerify.mobile = et_phone.getText().toString();
        s_GetVerify.mark = 1;
        if(TextUtils.isEmpty(s_GetVerify.mobile)){
            ToastView toastView = new ToastView(getContext(), R.string.phone_null);
            toastView.show();
        }else if(!ValidateUtil.isPhone(s_GetVerify.mobile)){
            ToastView toastView = new ToastView(getContext(), R.string.phone_format_error);
            toastView.show();
        }else{
            // The button is told of the click before the request starts.
            tv_get_verify.onClickCheckListener();
            GetVerifyModel model = new GetVerifyModel(getContext(),s_GetVerify);
            // Replies come back through the HttpReqCallBack methods of this view.
            model.requestServerInfo(this);
        }
    }


    @Override
    public void paramIllegal(String msg, BaseBean result) {

    }

    @Override
    public void onFailure(int errorCode, String errorMsg, BaseBean result) {

    }

    @Override
    public void onSuccess(BaseBean result) {

    }
}
