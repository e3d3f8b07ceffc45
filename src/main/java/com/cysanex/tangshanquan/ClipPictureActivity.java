/*
 * Shows one image file in a crop view and saves the cropped area as a JPEG. initData reads the
 * "path" extra, loads the file's bytes and hands them to ClipImageLayout. The finish button clips
 * the image, writes the bytes twice and returns the cache copy's path under "path" with
 * PictureActivity's result code. Cancel finishes without setting a result.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cysanex.base.BaseActivity;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.view.ClipImageLayout;

import java.io.File;

public class ClipPictureActivity extends BaseActivity {

    private TextView tv_cancel;
    private TextView iv_finish;
    private ClipImageLayout id_clipImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_clipimage);
        initView();
        initData();
    }

    public void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_finish = (TextView) findViewById(R.id.iv_finish);
        id_clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    }

    private void initData() {
        tv_cancel.setOnClickListener(new MyOnClickListener());
        iv_finish.setOnClickListener(new MyOnClickListener());

        // The caller must supply "path", because new File throws NullPointerException on a null
        // pathname.
        String path = getIntent().getStringExtra("path");
        File file = new File(path);
        if (file != null) {
            byte[] data = FileUtil.getByteFromUri(Uri.fromFile(file));
            id_clipImageLayout.setImageByte(data);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.iv_finish:
                    saveImage();
                    break;
                default:
                    break;
            }
        }
    }

    private void saveImage() {
        Bitmap bitmap = id_clipImageLayout.clip();
        byte[] clipdata = BitmapUtil.getByteFromBitmap(bitmap);

        // Each file name is the current time in milliseconds plus ".jpg". The two calls can give
        // different numbers, so the cache copy and the external copy may be named differently, for
        // example 1000.jpg and 1001.jpg.
        String path = FileUtil.getImageAcachePath(this, System.currentTimeMillis() + ".jpg");
        FileUtil.saveFile(clipdata, path, this);
        // The second copy goes to the root of external storage, and only the cache path is
        // returned to the caller.
        FileUtil.saveFile(clipdata, Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg", this);
        // Reusing the launching intent sends its original extras back along with the new path.
        Intent intent = getIntent();
        intent.putExtra("path", path);
        setResult(PictureActivity.resultCode, intent);
        finish();
    }
}
