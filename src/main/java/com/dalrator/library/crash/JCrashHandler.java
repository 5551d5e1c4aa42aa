/*
 * Records uncaught exceptions to a text file and then ends the process. Once init has installed
 * the singleton as the default handler, a crash goes through uncaughtException, which picks a
 * timestamped cache path, builds a report from the stack trace, app version and device details,
 * writes it, and then kills the process.
 */
package com.dalrator.library.crash;

import android.content.Context;
import android.os.Build;

import com.dalrator.library.utils.AppUtils;
import com.dalrator.library.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Eagerly created single instance; the private constructor keeps it the only one, and it takes
     * effect only once init has run.
     */
    private static JCrashHandler instance = new JCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private String mCrashDataPath;// 保存错误信息的文件名

    private JCrashHandler() {
    }

    public static JCrashHandler getInstance() {
        return instance;
    }

    /**
     * Call once, early, with a context that stays usable later, because version details are read
     * from it while a report is built.
     */
    public void init(Context ctx) {
        this.mContext = ctx;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The path is recomputed on each crash, so the file name reflects the time of that crash.
        mCrashDataPath = getCrashDataPath();
        this.saveCrashData(thread, ex);// 保存日志
    }

    private String getCrashDataPath() {
        // File names use dashes only, so a crash at 14:05:09 ends in -14-05-09.txt; two crashes
        // within the same second share a name, and the later write replaces the earlier file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format.format(new Date());
        return FileUtils.getCachePath(time + ".txt");
    }

    /**
     * 保存错误信息到文件，写入成功后退出进程
     */
    private void saveCrashData(Thread thread, Throwable ex) {
        FileOutputStream fos = null;
        try {
            String crashInfo = getExceptionInfo(ex);
            File file = new File(mCrashDataPath);
            // Write failures are only printed and the stream is closed either way, so the process
            // is still ended afterwards.
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                fos.write(crashInfo.getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            sendCrashInfo(thread, ex);//错误信息提交
        } catch (Throwable e) {
            throw e;
        }
    }

    private void sendCrashInfo(Thread thread, Throwable ex) {
        exit(thread, ex);
    }

    private void exit(Thread thread, Throwable ex) {
        // Kills the current process; System.exit with a non-zero status follows as a second way
        // out.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private String getExceptionInfo(Throwable ex) {
        // The stack trace is rendered into a string first, then placed after the time, app version
        // and device lines, between the begin and end markers.
        StringWriter mWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mWriter);
        ex.printStackTrace(mPrintWriter);

        StringBuffer sb = new StringBuffer();
        sb.append("------------Crash Log Begin------------\n\n");

        sb.append("发生时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
        sb.append("versionCode: " + AppUtils.getVersionCode(mContext) + "\n");
        sb.append("versionName: " + AppUtils.getVersionName(mContext) + "\n");

        sb.append("手机型号: " + android.os.Build.MODEL + "\n");
        sb.append("手机android版本号: " + android.os.Build.VERSION.SDK_INT + "\n");
        sb.append("手机android版本名称: " + android.os.Build.VERSION.RELEASE + "\n\n");

        sb.append(mWriter.toString() + "\n");
        sb.append("------------Crash Log End------------\n");

        return sb.toString();
    }
}
