package com.torronex.charge.fly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import com.dalrator.as.service.InstallAccessibilityService;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.utils.SPManager;
import com.dalrator.usb.UsbHandler;
import com.torronex.charge.fly.widget.ChargeCountDownTimer;
import com.torronex.charge.fly.view.act.Initializer;
import com.torronex.charge.fly.view.act.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import standin.platform.PlatformServer;

/** The platform stand-in, the kiosk as its owner sets it up, and waiting for the app's work. */
public final class KioskTestSupport {

    public static final String SERIAL = "KIOSK0001";
    public static final String DEVICE_CODE = "D0001";
    public static final int VIDEO_MS = 3000;
    public static final File FILES = new File("target/platform-files");
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static PlatformServer platform;
    /** The controller of the last MainActivity launched. */
    public static ActivityController<MainActivity> controller;
    private static File boxIn;
    private static File boxOut;

    private KioskTestSupport() {
    }

    /** The stand-in on the port the app's api_base_url names, once per test JVM. */
    public static synchronized PlatformServer platform() throws IOException {
        if (platform == null) {
            FILES.mkdirs();
            for (File file : new File("stubs/platform/files").listFiles()) {
                Files.copy(file.toPath(), new File(FILES, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            platform = new PlatformServer(PlatformServer.DEFAULT_PORT, new File("stubs/platform/data.json"), FILES).start();
        }
        platform.orders.clear();
        platform.requests.clear();
        return platform;
    }

    /** The platform out of reach; the next platform() call starts it again. */
    public static synchronized void stopPlatform() {
        platform.stop();
        platform = null;
    }

    /** A paid order of the kiosk's device, put into the stand-in's store as only a test may. */
    public static void putPaidOrder(int seconds) {
        PlatformServer.Order order = new PlatformServer.Order();
        order.paid = true;
        order.seconds = seconds;
        platform.orders.put(DEVICE_CODE, order);
    }

    /** As the owner sets the tablet up: the runtime permissions granted, auto-install on, its serial. */
    public static void setUpKiosk(String serial) throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Initializer.DANGER_PERMISSIONS);
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + InstallAccessibilityService.class.getName());
        ShadowBuild.setSerial(serial);
        platform();
        // the charging box behind the CH34x stand-in: what it sends, and what is written to it
        File dir = Files.createTempDirectory(new File("target").toPath(), "box").toFile();
        boxIn = new File(dir, "in");
        boxOut = new File(dir, "out");
        boxIn.createNewFile();
        System.setProperty(CH34xUARTDriver.PROPERTY_IN, boxIn.getPath());
        System.setProperty(CH34xUARTDriver.PROPERTY_OUT, boxOut.getPath());
    }

    /** The kiosk set up by its owner, then MainActivity from the manifest until the panels show. */
    public static MainActivity startKiosk() throws Exception {
        setUpKiosk(SERIAL);
        return showMainScreen();
    }

    /** MainActivity launched until Initializer has shown the panels, with the services it started. */
    public static MainActivity showMainScreen() throws Exception {
        MainActivity activity = showPanels();
        createVideoSurface(activity);
        return activity;
    }

    /** As showMainScreen, before the system has made the video's surface. */
    public static MainActivity showPanels() throws Exception {
        final MainActivity activity = launch();
        if (!waitFor(() -> activity.findViewById(R.id.flContent).getVisibility() == android.view.View.VISIBLE)) {
            throw new AssertionError("the main screen did not appear");
        }
        runStartedServices();
        return activity;
    }

    /** The system creates the video's surface (Robolectric does not); each saved video plays VIDEO_MS. */
    public static void createVideoSurface(MainActivity activity) {
        for (AdBean video : SPManager.getInstance().getAdVideos()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getMp4_content()),
                    new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        }
        View surface = activity.findViewById(R.id.sv);
        if (surface != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /** Creates and starts the services the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Bytes the box sends to the tablet, e.g. "aa 04 55 01 00 55". */
    public static void boxSends(String hex) throws IOException {
        try (FileOutputStream out = new FileOutputStream(boxIn, true)) {
            for (String b : hex.split(" ")) {
                out.write(Integer.parseInt(b, 16));
            }
        }
    }

    /** Everything written to the box so far, as "aa 86 01 55 aa 87 01 55". */
    public static String writtenToBox() throws IOException {
        if (!boxOut.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : Files.readAllBytes(boxOut.toPath())) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** MainActivity as the system launches it (Robolectric leaves the manifest's orientation unread). */
    public static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        return activity;
    }

    /** Runs the main looper's work while background threads go on, until the condition holds (20 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 20000);
    }

    /** Lets the app's main-thread and background work run for a while. */
    public static void runFor(long millis) throws Exception {
        waitFor(() -> false, millis);
    }

    private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    // The app's lazily made singletons outlive a test in the same JVM: start each test with none.
    private static void resetSingletons() throws Exception {
        ChargeCountDownTimer.getInstance().cancelCountDowning();
        UsbHandler.getInstance().closeDevice();
        services.clear();
        String[] classes = {"org.greenrobot.eventbus.EventBus", "com.dalrator.service.utils.SPManager", "com.dalrator.usb.UsbHandler",
                "com.dalrator.usb.UsbPermissionHandler", "com.dalrator.usb.PadChargeManager",
                "com.torronex.charge.fly.widget.ChargeCountDownTimer", "com.torronex.charge.fly.widget.AudioHandler",
                "com.torronex.charge.fly.widget.viewpager.VideoThumbHolder",
                "com.torronex.charge.fly.utils.NetStateChecker", "com.torronex.charge.fly.utils.WindowLightManager",
                "com.torronex.charge.fly.widget.DeviceUpdateHandler"};
        for (String name : classes) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
