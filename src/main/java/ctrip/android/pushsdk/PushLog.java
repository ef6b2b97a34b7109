/*
 * Writes debug and error messages to logcat and to daily text files on external storage, both
 * gated by the log switch in PushConfig. d and e differ only in logcat level. Both call logToFile,
 * which checks the switch again, confirms storage is mounted, builds a timestamped line and a file
 * name, and hands them to append2File. Each tag gets its own file per day under the push folder's
 * logs directory.
 */
package ctrip.android.pushsdk;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理
 *
 */
public class PushLog {

    private static final String tag = "PushLog";

    /**
     * TAG_WAKEUP 表示唤醒
     * */
    public static final String TAG_WAKEUP = "Wakeup";
    /**
     * TAG_ALARM 表示定时
     * */
    public static final String TAG_ALARM = "Alarm";
    /**
     * TAG_CONNECTION 表示网络
     * */
    public static final String TAG_CONNECTION = "connection";
    public static final String TAG_PUSH_SERVICE = "PushService";
    public static final String TAG_MSG_CENTER = "MsgCenter";

    /**
     * 把log输出到Log并且写到文件
     */
    public static void d(String tag, String log){
        // Logcat output appears only when logging is enabled for the SDK context.
        if (PushConfig.getEnableLog(PushSDK.getContext())) {
            Log.d(tag, log);
        }
        // Called unconditionally, because logToFile makes its own switch check.
        logToFile(tag, log);
    }

    public static void e(String tag, String log){
        if (PushConfig.getEnableLog(PushSDK.getContext())){
            Log.e(tag, log);
        }
        logToFile(tag, log);
    }

    private static void logToFile(String tag, String log){
        if (!PushConfig.getEnableLog(PushSDK.getContext())
                ){
            return;
        }

        String state = Environment.getExternalStorageState();
        // Stops if external storage is not mounted, leaving only a logcat note.
        if (!Environment.MEDIA_MOUNTED.equals(state)){
            Log.e(tag, "没有找到SD卡");
            return;
        }

        String LOG_FOLDER = PushConfig.getPushFolder() + "/logs/";
        File file = new File(LOG_FOLDER);
        if (!file.exists()){
            // The result of mkdirs is ignored; if it fails, the FileNotFoundException branch in
            // append2File reports it.
            file.mkdirs();
        }

        String threadName = Thread.currentThread().getName();
        if (TextUtils.isEmpty(threadName)){
            // Falls back to the numeric thread id when the thread name is empty.
            threadName = Long.toString(Thread.currentThread().getId());
        }

        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat dtf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String writeMsg = String.format("[%s] [%s] %s\n", dtf.format(now), threadName, log);
        // For tag "Alarm" the file is "Alarm_yyyy-MM-dd.txt", one per tag per day, and each line
        // reads "[HH:mm:ss] [main] text".
        String filename = String.format("%s_%s.txt", tag, df.format(now));

        append2File(filename, writeMsg);

    }

    private static void append2File(String filename, String msg){
        String LOG_FOLDER = PushConfig.getPushFolder() + "/logs/";
        BufferedWriter writer = null;
        try {
            // The true flag opens the file in append mode, so each call adds to that day's file;
            // the writer uses the default charset.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(LOG_FOLDER + filename, true)));
            writer.write(msg);
            writer.flush();
        } catch (FileNotFoundException e) {
            Log.e(tag, "创建文件失败");
            e.printStackTrace();
        } catch (IOException e){
            Log.e(tag, "写入文件失败");
            e.printStackTrace();
        } finally {
            if (writer != null){
                try {
                    // Closed in finally so the file handle is released even when the write fails.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
