// 极光推送 SDK 的替身（stand-in for JPush cn.jpush.android.api.TagAliasCallback），不是真正的 SDK，按应用的调用方写成。
package cn.jpush.android.api;

import java.util.Set;

/** 设置别名/标签的结果回调；code 为 0 表示成功。 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
