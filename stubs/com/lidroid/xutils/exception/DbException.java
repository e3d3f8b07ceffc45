// xUtils 2 的替身（stand-in for com.lidroid.xutils.exception.DbException），不是真正的 SDK，按应用的调用方写成。
package com.lidroid.xutils.exception;

/**
 * 数据库操作失败（下载管理器的记录保存出错时抛出）。
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String msg) {
		// The superclass here is Exception itself, whereas xUtils 2 puts BaseException in between.
		super(msg);
	}

	public DbException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
