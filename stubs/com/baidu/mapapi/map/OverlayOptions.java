// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.OverlayOptions），不是真正的 SDK。
package com.baidu.mapapi.map;

/** 地图覆盖物的选项。 */
public abstract class OverlayOptions {
}
