/*
 * Hosts an image-picker grid sized to a third of the display height, backed by an ImageAdapter
 * that is given a cap of max_count. addImages, addImage, getImages and clearData forward straight
 * to the adapter, which owns the list. Tapping the add tile starts CameraPictureActivity for a
 * result. That result arrives in the hosting Activity's onActivityResult, which must pass the
 * paths back through addImage or addImages.
 */
package com.cysanex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cysanex.adapter.ImageAdapter;
import com.cysanex.tangshanquan.CameraPictureActivity;
import com.cysanex.tangshanquan.R;

import java.util.ArrayList;
import java.util.List;

public class PictureLinearLayout extends LinearLayout implements ImageAdapter.OnImageClickListener{

    /**
     * The request code for CameraPictureActivity; the host matches it in onActivityResult.
     */
    public static int requestCode = 10003;

    private NoScrollGridView gv_picture;
    private ImageAdapter adapter;
    private int max_count = 5;
    private int height ;

    public PictureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureLinearLayout(Context context) {
        super(context);
        initView();
    }


    private void initView(){
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // For example, a 1920px-high display gives a 640px-high grid. The height is fixed at
        // construction.
        height = outMetrics.heightPixels / 3;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,height);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.picture_layout,null);
        gv_picture = (NoScrollGridView) view.findViewById(R.id.gv_picture);
        // The adapter starts empty and receives max_count.
        adapter = new ImageAdapter(getContext(),new ArrayList<String>(),max_count);
        adapter.setOnImageClickListener(this);
        gv_picture.setAdapter(adapter);

        addView(view,params);
    }

    public void addImages(List<String> paths) {
        adapter.addImages(paths);
    }

    public void addImage(String path){
        adapter.addImage(path);
    }

    public List<String> getImages(){
        return adapter.getImages();
    }

    public void clearData(){
        adapter.clearData();
    }

    @Override
    public void onAddImageClick(int position) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CameraPictureActivity.class);
        // The "count" extra is max_count - getCount() + 1, for example 5 - 3 + 1 = 3 when the
        // adapter reports 3. The cast on the next line requires this view's context to be an
        // Activity.
        intent.putExtra("count", max_count - adapter.getCount() + 1);
        ((Activity)getContext()).startActivityForResult(intent,requestCode);
    }

    @Override
    public void onDeleteImageClick(int position, String path) {
        // Only the position is used; the path is ignored.
        adapter.deleteImage(position);
    }
}
