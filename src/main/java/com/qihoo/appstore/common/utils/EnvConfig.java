package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 测试环境：应用是可调试（debuggable）版本
 */
public class EnvConfig {

	public static boolean isTestEnv() {
		Context context = AppContextHolder.get();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
