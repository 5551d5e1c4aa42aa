package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 已安装应用的信息，读过一次后缓存；refreshPackage 使下次重新读取
 */
public class PackageUtils {

	private static final Map<String, PackageInfo> cache = new HashMap<String, PackageInfo>();

	public static synchronized PackageInfo getPackageInfo(Context context, String pkg) {
		PackageInfo info = cache.get(pkg);
		if (info == null && context != null) {
			try {
				info = context.getPackageManager().getPackageInfo(pkg, 0);
				cache.put(pkg, info);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return info;
	}

	public static boolean isInstalled(Context context, String pkg) {
		return getPackageInfo(context, pkg) != null;
	}

	public static synchronized void refreshPackage(String pkg) {
		cache.remove(pkg);
	}
}
