/*
 * Sends usage reports for a package by building a query-string URL of device, package and
 * environment parameters and requesting it on a new ReportThread. The show, sllgx and
 * install-start entry points differ only in the sdkaction value passed as extra parameters.
 */
package com.qihoo.appstore.common.utils.sdkreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.appstore.common.utils.AppContextHolder;
import com.qihoo.appstore.common.utils.EnvConfig;
import com.qihoo.appstore.common.utils.Md5Utils;
import com.qihoo.appstore.common.utils.PackageUtils;
import com.qihoo.appstore.common.utils.ProcessUtils;
import com.qihoo.appstore.common.utils.SystemInfoUtils;

public class SdkReporter {

	//获取上报地址
	private static String getBaseUrl() {
		String baseURL;
		if (EnvConfig.isTestEnv()) {
			baseURL = "http://s.appstore.example/appstore/info.htm?";
		} else {
			baseURL = "http://s.appstore.example/appstore/info.htm?";
		}
		// The base URL ends with '?', so the first parameter is appended without a separator.
		return baseURL;
	}
	
	public static void reportShow(Context context, String pkg) {
		startReport(context, pkg, "sdkaction=show");
	}
	
	public static void reportSllgx(Context context, String pkg) {
		startReport(context, pkg, "sdkaction=sllgx");
	}
	
	public static void reportInstallStart(Context context, String pkg) {
		startReport(context, pkg, "sdkaction=installstart");
	}
	
	public static void startReport(Context context, String pkg, String extraParams) {
		// Each call starts its own thread and returns at once, so the caller gets no result.
		new ReportThread(context, pkg, extraParams).start();
	}
	
	public static String buildReportUrl(Context context, String pkg, String extraParams) {
		StringBuilder sb = new StringBuilder(getBaseUrl());
		sb.append(buildParams(context, pkg));
		if (!TextUtils.isEmpty(extraParams)) {
			// For example, the extra "sdkaction=show" is added as "&sdkaction=show"; a null or
			// empty value adds nothing.
			sb.append("&" + extraParams);
		}
		return sb.toString();
	}
	
	public static String buildParams(Context context, String pkg) {
		StringBuilder sb = new StringBuilder();
		sb.append("package=").append(pkg);
		int versionCode = SystemInfoUtils.getVersionCode(context, pkg);
		sb.append("&apkversion=").append(versionCode);
		// The same version code is sent under two keys.
		sb.append("&apk_version=").append(versionCode);
		sb.append("&os=").append(Build.VERSION.SDK_INT);
		sb.append("&md5=").append(Md5Utils.getApkMd5(context, pkg));
		sb.append("&m=").append(SystemInfoUtils.getMachineId(context));
		sb.append("&m2=").append(SystemInfoUtils.getMachineId2(context));
		sb.append("&sdk_version=").append("7.0.3");
		sb.append("&src=").append("update");
		// zs records the state of a fixed app-store package: 0 if it is not installed, 1 if it is
		// installed and a fixed daemon process is not running, 2 if that process is running.
		if (PackageUtils.isInstalled(AppContextHolder.get(), "com.qihoo.appstore")) {
			String appstore = "com.qihoo.appstore";
        	// The package record is refreshed before it is read, and v stays empty if no package
        	// info is found.
        	PackageUtils.refreshPackage(appstore);
        	String v =  "";
        	PackageInfo appStorePkg = PackageUtils.getPackageInfo(context, appstore);
        	if (appStorePkg != null) {
        		v = appStorePkg.versionName;
        	} 
			sb.append("&v=").append(v);
			if (!ProcessUtils.isProcessRunning("com.qihoo.daemon")) {
				sb.append("&zs=").append(1);
			} else {
				sb.append("&zs=").append(2);
			}
		} else {
			sb.append("&zs=").append(0);
		}
		return sb.toString();
	}
}
