/*
 * Lets the user pick images from the device album in a grid or take a new photo, and returns the
 * choice to the calling activity. onCreate sets up the title bar and views, then initData loads
 * AlbumHelper's image list into a CameraPictureAdapter limited by the caller's "count" extra.
 * Confirming returns the adapter's image paths under result code 10001. A camera tap opens the
 * system capture screen, and a successful capture is passed straight back with RESULT_OK.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanex.adapter.CameraPictureAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.photoalbum.photos.AlbumHelper;
import com.cysanex.photoalbum.photos.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class CameraPictureActivity extends BaseTitleActivity implements CameraPictureAdapter.OnCarmeraClickListener {

    private GridView gv_album;
    private CameraPictureAdapter adapter;
    private TextView tv_cancal;
    private TextView tv_finish;
    /**
     * Starts at 1 and is replaced in initData by the "count" extra, which the adapter receives as
     * its limit.
     */
    private int max_count = 1;
    /**
     * Serves both as the result code that save returns and as the request code for the camera
     * launch, which onActivityResult checks for.
     */
    public static int resultCode = 10001;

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
        helper.init(getApplicationContext());
        List<ImageItem> dataList = helper.getImagesItemList();
        // With no "count" extra the adapter is limited to one image.
        max_count = getIntent().getIntExtra("count", 1);
        adapter = new CameraPictureAdapter(this, dataList, max_count);
        adapter.setOnCarmeraClickListener(this);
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
                    save();
                    break;
                // The title-bar confirm button and the bottom finish button both end in save.
                case R.id.txt_operate:
                    save();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the imagePath of each item in the adapter's getImageItems list into the "path" extra
     * of the launching intent and finishes with result code 10001. An empty list is returned as an
     * empty array list.
     */
    private void save() {
        Intent intent = getIntent();
        ArrayList<String> paths = new ArrayList<String>();
        int count = adapter.getImageItems().size();
        for (int i = 0; i < count; i++) {
            ImageItem item = adapter.getImageItems().get(i);
            paths.add(item.imagePath);
        }
        intent.putStringArrayListExtra("path", paths);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onCarmeraClick() {
        // Opens the system camera with the capture action; its result comes back to
        // onActivityResult under request code 10001.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter resultCode hides the static field, so this.resultCode is needed to compare
        // the request code with 10001, while the inner test uses the camera's own result. A
        // cancelled capture leaves this screen open.
        if (this.resultCode == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
