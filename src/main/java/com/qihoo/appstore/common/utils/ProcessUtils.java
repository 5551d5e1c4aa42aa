package com.qihoo.appstore.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	public static boolean isProcessRunning(String processName) {
		Context context = AppContextHolder.get();
		if (context == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (processName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
