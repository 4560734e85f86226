/*
 * Catches uncaught exceptions across the process. Each one becomes a text report of app and device
 * details plus the stack trace, which is logged, sent through MobclickAgent.reportError, and
 * followed by killing the process. init must be called with a Context before any crash, since it
 * installs the handler and supplies the context that writeDeviceInfo reads package data from. The
 * handler that was the default before init is kept, and is used only when the throwable is null.
 */
package com.module.base.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.se.config.MustParam;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CommonLog   log           = LogFactory.createLog();

    /**
     * Created lazily in getInstance with no synchronization.
     */
    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // Saved before being replaced, so that a null throwable can still be passed on to the
        // previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private final long maxAgeMillis = 1296000000;
    private final long startMillis = 1453884922168l;
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; any other throwable, or a null
        // one with no previous handler, reaches the else branch and ends the process.
        if (!handleException(thread, ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 退出程序
            try {
                // One-second pause between reporting and killing the process; an interrupt only
                // shortens it.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 自定义错误处理,收集错误信息
     */
    private boolean handleException(Thread thread, Throwable ex) {
        if (ex == null)
            return false;
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {

        }
        
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        writeDeviceInfo(pw);
        ex.printStackTrace(pw);
        String errorInfo = sw.toString();
        log.i("error程序出错了sw.toString().toUpperCase() : " + errorInfo + ", errorInfo.length(): " + errorInfo.length());
            // Reported with AppConfig.context rather than the context given to init.
            MobclickAgent.reportError(AppConfig.context, errorInfo);
        return true;
    }

    private void writeDeviceInfo(PrintWriter pw) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // If the package cannot be found, the version line is left out and the report starts
            // with the OS line.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            pw.print("App Version: ");
            pw.print(pi.versionName.trim());
            pw.print("_Version Code: ");
            // Example first line: "App Version: 1.2_Version Code: 12".
            pw.println(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            log.e("NameNotFoundException e: " + e.toString());
        }

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_SDK int: ");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
        pw.print("market channel: ");
        pw.println(MustParam.getInstance(AppConfig.context).getSrc());
    }
}
