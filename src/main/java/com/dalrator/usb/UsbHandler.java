/*
 * Drives a CH34x USB serial adapter: it opens the port, writes hex command frames, polls for
 * replies and parses reply text. init must run before findAndOpenDevice; opening restarts polling
 * and flushes commands queued while the device was unavailable. Every 2 s an io thread reads the
 * port, appends to a log file and hands hex text to a Handler, which calls the registered
 * ReadCallBack.
 */
package com.dalrator.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UsbHandler {

    /**
     * Permission action string handed to the driver when init constructs it.
     */
    private static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";

    private static final int WHAT_PERMISSION_GRANTED = 0;
    private static final int WHAT_READED_DATA = 1;
    private static final int WHAT_NEED_CONNECTION = 2;

    private CH34xUARTDriver driver;
    private Disposable disposable;
    private ReadCallBack readCallback;

    /**
     * Commands that could not be sent, in order; findAndOpenDevice resends them once the port
     * opens.
     */
    private List<String> toSendCommands = new ArrayList<>();
    public static UsbHandler instance = null;

    public static UsbHandler getInstance() {
        if (instance == null) {
            synchronized (UsbHandler.class) {
                if (instance == null) {
                    instance = new UsbHandler();
                }
            }
        }
        return instance;
    }

    private UsbHandler() {
    }

    /**
     * Must run before findAndOpenDevice, which dereferences the driver; until then write only
     * queues.
     */
    public void init(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        driver = new CH34xUARTDriver(manager, context, ACTION_USB_PERMISSION);
    }

    private boolean isSupportUsbHost() {
        return driver.UsbFeatureSupported();
    }

    public void setReadCallback(ReadCallBack readCallback) {
        this.readCallback = readCallback;
    }

    public boolean findAndOpenDevice() {
        // Holds the class monitor so concurrent opens do not interleave; ResumeUsbList returning 0
        // means devices were enumerated and opened, after which UartInit prepares the port.
        synchronized (UsbHandler.class) {
            if (isSupportUsbHost()) {
                int retval = driver.ResumeUsbList();// ResumeUsbList方法用于枚举CH34X设备以及打开相关设备

                if (retval == 0) {
                    boolean flag = driver.UartInit();//对串口设备进行初始化操作

                    if (flag) {
                        // Stopping first keeps a single polling subscription alive when the device
                        // is reopened.
                        stopReading();
                        startReading();
                        // Wakes any thread waiting on the UsbHandler.class monitor now that the
                        // port is open.
                        UsbHandler.class.notifyAll();
                        sendDelayedCommands();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Call after the device is open; arguments go straight to the driver's SetConfig and its
     * success flag is returned.
     */
    public boolean setConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        return driver.SetConfig(baudRate, dataBit, stopBit, parity, flowControl);//配置串口波特率，函数说明可参照编程手册
    }

    /**
     * Resends each queued command once with needSave false: one that fails on a connected device
     * is queued again, but one that finds the device disconnected is dropped.
     */
    private void sendDelayedCommands() {
        if (toSendCommands.size() > 0) {
            // 发送失败的命令会重新加入 toSendCommands，所以遍历它的副本
            List<String> commands = new ArrayList<>(toSendCommands);
            toSendCommands.clear();
            for (String command : commands) {
                write(command, false);
            }
        }
    }

    public boolean write(String content) {
        return write(content, true);
    }

    /**
     * Returns true only when the driver reports a non-negative write count. A success posts a
     * SendEvent with the text; a failed write on a connected device is always queued, while a
     * disconnected or uninitialised driver queues it only when needSave is set.
     */
    public boolean write(String content, boolean needSave) {
        boolean result = false;
        if (driver != null) {
            if (driver.isConnected()) {
                byte[] to_send = toByteArray(content);
                int retval = driver.WriteData(to_send, to_send.length);//写入数据
                if (retval >= 0) {
                    result = true;
                }

                if (result) {
                    EventBus.getDefault().post(new SendEvent(content));
                } else {
                    toSendCommands.add(content);
                }
            } else {
                if (needSave) {
                    toSendCommands.add(content);
                }
            }
        } else if (needSave) {
            // 还没有初始化驱动：同样留到 findAndOpenDevice 打开后发送
            toSendCommands.add(content);
        }
        return result;
    }

    public void closeDevice() {
        try {
            driver.CloseDevice();
            stopReading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startReading() {
        // First read comes 2 s after subscribing and every 2 s after, on an io thread, taking up
        // to 4096 bytes per poll.
        disposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (driver != null) {
                            byte[] buffer = new byte[4096];
                            Message message = Message.obtain();
                            String readResultStr = null;
                            int length = driver.ReadData(buffer, 4096);
                            if (length > 0) {
                                // Only non-empty reads reach the handler, as lowercase
                                // space-separated hex.
                                readResultStr = toHexString(buffer, length);
                                message.obj = readResultStr;
                                message.what = WHAT_READED_DATA;
                                handler.sendMessage(message);
                            }
                            // Logs every poll, including ones that read nothing, where
                            // readResultStr is still null.
                            writeLog(System.currentTimeMillis() + " " + readResultStr + "\n");
                        }
                    }
                });
    }

    private void stopReading() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_READED_DATA:
                    if (readCallback != null) {
                        readCallback.onReadSomething((String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Appends value to read.txt in a fixed directory under external storage, prefixed with an
     * HH:mm:ss time; the directory is created on first use and IO errors are only printed.
     */
    public void writeLog(String value) {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "聚米粒"); //日志目录

        if (!file.exists()) {    //检测目录是否存在
            file.mkdirs();            //创建文件目录
        }

        File file2 = new File(file, "read.txt");

        try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2,true)))) {
            bufferedWriter.write(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + value);
            bufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the first length bytes as two-digit lowercase hex, each followed by a space;
     * negative bytes get 256 added, so -86 prints as aa.
     */
    private String toHexString(byte[] arg, int length) {
        String result = new String();
        if (arg != null) {
            for (int i = 0; i < length; i++) {
                result = result
                        + (Integer.toHexString(arg[i] < 0 ? arg[i] + 256 : arg[i]).length() == 1 ? "0"
                        + Integer.toHexString(arg[i] < 0 ? arg[i] + 256 : arg[i])
                        : Integer.toHexString(arg[i] < 0 ? arg[i] + 256 : arg[i])) + " ";
            }
        }
        return result;
    }

    /**
     * Parses space-separated hex text into bytes, e.g. aa 86 00 55 gives 0xAA 0x86 0x00 0x55; null
     * or space-only input gives an empty array.
     */
    private byte[] toByteArray(String arg) {
        if (arg != null) {
            /* 1.先去除字符串里面的空格 */
            char[] NewArray = new char[1000];
            char[] array = arg.toCharArray();
            int length = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != ' ') {
                    NewArray[length] = array[i];
                    length++;
                }
            }
                /* 将原字符串里的空格除去后重新组合成一个新的字符数组 */
            int EvenLength = (length % 2 == 0) ? length : length + 1;
                /* 判断新字符数组的长度是偶数还是奇数 */
            if (EvenLength != 0) {
                int[] data = new int[EvenLength];
                data[EvenLength - 1] = 0;
                for (int i = 0; i < length; i++) {
                    if (NewArray[i] >= '0' && NewArray[i] <= '9')
                        data[i] = NewArray[i] - '0';
                    else if (NewArray[i] >= 'a' && NewArray[i] <= 'f')
                        data[i] = NewArray[i] - 'a' + 10;
                    else if (NewArray[i] >= 'A' && NewArray[i] <= 'F')
                        data[i] = NewArray[i] - 'A' + 10;
                }
                byte[] byteArray = new byte[EvenLength / 2];
                for (int i = 0; i < EvenLength / 2; i++) {
                    byteArray[i] = (byte) (data[i * 2] * 16 + data[i * 2 + 1]);
                }
                return byteArray;
            }
        }
        return new byte[0];
    }

    /**
     * Returns the second space-separated token, the type byte: aa 04 5a 01 55 gives 04; input
     * needs at least two tokens.
     */
    public String getReturnType(String result) {
        String[] splits = result.trim().split(" ");
        return splits[1];
    }

    /**
     * Concatenates every byte's decimal value with no separator, e.g. aa 04 55 gives 170485; null
     * input gives null.
     */
    public String parseOriginalResultString(String result) {
        String returnResult = null;
        if (result != null) {
            String[] splits = result.trim().split(" ");
            List<String> hexBytes = Arrays.asList(splits);
            StringBuilder stringBuilder = new StringBuilder();
            for (String content : hexBytes) {
                stringBuilder.append(parseHexStr(content));
            }
            returnResult = stringBuilder.toString();
        }
        return returnResult;
    }

    /**
     * Drops the first two tokens and the last, then joins the rest in decimal with #, e.g. aa 04
     * 5a 01 55 gives 90#1; fewer than four tokens gives null.
     */
    public String parseResultString(String result) {
        String returnResult = null;
        if (result != null) {
            String[] splits = result.trim().split(" ");
            List<String> hexBytes = new ArrayList<>(Arrays.asList(splits));
            if (hexBytes.size() >= 3) {
                // 去掉帧头、类型和帧尾这三个位置（值相同的数据字节要留下）
                hexBytes.remove(hexBytes.size() - 1);
                hexBytes.remove(1);
                hexBytes.remove(0);
                if (hexBytes.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String content : hexBytes) {
                        stringBuilder.append(parseHexStr(content));
                        stringBuilder.append("#");
                    }
                    returnResult = stringBuilder.toString();

                    if (returnResult.endsWith("#")) {
                        returnResult = returnResult.substring(0, returnResult.length() - 1);
                    }
                }
            }
        }
        return returnResult;
    }

    /**
     * 16进制转10进制
     */
    public String parseHexStr(String hexStr) {
        // e.g. 5a gives 90 and ff gives 255; non-hex text throws NumberFormatException.
        return String.valueOf(Integer.parseInt(hexStr, 16));
    }

    public interface ReadCallBack {
        public void onReadSomething(String content);
    }

}
