package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.utils.SPManager;
import com.torronex.charge.fly.receiver.BootTurnedOnOrOffReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** J7: boot and shutdown are reported; on boot an unfinished paid charge goes on. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private static String state(final PlatformServer platform, Intent intent) throws Exception {
        platform.requests.clear();
        new BootTurnedOnOrOffReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        KioskTestSupport.waitFor(() -> platform.last("warn") != null);
        return platform.last("warn");
    }

    @Test
    public void bootAndShutdownAreReportedAndAnUnfinishedChargeResumes() throws Exception {
        KioskTestSupport.startKiosk();
        final PlatformServer platform = KioskTestSupport.platform();
        Application app = RuntimeEnvironment.getApplication();

        // no unfinished charge: nothing for the box
        assertEquals("warn device_code=D0001 warn=8", state(platform, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals("", KioskTestSupport.writtenToBox());

        SPManager.getInstance().setCurrentChargeBean(new ChargeEnableBean().setTime(600_000)
                .setStartTime(System.currentTimeMillis() - 60_000).setSurplusTime(540_000));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(KioskTestSupport.waitFor(() -> "aa 86 01 55".equals(KioskTestSupport.writtenToBox())));

        assertEquals("warn device_code=D0001 warn=7", state(platform, new Intent(Intent.ACTION_SHUTDOWN)));
        assertEquals("warn device_code=D0001 warn=9", state(platform, new Intent(Intent.ACTION_REBOOT)));

        BaseApp.getInstance().setDeviceInfo(null);
        assertNull(state(platform, new Intent(Intent.ACTION_SHUTDOWN)));
    }
}
