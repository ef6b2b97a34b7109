/*
 * Catches uncaught exceptions for the whole process, writes each one as a log file under the app's
 * crash_report directory, then passes the crash on to the previously installed handler. init
 * installs the handler and, in the main process, schedules an upload 10 seconds later. The upload
 * reads up to five saved reports, sends each as an fx.ubt.mobile.appcrash trace and deletes it.
 * doSendCrashReport parses the layout that saveCrashInfo2File writes: four header lines followed
 * by the stack trace.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.ClockUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final static String LOG_TAG = "UBTMobileAgent-" + CrashHandler.class.getSimpleName();

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Created eagerly, so getInstance always returns the same handler.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;

    /**
     * Caps how many report files one upload run sends; the rest wait for a later init in the main
     * process.
     */
    private final int MAX_FILES_ONCE = 5;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        // The previous default handler is saved before it is replaced, so uncaughtException can
        // still hand the crash on.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
            sendCrashReport();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while saving is swallowed, so the crash still reaches the previous handler
        // or ends the process.
        try {
            handleException(thread, ex);
        } catch (Exception e) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is killed directly, since nothing else would
            // stop it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public boolean handleException(Thread thread, Throwable ex) {
        if (ex == null) {
            return false;
        }

        saveCrashInfo2File(thread, ex);

        return true;
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称, 保存失败时返回null
     */
    private String saveCrashInfo2File(Thread thread, Throwable ex) {

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);


        // Header lines, in order: uuid (or 'unknown'), clock value, epoch milliseconds and thread
        // name. The first stack-trace line after them is read back as the reason.
        pw.println(DispatcherContext.getInstance().getConfigString("UBT_UUID", "unknown"));
        pw.println(ClockUtil.getCurrentClock());
        pw.println(System.currentTimeMillis());
        pw.println(thread.getName());
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Each cause's trace is appended after the main trace, following getCause until it returns
        // null.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        StringBuffer sb = new StringBuffer();
        sb.append(result);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format.format(new Date());
        long timetamp = System.currentTimeMillis();
        // The millisecond stamp keeps file names distinct when two crashes fall in the same
        // second, e.g. crash-<date-time>-<millis>.log.
        String fileName = "crash-" + time + "-" + timetamp + ".log";
        try {
            File dir = new File(mContext.getFilesDir().getPath() + File.separator + "crash_report");
            if (!dir.exists()) {
                dir.mkdir();
            }
            FileOutputStream fos = new FileOutputStream(dir.getPath()
                    + File.separator + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
            LogCatUtil.e(LOG_TAG, "App crashed, crash report saved to " + dir.getAbsolutePath() + File.separator + fileName);
        } catch (Exception e) {
            // A failed write returns null and leaves no report.
            fileName = null;
        }

        return fileName;
    }

    private void sendCrashReport() {
        // Runs on a Timer thread 10000 ms later, not on the caller's thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                doSendCrashReport();
            }
        }, 10000);
    }

    private void doSendCrashReport() {
        try {
            Context context = DispatcherContext.getInstance().getContext();
            File dir = new File(context.getFilesDir().getPath() + File.separator + "crash_report");

            if (!dir.exists()) {
                dir.mkdir();
            } else if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdir();
            } else {
                File[] reports = dir.listFiles();
                // listFiles gives no fixed order, so which five reports go first is not defined.
                for (int i = 0; i < reports.length && i < MAX_FILES_ONCE; i++) {
                    if (reports[i].isFile()) {
                        String line;
                        LogCatUtil.d(LOG_TAG, reports[i].getAbsolutePath() + File.separator + reports[i].getName());
                        Map<String, String> tags = new HashMap<String, String>();
                        RandomAccessFile file = new RandomAccessFile(reports[i], "r");
                        // Lines are read in the order saveCrashInfo2File wrote them; a missing
                        // line just leaves that tag out.
                        if ((line = file.readLine()) != null) {
                            tags.put("uuid", line);
                        }

                        if ((line = file.readLine()) != null) {
                            tags.put("date", line);
                        }

                        if ((line = file.readLine()) != null) {
                            tags.put("time", line);
                        }

                        if ((line = file.readLine()) != null) {
                            tags.put("threadName", line);
                        }

                        if ((line = file.readLine()) != null) {
                            tags.put("reason", line);
                        }
                        tags.put("crashType", "4");
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.setLength(0);
                        while((line = file.readLine())!=null) {
                            stringBuffer.append(line + "\n");
                        }
                        String backTraceStr = stringBuffer.toString();

                        // The rest of the trace is cut to 5000 characters, so a 7200-character
                        // trace keeps its first 5000.
                        if(backTraceStr.length() > 5000) {
                            backTraceStr = backTraceStr.substring(0, 5000);
                        }

                        tags.put("backtrace", backTraceStr);
                        file.close();
                        UBTMobileAgent.getInstance().trace("fx.ubt.mobile.appcrash", tags);

                        // A report is deleted only after its trace call returns. An exception
                        // aborts the whole loop and leaves that file and any later ones on disk.
                        reports[i].delete();
                    }
                }
            }

        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "doSendCrashReport exception. Exception:" + e.getMessage());
        }
    }
}
