/*
 * Reports whether TelephonyManager says the SIM is READY; a missing service or any thrown
 * exception gives false.
 */
package com.cysanex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡状态
 */
public class SimUtil {

	/** SIM 卡就绪，可以拨打电话 */
	public static boolean isCanUseSim(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}
}
