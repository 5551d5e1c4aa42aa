/*
 * Carries out one report off the caller's thread: it builds the report URL from its three fields
 * and sends a request with HttpDownloader. The response is not used.
 */
package com.qihoo.appstore.common.utils.sdkreport;

import android.content.Context;

import com.qihoo.appstore.common.utils.httpdownload.HttpDownloader;

final class ReportThread extends Thread {
	
	final Context context;
	final String packageName;
	final String extraParams;
	
	ReportThread(Context context, String packageName, String extraParams) {
		this.context = context;
		this.packageName = packageName;
		this.extraParams = extraParams;
	}
	
	@Override
	public void run() {
		String url = SdkReporter.buildReportUrl(context, packageName, extraParams);
		new HttpDownloader(false).request(url);
    }
}
