/*
 * Checks two things under Robolectric. NotificationBuilder.build and LegacyNotificationImpl must
 * both carry the builder's fields into the Notification. The report URL from SdkReporter must list
 * every parameter, with zs set to 0, 1 or 2 depending on whether the store app is installed and
 * whether a daemon process is running. It also checks that HttpDownloader.request returns null for
 * an unreachable host.
 */
package com.qihoo.appstore.common.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.appstore.common.utils.AppContextHolder;
import com.qihoo.appstore.common.utils.httpdownload.HttpDownloader;
import com.qihoo.appstore.common.utils.sdkreport.SdkReporter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification builder and the usage report. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndReportTest {

    /**
     * Auto-cancel is set to true and then to false, so the test can check that clearing one flag
     * leaves ongoing set.
     */
    private static NotificationBuilder builder(Application app, PendingIntent intent) {
        return new NotificationBuilder(app).setContentTitle("下载中").setContentText("新版本")
                .setSmallIcon(android.R.drawable.stat_sys_download).setWhen(1234L).setProgress(100, 40, false)
                .setContentIntent(intent).setOngoing(true).setAutoCancel(true).setAutoCancel(false);
    }

    @Test
    public void buildGivesANotificationWithTheBuildersFields() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = builder(app, intent);
        // The priority field is set directly because the helper's chain does not set it.
        builder.priority = Notification.PRIORITY_HIGH;

        Notification n = builder.build();
        assertEquals("下载中", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新版本", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.stat_sys_download, n.getSmallIcon().getResId());
        assertEquals(1234L, n.when);
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertSame(intent, n.contentIntent);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        // clearing auto-cancel keeps the ongoing bit
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);

        Notification legacy = new LegacyNotificationImpl().build(builder);
        // The legacy path returns the builder's own notification object rather than a new one.
        assertSame(builder.notification, legacy);
        assertEquals("下载中", legacy.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertSame(intent, legacy.contentIntent);
        // The legacy path shows high priority through FLAG_HIGH_PRIORITY in the flags, not through
        // the priority field.
        assertTrue((legacy.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
    }

    @Test
    public void reportUrlCarriesEveryParameterWithZsForTheAppStoresState() {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application must already be in the context holder, since the report
        // reads it from there.
        assertSame(app, AppContextHolder.get());
        String pkg = app.getPackageName();

        String url = SdkReporter.buildReportUrl(app, pkg, "sdkaction=show");
        assertTrue(url, url.startsWith("http://s.appstore.example/appstore/info.htm?package=" + pkg
                + "&apkversion=1&apk_version=1&os=35&md5="));
        // m and m2 must each be 32 lowercase hex digits, and the extra argument is appended last,
        // after zs.
        assertTrue(url, url.matches(".*&m=[0-9a-f]{32}&m2=[0-9a-f]{32}&sdk_version=7.0.3&src=update&zs=0&sdkaction=show"));
        // An empty extra adds nothing after zs=0.
        assertTrue(SdkReporter.buildReportUrl(app, pkg, "").endsWith("&zs=0"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.qihoo.appstore";
        store.versionName = "8.1";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Installing a package under the store's name adds its version as v and raises zs to 1; a
        // null extra adds nothing after it.
        assertTrue(SdkReporter.buildReportUrl(app, pkg, null).endsWith("&v=8.1&zs=1"));

        ActivityManager.RunningAppProcessInfo daemon = new ActivityManager.RunningAppProcessInfo();
        daemon.processName = "com.qihoo.daemon";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(daemon));
        // A running process with the daemon's name raises zs to 2 on top of the installed store.
        assertTrue(SdkReporter.buildReportUrl(app, pkg, null).endsWith("&v=8.1&zs=2"));

        // the report's request gives up quietly when the host can't be reached
        assertNull(new HttpDownloader(false).request("http://localhost:1/appstore/info.htm?" + pkg));
    }
}
