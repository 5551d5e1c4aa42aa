package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class SystemInfoUtils {

	/**
	 * 应用的 versionCode；未安装时为 0
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context, String pkg) {
		PackageInfo info = PackageUtils.getPackageInfo(context, pkg);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 机器标识：ANDROID_ID 的 MD5
	 */
	public static String getMachineId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Md5Utils.getMd5(String.valueOf(androidId));
	}

	/**
	 * 第二种机器标识：厂商、型号与系统指纹的 MD5
	 */
	public static String getMachineId2(Context context) {
		return Md5Utils.getMd5(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
	}
}
