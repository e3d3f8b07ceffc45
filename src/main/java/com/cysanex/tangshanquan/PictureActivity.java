/*
 * Shows album images in a grid for picking and returns the chosen paths to the caller. The cancel
 * text finishes without setting a result, while the finish text and the title's operate text both
 * run save. save puts the paths on the launching intent and finishes with resultCode. The "count"
 * extra sets how many images the adapter allows, with a default of 1.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanex.adapter.ImageBucketAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.photoalbum.photos.AlbumHelper;
import com.cysanex.photoalbum.photos.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseTitleActivity {

    /**
     * Callers compare the returned result code with this value to recognise a return from this
     * screen, as MyPublishTopicActivity does.
     */
    public static int resultCode = 10000;
    private TextView tv_finish;
    private GridView gv_album;
    private TextView tv_cancal;
    private ImageBucketAdapter adapter;
    private int max_count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_image_bucket);
        setCustomTitle();
        initView();
        initData();
    }

    public void initView() {
        tv_cancal = (TextView) findViewById(R.id.tv_cancal);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        gv_album = (GridView) findViewById(R.id.gv_album);
    }

    private void initData() {
        img_back.setVisibility(View.VISIBLE);
        txt_operate.setVisibility(View.VISIBLE);
        txt_operate.setText(R.string.str_sure);
        txt_tab_title.setText(R.string.str_select_picture);
        tv_cancal.setOnClickListener(new MyOnClickListener());
        tv_finish.setOnClickListener(new MyOnClickListener());
        txt_operate.setOnClickListener(new MyOnClickListener());
        AlbumHelper helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before its image list is read.
        helper.init(getApplicationContext());
        List<ImageItem> dataList = helper.getImagesItemList();
        max_count = getIntent().getIntExtra("count", 1);
        adapter = new ImageBucketAdapter(this, dataList, max_count);
        gv_album.setAdapter(adapter);
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancal:
                    finish();
                    break;

                case R.id.tv_finish:
                    // 将选择的图片装载到数据中
                    save();
                    break;
                case R.id.txt_operate:
                    save();
                    break;
            }
        }
    }

    /**
     * With a max count of 1 and at least one image chosen, "path" carries a single String;
     * otherwise it carries an ArrayList of all chosen paths. For example, a max count of 3 with
     * two picks gives a two-item list, and a max count of 1 with no pick gives an empty list
     * rather than a String.
     */
    private void save() {
        // The extras are added to the intent that started this activity, and that intent is sent
        // back as the result.
        Intent intent = getIntent();
        ArrayList<String> paths = new ArrayList<String>();
        int count = adapter.getImageItems().size();
        if (max_count == 1 && count > 0) {
            intent.putExtra("path", adapter.getImageItems().get(0).imagePath);
        } else {
            for (int i = 0; i < count; i++) {
                ImageItem imageItem = adapter.getImageItems().get(i);
                paths.add(imageItem.imagePath);
            }
            intent.putStringArrayListExtra("path", paths);
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
