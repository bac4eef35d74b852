/*
 * Stand-in for the Youmi ad SDK (outside code that cannot be had here): it keeps the settings that
 * init is given and serves no ads.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static Context context;
	private static String appId;
	private static String appSec;
	private static int interval;
	private static boolean isTest;

	public static void init(Context context, String appId, String appSec, int interval, boolean isTest) {
		AdManager.context = context;
		AdManager.appId = appId;
		AdManager.appSec = appSec;
		AdManager.interval = interval;
		AdManager.isTest = isTest;
	}
}
