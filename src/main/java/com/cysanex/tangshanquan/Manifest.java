/*
 * Defines the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.cysanex.tangshanquan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cysanex.tangshanquan.permission.JPUSH_MESSAGE";
  }
}
