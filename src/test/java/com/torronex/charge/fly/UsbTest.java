/*
 * Feeds byte frames into the box's serial link and checks what the app does with them. Battery
 * frames become uploadDeviceInfo and warn requests to the platform, and temperature frames raise a
 * warn once hot enough. While the box charges, the app writes a command back to it. The second
 * test shows that a command written before the link opens is kept through an opening where the box
 * takes no bytes, and goes out on the next opening.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import com.dalrator.usb.CommandConstant;
import com.dalrator.usb.UsbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** The box's status frames reach the platform; the tablet charges from the box while it charges. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {

    /**
     * Clears the request log first, so last(endpoint) can only return the request this frame
     * caused.
     */
    private static String frame(final PlatformServer platform, String hex, final String endpoint) throws Exception {
        platform.requests.clear();
        KioskTestSupport.boxSends(hex);
        assertTrue(KioskTestSupport.waitFor(() -> platform.last(endpoint) != null));
        return platform.last(endpoint);
    }

    @Test
    public void statusFramesAreReportedWithTheRightValues() throws Exception {
        // The broadcast is sticky, so the app finds the tablet's level when it starts: 67 out of
        // 100 appears as electricity=67 in every upload.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 67).putExtra(BatteryManager.EXTRA_SCALE, 100));
        KioskTestSupport.startKiosk();
        final PlatformServer platform = KioskTestSupport.platform();

        // 85 % is 0x55, the same byte as the frame's end: it stays a value
        assertEquals("uploadDeviceInfo device_code=D0001 device_electricity=85 electricity=67",
                frame(platform, "aa 04 55 01 00 55", "uploadDeviceInfo"));
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("warn") != null));
        assertEquals("warn device_code=D0001 warn=2", platform.last("warn"));
        KioskTestSupport.runStartedServices(); // DeviceStatusService with the box on charge
        assertTrue(KioskTestSupport.waitFor(() -> KioskTestSupport.writtenToBox().startsWith("aa 86 00 55")));

        // Byte 0x0a is reported as 10, and this frame brings warn 1 instead of 2.
        assertEquals("uploadDeviceInfo device_code=D0001 device_electricity=10 electricity=67",
                frame(platform, "aa 04 0a 00 00 55", "uploadDeviceInfo"));
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("warn") != null));
        assertEquals("warn device_code=D0001 warn=1", platform.last("warn"));

        // 40 °C (0x28) is not overheating; 60 °C (0x3c) and more is
        platform.requests.clear();
        KioskTestSupport.boxSends("aa 05 28 00 55");
        // Gives the 40 °C frame three seconds to cause a warn before checking that none came.
        KioskTestSupport.runFor(3000);
        assertNull(platform.last("warn"));
        assertEquals("warn device_code=D0001 warn=3", frame(platform, "aa 05 3c 00 55", "warn"));
    }

    @Test
    public void aKeptCommandTheBoxDoesNotTakeWaitsForTheNextOpening() throws Exception {
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        UsbHandler usb = UsbHandler.getInstance();
        usb.init(RuntimeEnvironment.getApplication());
        usb.write(CommandConstant.GET_ELECTRIC_OF_DEVICE); // before the box's link opens: kept
        String out = System.getProperty(CH34xUARTDriver.PROPERTY_OUT);
        System.clearProperty(CH34xUARTDriver.PROPERTY_OUT); // the box takes no bytes
        assertTrue(usb.findAndOpenDevice());
        // The open succeeds, but the kept command is not written, and it is not dropped either.
        assertEquals("", KioskTestSupport.writtenToBox());

        System.setProperty(CH34xUARTDriver.PROPERTY_OUT, out);
        assertTrue(usb.findAndOpenDevice());
        // On the second opening the kept command goes out, and only it is written.
        assertEquals("aa 84 55", KioskTestSupport.writtenToBox());
    }
}
