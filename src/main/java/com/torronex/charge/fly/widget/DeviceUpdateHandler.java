/*
 * Copies a local file to the root folder of the first partition on the first attached USB
 * mass-storage device, using libaums. init must run first to pick the device; if none is found,
 * updateDevice does nothing. Each update opens the device, streams the file across, deletes the
 * local copy only after a successful copy, and always closes the device afterwards. All the I/O
 * runs on the caller's thread.
 */
package com.torronex.charge.fly.widget;

import android.content.Context;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class DeviceUpdateHandler {
    private UsbMassStorageDevice device;

    private static volatile DeviceUpdateHandler instance;

    private DeviceUpdateHandler() {

    }

    public static DeviceUpdateHandler getInstance() {
        if (instance == null) {
            synchronized (DeviceUpdateHandler.class) {
                if (instance == null) {
                    instance = new DeviceUpdateHandler();
                }
            }
        }
        return instance;
    }

    /**
     * When no device is found, an earlier choice is kept.
     */
    public void init(Context context) {
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(context);
        if (devices != null && devices.length > 0) {
            device = devices[0];
        }
    }

    public void updateDevice(String filePath) {
        if (device != null) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    // The device must be initialised before its partitions can be read.
                    device.init();
                    FileSystem currentFs = device.getPartitions().get(0).getFileSystem();
                    UsbFile rootFile = currentFs.getRootDirectory();
                    try (OutputStream os = new UsbFileOutputStream(rootFile.createFile(file.getName()));
                         FileInputStream inputStream = new FileInputStream(filePath)) {
                        // Each read writes only the bytes it filled; a 2500-byte file goes over as
                        // 1024, 1024 and 452.
                        byte[] bs = new byte[1024];
                        int b;
                        while ((b = inputStream.read(bs)) != -1) {
                            os.write(bs, 0, b);
                        }
                        os.flush();
                    }
                    // Only reached when the copy succeeded; an exception skips the delete and
                    // leaves the local file in place.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whenever a copy was attempted, even if device.init itself failed.
                    device.close();
                }
            }
        }
    }
}
