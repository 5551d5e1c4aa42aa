package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * 已安装应用的 APK 文件的 MD5（小写十六进制）；取不到时为空串
	 */
	public static String getApkMd5(Context context, String pkg) {
		PackageInfo info = PackageUtils.getPackageInfo(context, pkg);
		if (info == null || info.applicationInfo == null || info.applicationInfo.sourceDir == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(info.applicationInfo.sourceDir);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					digest.update(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMd5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
