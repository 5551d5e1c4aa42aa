/*
 * Calls BootTurnedOnOrOffReceiver for boot, shutdown and reboot and reads the warn report the
 * local PlatformServer logs for each, along with the bytes written to the charging box. The first
 * boot comes before MainActivity exists, with an unfinished paid charge saved in SPManager. No
 * report and no box command follow until showMainScreen brings the panels up, and then the start
 * bytes are written.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.utils.SPManager;
import com.torronex.charge.fly.receiver.BootTurnedOnOrOffReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** Boot and shutdown are reported; on boot an unfinished paid charge goes on. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * The request log is cleared first, so the returned line comes from this broadcast alone. The
     * waitFor result is ignored: with no report within 20 s this returns null and the caller's
     * assertEquals fails.
     */
    private static String state(final PlatformServer platform, Intent intent) throws Exception {
        platform.requests.clear();
        new BootTurnedOnOrOffReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        KioskTestSupport.waitFor(() -> platform.last("warn") != null);
        return platform.last("warn");
    }

    @Test
    public void bootAndShutdownAreReportedAndAnUnfinishedChargeResumes() throws Exception {
        // boot with a paid charge unfinished: the box is told to charge once its link opens
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        final PlatformServer platform = KioskTestSupport.platform();
        KioskTestSupport.putPaidOrder(600);
        // The saved charge is consistent: 600,000 ms in total, started 60,000 ms ago, leaving
        // 600,000 − 60,000 = 540,000 ms. This matches the 600-second paid order above.
        SPManager.getInstance().setCurrentChargeBean(new ChargeEnableBean().setTime(600_000)
                .setStartTime(System.currentTimeMillis() - 60_000).setSurplusTime(540_000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // runFor keeps idling the looper for 3 s of real time with a condition that never holds,
        // so it never returns early.
        KioskTestSupport.runFor(3000);
        assertNull(platform.last("warn")); // no device info yet
        // writtenToBox returns "" while the box's out file does not exist yet.
        assertEquals("", KioskTestSupport.writtenToBox());
        KioskTestSupport.showMainScreen();
        assertTrue(KioskTestSupport.waitFor(() -> "aa 86 01 55".equals(KioskTestSupport.writtenToBox())));

        assertEquals("warn device_code=D0001 warn=7", state(platform, new Intent(Intent.ACTION_SHUTDOWN)));
        assertEquals("warn device_code=D0001 warn=9", state(platform, new Intent(Intent.ACTION_REBOOT)));
        // no unfinished charge: only the state
        SPManager.getInstance().setCurrentChargeBean(new ChargeEnableBean());
        assertEquals("warn device_code=D0001 warn=8", state(platform, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // The second boot, with an empty charge bean, writes nothing more to the box.
        assertEquals("aa 86 01 55", KioskTestSupport.writtenToBox());
    }
}
