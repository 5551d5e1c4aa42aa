/*
 * Sends each kind of push message as a broadcast and follows its effects. These are app and
 * firmware downloads through DownloadFileService, ad refreshes that reload the picture and video
 * panels from platform data, and a stop that ends a running charge. Messages without a valid type
 * must change nothing. Started services run only when the test runs them, so each download step
 * waits for the service, runs it, then waits for the result.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalrator.library.utils.FileUtils;
import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.utils.SPManager;
import com.dalrator.service.widget.download.DownloadFileService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torronex.charge.fly.view.act.MainActivity;
import com.torronex.charge.fly.view.adapter.AdPicAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** Each push message type through JPushReceiver, and a bad message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Delivers extra as the JSON of a received notification, which is how the app takes push
     * messages.
     */
    private static void push(String extra) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    /**
     * Peeks without removing, so repeated checks and the waits below all see the same intent.
     */
    private static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    @Test
    public void newAppAndBoxFirmwareAreDownloadedThenInstalledOrHandedToTheBox() throws Exception {
        KioskTestSupport.startKiosk();
        Application app = RuntimeEnvironment.getApplication();
        // These are the bytes behind the download URLs used below, checked again after each
        // download.
        Files.write(new File(KioskTestSupport.FILES, "new.apk").toPath(), "apk".getBytes());
        Files.write(new File(KioskTestSupport.FILES, "box.bin").toPath(), "firmware".getBytes());

        push("{\"type\":1,\"versionCode\":\"1.0\",\"download_url\":\"http://localhost:8090/files/new.apk\"}");
        // Runs the main looper so any reaction to the 1.0 push has happened before checking that
        // no download service started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        push("{\"type\":1,\"versionCode\":\"2.0\",\"download_url\":\"http://localhost:8090/files/new.apk\"}");
        assertTrue(KioskTestSupport.waitFor(() -> nextStartedService() != null));
        assertEquals(DownloadFileService.class.getName(), nextStartedService().getComponent().getClassName());
        // Started services don't run on their own under Robolectric, so this runs the download.
        KioskTestSupport.runStartedServices();
        assertTrue(KioskTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // FLAG_ACTIVITY_NEW_TASK is needed because the install screen is started from the
        // application, not from an activity. The read grant lets the installer open the content
        // URI.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download lands in the cache as temp.apk with the served bytes.
        assertEquals("apk", new String(Files.readAllBytes(new File(FileUtils.getCachePath("temp.apk")).toPath())));

        // no USB storage is attached: the firmware stays downloaded and nothing is copied
        push("{\"type\":2,\"download_url\":\"http://localhost:8090/files/box.bin\"}");
        assertTrue(KioskTestSupport.waitFor(() -> nextStartedService() != null));
        KioskTestSupport.runStartedServices();
        final File firmware = new File(FileUtils.getCachePath("device"));
        // 8 bytes is the length of "firmware", and the wait covers a download that finishes later.
        assertTrue(KioskTestSupport.waitFor(() -> firmware.length() == 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(firmware.exists());
    }

    @Test
    public void newAdsReplaceThePanelsAndStopChargeEndsTheCharge() throws Exception {
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        final PlatformServer platform = KioskTestSupport.platform();
        // A paid order of 600 and a 600_000 ms charge starting now put the pay panel into its
        // charging text once the main screen shows.
        KioskTestSupport.putPaidOrder(600);
        SPManager.getInstance().setCurrentChargeBean(new ChargeEnableBean().setTime(600_000)
                .setStartTime(System.currentTimeMillis()).setSurplusTime(600_000));
        MainActivity activity = KioskTestSupport.showMainScreen();
        final TextView payText = activity.findViewById(R.id.flPay).findViewById(R.id.tvContent);
        assertTrue(KioskTestSupport.waitFor(() -> payText.getText().toString().startsWith("充电中")));

        JsonObject store = platform.stores.getAsJsonObject("S01");
        JsonArray images = store.getAsJsonArray("images");
        JsonArray videos = store.getAsJsonArray("videos");
        // Removing the second picture and the second video from store S01 changes what the
        // platform serves next, so each reload finds one item.
        images.remove(1);
        videos.remove(1);
        // Style 1 reloads only the pictures, and the count drops from two to one.
        push("{\"type\":3,\"style\":1}");
        final ViewPager pictures = activity.findViewById(R.id.flAdPic).findViewById(R.id.vp);
        assertTrue(KioskTestSupport.waitFor(() -> ((AdPicAdapter) pictures.getAdapter()).getRealCount() == 1));
        // Style 2 reloads the videos. With one video left, the list view is hidden and SPManager
        // keeps one video.
        push("{\"type\":3,\"style\":2}");
        final View videoList = activity.findViewById(R.id.llVideos);
        assertTrue(KioskTestSupport.waitFor(() -> videoList.getVisibility() == View.GONE));
        assertEquals(1, SPManager.getInstance().getAdVideos().size());

        // Clearing the log first means only requests made after the two bad messages are checked.
        platform.requests.clear();
        push("not json");
        push("{\"style\":1}");
        KioskTestSupport.runFor(3000);
        // Endpoint calls are logged under their names, as in the deviceInfo and stopCharge checks.
        // A log holding only GET entries, or nothing at all, therefore shows neither bad message
        // reached an endpoint.
        assertTrue(platform.requests.stream().allMatch(r -> r.startsWith("GET ")));

        // Type 4 ends the charge, and the pay text returns to its idle label.
        push("{\"type\":4}");
        assertTrue(KioskTestSupport.waitFor(() -> payText.getText().toString().equals("点击充电")));
        // JPushReceiver tells the box to stop, and so does the pay panel as it finishes the charge
        assertEquals("aa 87 01 55 aa 87 01 55", KioskTestSupport.writtenToBox());
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("stopCharge") != null));
        // The platform no longer holds an order for the device once stopCharge has arrived.
        assertNull(platform.orders.get(KioskTestSupport.DEVICE_CODE));
    }
}
