package com.cysanex.callback;

import com.cysanex.bean.BaseBean;

/**
 * 网络请求回调：每个Model请求结束后通过它把结果交给界面
 */
public interface HttpReqCallBack {

	/**
	 * 请求成功（ret为200等成功码）
	 */
	void onSuccess(BaseBean result);

	/**
	 * 请求失败或服务器返回错误码
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 * @param result 返回的数据，可能为null
	 */
	void onFailure(int errorCode, String errorMsg, BaseBean result);

	/**
	 * 请求参数不合法（本地校验未通过，未发出请求）
	 */
	void paramIllegal(String msg, BaseBean result);
}
