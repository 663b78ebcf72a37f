package com.zallevik.ebochong.utils;

import android.content.Context;
import android.util.Log;

import com.zallevik.ebochong.base.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions, logs them and reports the stack trace to the server's crash log
 * (MyApplication.reportCrash) before handing the crash on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /** Time given to the report request to leave before the process is ended. */
    private static final long REPORT_WAIT_MS = 2000;

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** Installs this handler in front of the current default one. */
    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String log = writer.toString();
        Log.e(TAG, log);
        try {
            MyApplication.getInstance().reportCrash(log);
            Thread.sleep(REPORT_WAIT_MS);
        } catch (Throwable e) {
            Log.e(TAG, "crash report failed", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
