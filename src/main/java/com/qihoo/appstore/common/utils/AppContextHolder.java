package com.qihoo.appstore.common.utils;

import android.content.Context;

/**
 * 应用的 Context：没人设置过时，从当前进程的 ActivityThread 取 Application
 */
public class AppContextHolder {

	private static Context context;

	public static Context get() {
		if (context == null) {
			try {
				context = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return context;
	}
}
