/*
 * Starts the kiosk against the platform server and checks what the four panels show. It also
 * checks that an unknown device serial keeps the content hidden while the app keeps asking the
 * platform.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronex.charge.fly.view.act.MainActivity;
import com.torronex.charge.fly.view.adapter.AdPicAdapter;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.platform.PlatformServer;

/** The start reaches the four panels with the device's data from the platform. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Looks up the fragment in a container, fails the test if none was added, and returns its
     * view.
     */
    private static View panel(MainActivity activity, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        assertNotNull(fragment);
        return fragment.getView();
    }

    @Test
    public void startShowsTheDevicesPanels() throws Exception {
        // the second ad video can't be read for its thumbnail: the start goes on all the same
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://localhost:" + PlatformServer.DEFAULT_PORT
                + "/files/ad_video_2.mp4", new HashMap<String, String>()), new IllegalArgumentException("unreachable"));
        // The registered exception makes reading the second video's metadata throw. The asserts
        // below still find every panel, including the video panel.
        MainActivity activity = KioskTestSupport.startKiosk();

        assertEquals("扫码支付后点击“点击充电”，把手机插上桌上的充电线即可充电。",
                ((TextView) panel(activity, R.id.flInstruction).findViewById(R.id.tvContent)).getText().toString());
        View pay = panel(activity, R.id.flPay);
        assertEquals("8 号桌", ((TextView) pay.findViewById(R.id.tvNum)).getText().toString());
        assertEquals("点击充电", ((TextView) pay.findViewById(R.id.tvContent)).getText().toString());
        assertNotNull(((ImageView) pay.findViewById(R.id.ivQrCode)).getDrawable());
        ViewPager pictures = panel(activity, R.id.flAdPic).findViewById(R.id.vp);
        // getRealCount gives the number of pictures from the platform data, two, rather than the
        // pager's page count from getCount.
        assertEquals(2, ((AdPicAdapter) pictures.getAdapter()).getRealCount());
        assertNotNull(panel(activity, R.id.flAdVideo));
    }

    @Test
    public void unknownSerialLeavesTheScreenHiddenAndRetries() throws Exception {
        KioskTestSupport.setUpKiosk("UNKNOWN-SERIAL");
        PlatformServer platform = KioskTestSupport.platform();
        MainActivity activity = KioskTestSupport.launch();

        // At least two deviceInfo requests with the unknown serial show that the app asked again
        // after the first answer.
        assertTrue(KioskTestSupport.waitFor(() -> platform.requests.stream()
                .filter(r -> r.startsWith("deviceInfo device_seri=UNKNOWN-SERIAL")).count() >= 2));
        // The content container stays GONE while the device is unknown.
        assertEquals(View.GONE, activity.findViewById(R.id.flContent).getVisibility());
    }
}
