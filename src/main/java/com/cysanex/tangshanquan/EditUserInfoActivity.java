/*
 * Shows the signed-in user's profile from the cached UserInfo and lets the user change the avatar
 * and the signature. An avatar is taken by camera or by picking an image, then clipped in
 * ClipPictureActivity. The clipped image is uploaded with UpdateImageModel, and the file value
 * parsed from the upload reply is saved with UserInfoEditModel. The saved reply then updates the
 * cached user and the shown image. A new signature returned by SignatureActivity is put into
 * userInfo and onto the screen.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.R_UserInfoEdit;
import com.cysanex.bean.S_UserInfoEdit;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.model.UserInfoEditModel;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.MapUtils;
import com.cysanex.view.PicturePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的档案界面
 *
 */
public class EditUserInfoActivity extends BaseTitleActivity implements
		View.OnClickListener,HttpReqCallBack {

	private LinearLayout ll_avatar;
	private TextView tv_nickname;
	private TextView tv_phone;
	private TextView tv_sex;
	private TextView tv_signature;
	private ImageView iv_avatar;
	private LinearLayout ll_signature;

	private UserInfo userInfo;
	/**
	 * Request code for the signature screen. The picture pop-up uses PicturePopWindow.requestCode
	 * and the clip screen uses 1.
	 */
	private int requestCode = 20027;
	private S_UserInfoEdit s_UserInfoEdit = new S_UserInfoEdit();
	
	PicturePopWindow picturePopWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_userinfo);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		ll_avatar = (LinearLayout) findViewById(R.id.ll_avatar);
		ll_signature = (LinearLayout) findViewById(R.id.ll_signature);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
	}

	private void initData() {
		// Loaded once here. Later changes edit this object, and the avatar change writes it back
		// with putAcache.
		userInfo = UserInfo.getUserInfo(this);
		picturePopWindow = new PicturePopWindow(this);
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.basic_info);

		tv_nickname.setText(userInfo.nickname);
		tv_phone.setText(userInfo.mobile);
		tv_sex.setText(MapUtils.getSexName(userInfo.sex));
		tv_signature.setText(userInfo.person_sign);
		BitmapUtil.displayHead(iv_avatar, userInfo.avatar, this);

		ll_avatar.setOnClickListener(this);
		ll_signature.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_avatar:
			picturePopWindow.show();
			break;
		case R.id.ll_signature:
			loadToSignature();
			break;
		}
	}

	private void loadToSignature() {
		Intent intent = new Intent();
		intent.setClass(this, SignatureActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * paths holds the file value parsed from the upload reply, not a local path.
	 */
	private void reqModifyAvatar(String paths) {
		s_UserInfoEdit.avatar = paths;
		s_UserInfoEdit.user_id = UserInfo.getUser_id(this);
		UserInfoEditModel model = new UserInfoEditModel(this, s_UserInfoEdit);
		model.requestServerInfo(this);
	}

	private void reqUpdateAvatar(String avatar) {
		// The single clipped image is uploaded as a one-element list.
		List<String> list = new ArrayList<String>();
		list.add(avatar);
		UpdateImageModel model = new UpdateImageModel(this, list);
		model.requestServerInfo(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the Bitmap in the "data" extra is saved to a cache file named from the
		// current time in milliseconds plus ".jpg", and that file is passed on to be clipped.
		if (PicturePopWindow.requestCode == requestCode && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap bitmap = (Bitmap) extras.get("data");
			String path = FileUtil.getImageAcachePath(this, System
					.currentTimeMillis() + ".jpg");
			FileUtil.saveImage(bitmap, path, this);
			clipImage(path);
		} else if ((PicturePopWindow.requestCode == requestCode)
				&& (PictureActivity.resultCode == resultCode)) {
			// Picked image: PictureActivity hands back a file path, which goes straight to
			// clipping.
			String path = data.getStringExtra("path");
			clipImage(path);
		} else if (requestCode == 1
				&& PictureActivity.resultCode == resultCode) {
			// Clip result (request 1): the clipped image is shown at once and uploaded. The stored
			// avatar changes only after both server calls succeed.
			String path = data.getStringExtra("path");
			iv_avatar.setTag(path);
			BitmapUtil.displayHead(iv_avatar, path, this);
			reqUpdateAvatar(path);
		} else if (this.requestCode == requestCode) {
			if (SignatureActivity.resultCode == resultCode) {
				// The returned signature is shown and kept in userInfo.
				String signature = data.getStringExtra("signature");
				userInfo.person_sign = signature;
				tv_signature.setText(signature);
			}
		}
	}

	private void clipImage(String path) {
		Intent intent = new Intent();
		intent.setClass(this, ClipPictureActivity.class);
		intent.putExtra("path", path);
		// Request code 1 brings the clipped image back to onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * Rejected or failed requests give no feedback here; the screen keeps whatever it already
	 * shows.
	 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
		
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		
	}

	@Override
	public void onSuccess(BaseBean result) {
		if(result instanceof R_UserInfoEdit){
			R_UserInfoEdit r_UserInfoEdit = (R_UserInfoEdit) result;
			// The server's avatar value replaces the cached one, and the image is shown again from
			// it.
			userInfo.avatar = r_UserInfoEdit.data.avatar;
			UserInfo.putAcache(userInfo, this);
			BitmapUtil.displayHead(iv_avatar, userInfo.avatar, this);
		}else if(result instanceof R_UpdateImage){
			R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
			Avatar avatars = null;
			try {
				// The first entry of the reply is parsed as JSON into Avatar. A parse error leaves
				// avatars null, so the avatar is not saved and the chain stops without notice.
				avatars = JSONObject.parseObject(r_UpdateImage.data.get(0),Avatar.class);
			} catch (Exception e) {
			}
			if(avatars != null){
				reqModifyAvatar(avatars.file);
			}
		}
	}
	
	/**
	 * Shape of one upload reply entry; only its file field is read.
	 */
	public static class Avatar {

		public String file;


	}
}
