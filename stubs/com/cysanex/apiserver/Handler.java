// API 替身服务器（stand-in for the app's backend, which can't be had）：一个路径的处理器。
package com.cysanex.apiserver;

/**
 * 处理一个请求并给出回答；抛出 ApiException 时回答 {ret, msg}。
 */
public interface Handler {

	Reply handle(Request req) throws Exception;
}
