/*
 * Edits an activity's introduction as HTML in a rich editor and hands it back to the caller.
 * Existing content and image paths arrive as intent extras. Picked or captured images are saved
 * into the app's image cache and inserted into the editor by file path. The image button counts
 * the img tags already in the editor HTML to cap the total at nine, and each text change trims the
 * text past 5000 user characters. Publishing returns the editor HTML under "content" with result
 * code 10015, while going back finishes with no result.
 */
package com.cysanex.tangshanquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.richedit.RichEditor;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.ScreenUtils;
import com.cysanex.view.PicturePopWindow;
import com.cysanex.view.ToastView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionIntroduceActivity extends BaseTitleActivity implements
		View.OnClickListener,RichEditor.OnTextChangeListener {
	/**
	 * Result code the caller receives with the edited HTML; inside onActivityResult the parameter
	 * of the same name shadows it.
	 */
	public static int resultCode = 10015;
	private ImageView iv_img;
	private RichEditor et_introduce;
	private TextView tv_prev_step, tv_pulish;
	private PicturePopWindow picturePopWindow;
	private ArrayList<String> paths;
	private String content;
	/**
	 * Cap on images in one introduction, counted from the img tags in the editor HTML rather than
	 * from the paths list.
	 */
	private int max_count=9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_introduce);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		et_introduce = (RichEditor) findViewById(R.id.et_introduce);
		tv_prev_step = (TextView) findViewById(R.id.tv_prev_step);
		tv_pulish = (TextView) findViewById(R.id.tv_pulish);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.action_introduce);
		Intent intent=getIntent();
		content=intent.getStringExtra("content");
		paths=intent.getStringArrayListExtra("paths");
		if(paths==null){
			paths=new ArrayList<String>();
		}
		// An empty or missing "content" shows the placeholder instead of loading empty HTML.
		if(content!=null&&!content.equals("")){
			et_introduce.setHtml(content);
		}else{
			et_introduce.setPlaceholder("请输入活动介绍（限5000字）");
		}
		// 200 dp is converted to pixels for the editor height.
		et_introduce.setEditorHeight(DensityUtil.dip2px(this, 200));
		et_introduce.setEditorFontSize(20);
		et_introduce.setPadding(10, 10, 10, 10);
        et_introduce.setOnTextChangeListener(this);

		tv_prev_step.setOnClickListener(this);
		tv_pulish.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		picturePopWindow = new PicturePopWindow(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PicturePopWindow.requestCode == requestCode && resultCode == RESULT_OK) {
			// The bitmap in the "data" extra is saved to a cache file named after the current
			// milliseconds, and the editor is given that path.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = FileUtil.getImageAcachePath(this,
					System.currentTimeMillis() + ".jpg");
			FileUtil.saveImage(bitmap, path, this);
			et_introduce.insertImage(path, "rter");
		} else if (PicturePopWindow.requestCode == requestCode
				&& PictureActivity.resultCode == resultCode) {
			// The picker may return one path as a string or several as a list under the same
			// "path" key; both end up as one list.
			List<String> paths = data.getStringExtra("path") != null ? Arrays.asList(data.getStringExtra("path"))
					: data.getStringArrayListExtra("path");
			if (paths != null) {
				int count = paths.size();
				for (int i = 0; i < count; i++) {
					String path = paths.get(i);
					// Each picked image is scaled against the screen size and saved under a new
					// cache name that keeps its extension (for "a.png" the suffix is ".png"). It
					// is then recycled once written, since the editor only needs the file.
					Bitmap bitmap = BitmapUtil.revitionImageSize(path,
							ScreenUtils.getScreenWidth(this),
							ScreenUtils.getScreenHeight(this));
					String suffix = path.substring(path.lastIndexOf("."));
					String newPath = FileUtil.getImageAcachePath(this,
							System.currentTimeMillis() + suffix);
					FileUtil.saveImage(bitmap, newPath, this);
					bitmap.recycle();
					et_introduce.insertImage(newPath, "rter");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img:
			// Images are counted from the live HTML, so one deleted in the editor frees its slot;
			// with 3 present the pop window is told 6 more may be added.
			List<String> paths=getHtmlImageUrlList(et_introduce.getHtml());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			if(paths.size()>=max_count){
				ToastView toastView=new ToastView(this, "最大只能添加9张图片！");
				toastView.show();
				return;
			}
			KeyBoardUtils.closeKeybord(new EditText(this), this);
			picturePopWindow.show(max_count-paths.size());
			break;
		case R.id.tv_prev_step:
			finish();
			break;
		case R.id.tv_pulish:
			Intent intent = new Intent();
			intent.putExtra("content", et_introduce.getHtml());
			// Uses the static code 10015, so the caller must check for that value.
			setResult(resultCode, intent);
			finish();
			break;
		}
	}

	public List<String> getHtmlImageUrlList(String htmlStr){
		//找<img 标签
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img ="<img.*src\\s*=\\s*(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE); // 不区分大小写
		m_image = p_image.matcher(htmlStr);
		// Each img tag found by the outer pattern is searched again for src values. The inner
		// pattern drops an opening quote and stops at a closing quote, '>' or whitespace, so
		// src="a.jpg" yields a.jpg.
		while (m_image.find()) {
			//定义遍历img的正则表达式
			Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
					.matcher(m_image.group());
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		return pics;
	}// 获取HTML内容中，所有图片的URL地址
	@Override
	public void onTextChange(String text) {
		if(text!=null){
			// 5000 counts the user's characters: a tag (an image too) counts none, an entity one,
			// and the cut falls between them.
			int count=0;
			// Trace for "ab<img src=x>c&amp;": a and b count 1 and 2, the tag is skipped whole, c
			// is 3, and &amp; counts once as 4. At the 5001st counted character, at index i, the
			// HTML is reset to the text before i.
			for(int i=0;i<text.length();i++){
				char c=text.charAt(i);
				if(c=='<'&&text.indexOf('>',i)>0){
					i=text.indexOf('>',i);
				}else if(++count>5000){
					et_introduce.setHtml(text.substring(0,i));
					break;
				}else if(c=='&'&&text.indexOf(';',i)>0){
					i=text.indexOf(';',i);
				}
			}
		}
	}
}
