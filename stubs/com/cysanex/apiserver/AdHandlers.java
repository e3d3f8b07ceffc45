// API 替身服务器（stand-in for the app's backend, which can't be had）：启动页广告，来自 seed.json 的 "ad"。
package com.cysanex.apiserver;

public class AdHandlers {

	public AdHandlers(ApiServer server) {
		server.route("/v1/Ad/GetAd.json", req -> Reply.ok(server.seed().getJSONObject("ad")));
	}
}
