/*
 * Exercises the pay panel of MainActivity against the local PlatformServer's order store and the
 * box's out file. An unpaid tap must query the platform and show a payment dialog that is gone
 * after five seconds of looper time, with nothing written. A paid two-second order must write the
 * start bytes, count down and speak, then write the end bytes and report stopCharge. turn()
 * rotates the activity while a charge waits for the box or runs. restore() saves a charge in
 * SPManager before the main screen is built, to check whether it goes on or ends.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.UsbHandler;
import com.torronex.charge.fly.view.act.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.platform.PlatformServer;

/** Scan-to-pay and charge, and its restore when the pay panel is built again. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private static View payPanel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flPay).getView();
    }

    private static String payText(MainActivity activity) {
        return ((TextView) payPanel(activity).findViewById(R.id.tvContent)).getText().toString();
    }

    /** The tablet turned to landscape; MainActivity takes the change itself. */
    private static void turn() {
        // configurationChange delivers the new Configuration to KioskTestSupport.controller, which
        // is the MainActivity launched last, so turn() acts on the most recent screen.
        RuntimeEnvironment.setQualifiers("+land");
        KioskTestSupport.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    private static List<String> spoken() {
        // Only speech through the most recently created TextToSpeech instance is seen.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void unpaidTapShowsTheQrThenAPaidTapChargesUntilTheEnd() throws Exception {
        final MainActivity activity = KioskTestSupport.startKiosk();
        PlatformServer platform = KioskTestSupport.platform();

        payPanel(activity).findViewById(R.id.llCharge).performClick();
        assertTrue(KioskTestSupport.waitFor(() ->
                activity.getSupportFragmentManager().findFragmentByTag("ToPayDialogFragment") != null));
        // An unpaid tap still asks the platform, which logs isDischarge.
        assertNotNull(platform.last("isDischarge"));
        assertTrue(KioskTestSupport.waitFor(() ->
                activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment") == null));
        // This advances the looper clock by 5 s without real waiting; the payment dialog must have
        // closed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ToPayDialogFragment"));
        assertEquals("", KioskTestSupport.writtenToBox());

        KioskTestSupport.putPaidOrder(2);
        Thread.sleep(1000); // AvoidTwoClickListener takes one tap a second
        payPanel(activity).findViewById(R.id.llCharge).performClick();
        assertTrue(KioskTestSupport.waitFor(() -> payText(activity).startsWith("充电中")));
        // The start bytes are the only ones written so far.
        assertEquals("aa 86 01 55", KioskTestSupport.writtenToBox());
        assertTrue(platform.orders.get(KioskTestSupport.DEVICE_CODE).started);
        // Either value is accepted, because a countdown tick may pass between the charge starting
        // and this read.
        assertTrue(payText(activity).equals("充电中\n00:00:02") || payText(activity).equals("充电中\n00:00:01"));
        assertTrue(spoken().contains("开始充电"));
        assertFalse(payPanel(activity).findViewById(R.id.llCharge).isClickable());
        // The order's 2 seconds are saved in milliseconds: 2 × 1000 = 2000.
        assertTrue(SPManager.getInstance().getCurrentChargeBean().getTime() == 2000);

        assertTrue(KioskTestSupport.waitFor(() -> payText(activity).equals("点击充电")));
        // The end bytes are appended after the start bytes in the same out file.
        assertEquals("aa 86 01 55 aa 87 01 55", KioskTestSupport.writtenToBox());
        assertTrue(spoken().contains("充电结束"));
        assertTrue(payPanel(activity).findViewById(R.id.llCharge).isClickable());
        assertEquals(0, SPManager.getInstance().getCurrentChargeBean().getTime());
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("stopCharge") != null));
        // The finished order is removed from the platform's store.
        assertNull(platform.orders.get(KioskTestSupport.DEVICE_CODE));
    }

    @Test
    public void aTurnWhileThePaidChargeWaitsForTheBoxKeepsItsWaitingDialog() throws Exception {
        final MainActivity activity = KioskTestSupport.startKiosk();
        final FragmentManager fragments = activity.getSupportFragmentManager();
        KioskTestSupport.putPaidOrder(600);
        UsbHandler.getInstance().closeDevice(); // the box's link is down for a moment: the command is kept
        payPanel(activity).findViewById(R.id.llCharge).performClick();
        assertTrue(KioskTestSupport.waitFor(() -> fragments.findFragmentByTag("WaitForChargingDialogFragment") != null));

        turn();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the link lets the kept start command go out, which ends the wait.
        assertTrue(UsbHandler.getInstance().findAndOpenDevice());
        assertTrue(KioskTestSupport.waitFor(() -> payText(activity).startsWith("充电中")));
        // The waiting dialog outlived the turn and closes only once charging has started.
        assertTrue(KioskTestSupport.waitFor(() -> fragments.findFragmentByTag("WaitForChargingDialogFragment") == null));
    }

    /**
     * Each call runs setUpKiosk, which resets the singletons and points the box at new files, so
     * every restored screen starts from a clean kiosk. The remaining time is startTime + time −
     * now. For 600,000 ms started 60,000 ms ago that is ≈ 540,000. For 60,000 ms started 120,000
     * ms ago it is ≈ −60,000, already over.
     */
    private static MainActivity restore(boolean paid, long time, long startTime) throws Exception {
        KioskTestSupport.setUpKiosk(KioskTestSupport.SERIAL);
        if (paid) {
            KioskTestSupport.putPaidOrder(600);
        }
        SPManager.getInstance().setCurrentChargeBean(new ChargeEnableBean().setTime(time).setStartTime(startTime)
                .setSurplusTime(startTime + time - System.currentTimeMillis()));
        return KioskTestSupport.showMainScreen();
    }

    @Test
    public void restoreGoesOnWhilePaidAndFinishesOtherwise() throws Exception {
        final PlatformServer platform = KioskTestSupport.platform();
        final MainActivity charging = restore(true, 600_000, System.currentTimeMillis() - 60_000);
        assertTrue(KioskTestSupport.waitFor(() -> payText(charging).startsWith("充电中\n00:0")));
        // Both strings share one fixed-width format, so string order equals time order; at most
        // nine minutes can remain.
        assertTrue(payText(charging).compareTo("充电中\n00:09:00") <= 0);
        assertNull(platform.last("stopCharge"));

        // the platform no longer has the order: the charge is finished
        final MainActivity notPaid = restore(false, 600_000, System.currentTimeMillis() - 60_000);
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("stopCharge") != null));
        assertEquals("点击充电", payText(notPaid));
        // Only the end bytes appear, because this kiosk's out file is new and nothing was started
        // on it.
        assertEquals("aa 87 01 55", KioskTestSupport.writtenToBox());

        // the time is over: finished without asking the platform
        final MainActivity over = restore(false, 60_000, System.currentTimeMillis() - 120_000);
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("stopCharge") != null));
        // The request log was cleared in restore(), so a missing isDischarge shows the platform
        // was never asked.
        assertNull(platform.last("isDischarge"));
        assertEquals("点击充电", payText(over));
        assertEquals(0, SPManager.getInstance().getCurrentChargeBean().getTime());

        // the platform out of reach as the panel is built again: the kept charge goes on
        final MainActivity offline = restore(true, 600_000, System.currentTimeMillis() - 60_000);
        assertTrue(KioskTestSupport.waitFor(() -> payText(offline).startsWith("充电中")));
        // stopPlatform stops the server and drops it, so the checks made on the turn cannot reach
        // the platform.
        KioskTestSupport.stopPlatform();
        turn();
        assertTrue(KioskTestSupport.waitFor(() -> payText(offline).startsWith("充电中\n00:0")));
        // The saved time is left at 600,000 ms when the platform is out of reach.
        assertEquals(600_000, SPManager.getInstance().getCurrentChargeBean().getTime());
    }
}
