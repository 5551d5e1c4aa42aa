/*
 * STAND-IN for the CH34x USB serial driver (cn.wch.ch34xuartdriver), a vendor jar not served by
 * any package registry, and for the charging box behind it. It holds only the members the app
 * calls. The serial line is two files named by system properties:
 *   ch34x.in  - bytes the box sends (ReadData returns what was appended since the last read)
 *   ch34x.out - bytes written to the box (WriteData appends to it)
 * Without ch34x.in pointing at an existing file, no device is found.
 */
package cn.wch.ch34xuartdriver;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CH34xUARTDriver {

    public static final String PROPERTY_IN = "ch34x.in";
    public static final String PROPERTY_OUT = "ch34x.out";

    private File in;
    private long readPosition;
    private boolean connected;

    public CH34xUARTDriver(UsbManager manager, Context context, String permissionAction) {
    }

    public boolean UsbFeatureSupported() {
        return true;
    }

    /** 0 when a device is found and opened, -1 otherwise. */
    public int ResumeUsbList() {
        String path = System.getProperty(PROPERTY_IN);
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        in = new File(path);
        return 0;
    }

    public boolean UartInit() {
        connected = in != null;
        return connected;
    }

    public boolean SetConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized int ReadData(byte[] buffer, int length) {
        if (!connected) {
            return -1;
        }
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            file.seek(readPosition);
            int read = file.read(buffer, 0, length);
            if (read <= 0) {
                return 0;
            }
            readPosition += read;
            return read;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int WriteData(byte[] buffer, int length) {
        String path = System.getProperty(PROPERTY_OUT);
        if (!connected || path == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(buffer, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public void CloseDevice() {
        connected = false;
        in = null;
    }
}
