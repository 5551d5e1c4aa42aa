/*
 * Checks the JVM's default uncaught-exception handler, which must be a JCrashHandler, by calling
 * it directly with an IllegalStateException. A SecurityManager whose checkExit throws turns the
 * handler's process exit into an exception. The test catches it and checks for status 1, and the
 * finally block removes the manager again. Exactly one file must then exist in the cache path
 * whose name matches a date-time pattern, holding the app versions, the Android SDK level and the
 * exception line.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrator.library.crash.JCrashHandler;
import com.dalrator.library.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is written, with the versions and the device, to a dated file. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsWrittenToADatedFileInTheCachePath() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof JCrashHandler);

        // the handler ends the process after writing: keep this JVM alive
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // If the handler returns without exiting, nothing is thrown and the exit status goes
            // unchecked.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("box gone"));
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        File[] logs = new File(FileUtils.getCachePath("")).listFiles(
                (dir, name) -> name.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.txt"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName: 1.0"));
        assertTrue(log.contains("versionCode: 1"));
        // The SDK level the test runs under is expected to be 35.
        assertTrue(log.contains("手机android版本号: 35"));
        assertTrue(log.contains("java.lang.IllegalStateException: box gone"));
    }
}
