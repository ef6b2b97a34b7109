/*
 * Runs a background service that keeps a long-lived push connection alive with alarms and a wake
 * lock, and rebroadcasts arriving messages inside the app. Start, heartbeat, connectivity-change
 * and system-restart intents all pass through VerifyLongConnection, which lazily creates the
 * connection and asks it to check the network; most then re-arm the heartbeat alarm, which in turn
 * pushes back the wakeup alarm. A wakeup intent outside the night silent window takes a partial
 * wake lock and starts a thread that releases it once the connection has gone quiet. The stop
 * intent and onDestroy tear down the connection, release the lock and kill the push process, while
 * bound clients get a binder that writes settings to PushConfig.
 */
package ctrip.android.pushsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.Time;

import java.util.List;

/**
 * Acts as its own ConnectCallBack, so the LongConnection it creates reports messages and heartbeat
 * resets back to this service.
 */
public class PushService extends Service implements ConnectCallBack {
    private static final int MINUTE = 60 * 1000;
    /**
     * The wakeup alarm fires 20 minutes (1,200,000 ms) after it is set, and unlike the heartbeat
     * alarm it uses a waking alarm type.
     */
    private static final long WAKEUP_INTERVAL = 20 * MINUTE;
    /**
     * Fallback heartbeat period of 120,000 ms, used only when the connection reports no positive
     * interval of its own.
     */
    private static final long HEARTBEAT_INTERVAL = 2 * MINUTE;
    /**
     * Upper bound on how long a wakeup holds the CPU: the lock acquired with this timeout drops
     * itself after two minutes even if the checking thread never releases it.
     */
    private static final long KEEP_AWAKE_TIME = 2 * MINUTE;
    /**
     * Seconds of silence since the connection's last response after which the checking thread
     * releases the wake lock.
     */
    private static final long NO_MSG_RELEASE_SECOND = 5;
    private static boolean USE_WAKEUP = true;
    private static boolean USE_WAKEUP_SILENT_PERIOD = true;
    /**
     * The silent window spans midnight, so hours 22 and 23 plus 0 through 7 count as silent (see
     * isInSilentPeriod).
     */
    private static int SILENT_FROM_HOUR = 22;
    private static int SILENT_TO_HOUR = 8;

    /**
     * Distinct request codes keep the wakeup and heartbeat PendingIntents separate, so cancelling
     * one leaves the other in place.
     */
    private static final int WAKEUP_REQ_CODE = 0x2537;
    private static final int HEARTBEAT_REQ_CODE = 0x1C5B;
    public static final String HEARTBEAT_ACTION = "ctrip.android.pushsdk.heartbeat";
    public static final String STOP_ACTION = "ctrip.android.pushsdk.push.stop";
    public static final String START_ACTION = "ctrip.android.pushsdk.push.start";
    public static final String WAKEUP_ACTION = "ctrip.android.pushsdk.wakeup";

    /**
     * Created lazily by VerifyLongConnection and set back to null by stopPushService, so a later
     * command builds a fresh one.
     */
    private LongConnection longConnection;
    private PowerManager.WakeLock wakeLock;
    /**
     * Holds the checking thread from the latest wakeup; each wakeup replaces it and it is never
     * joined.
     */
    private Thread checkReleaseLockThread;

    @Override
    public void onCreate() {
        // Initialises the SDK singleton and reads the app ID, with this service as context, before
        // any command arrives.
        PushSDK.getInstance(this);
        PushConfig.getAppID(this);
        PushLog.d("PushService", "PushService.onCreate()");
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmWakeup() {
        PushLog.d("Alarm", "开始设置*唤醒*闹钟");
        Intent intent = new Intent(this, PushService.class);
        intent.setAction(WAKEUP_ACTION);
        // FLAG_CANCEL_CURRENT plus the cancel below leaves at most one pending wakeup, so each
        // call pushes the next wakeup a full 20 minutes out.
        PendingIntent pendingIntent = PendingIntent.getService(this, WAKEUP_REQ_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Measured from boot time, so changing the wall clock does not move the alarm.
        long triggerTime = SystemClock.elapsedRealtime() + WAKEUP_INTERVAL;

        //精确定时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // From KitKat on, set() may be batched and delayed by the system, so setExact is used
            // to keep the timing.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerTime,pendingIntent);
        }else {
            //不精确定时
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerTime,pendingIntent);
        }
        PushLog.d("Alarm", "*唤醒*闹钟已设置：" + (WAKEUP_INTERVAL / MINUTE) + "分钟后起床！");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmHeartbeat() {
        PushLog.d("Alarm", "开始设置*心跳*闹钟");
        Intent intent = new Intent(this, PushService.class);
        intent.setAction(HEARTBEAT_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(this, HEARTBEAT_REQ_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        // A positive server interval wins. For example, a connection reporting 180000 ms schedules
        // 3 minutes, while 0 or no connection falls back to 2 minutes.
        long interval = (longConnection != null) ? longConnection.getHeartbeatInterval() : 0;

        if (interval > 0) {
            PushLog.d("Alarm", "使用服务器心跳间隔：" + (longConnection.getHeartbeatInterval() / MINUTE) + "分钟");
        } else {
            interval = HEARTBEAT_INTERVAL;
        }
        long triggerTime = SystemClock.elapsedRealtime() + interval;

        //精确定时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // ELAPSED_REALTIME does not wake the device. A heartbeat falling due during sleep
            // waits until the device wakes; only the wakeup alarm wakes it.
            am.setExact(AlarmManager.ELAPSED_REALTIME,triggerTime,pendingIntent);
        }else {
            //不精确定时
            am.set(AlarmManager.ELAPSED_REALTIME,triggerTime,pendingIntent);
        }
        PushLog.d("Alarm", "*心跳*闹钟已设置：" + (interval / MINUTE) + "分钟后起床！");

        // Every heartbeat rescheduling also resets the wakeup alarm, so a wakeup fires only after
        // 20 minutes with no heartbeat rescheduled.
        if (USE_WAKEUP) {
            PushLog.d("Alarm", "顺便推迟*唤醒*闹钟至：" + (WAKEUP_INTERVAL / MINUTE) + "分钟后叫床！");
            PushLog.d("PushService", "设置*唤醒*闹钟，" + (WAKEUP_INTERVAL / MINUTE) + "分钟后叫床一次。");
            setAlarmWakeup();
        } else {
            PushLog.d("Alarm", "不使用唤醒机制");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PushLog.d("PushService", "PushService.onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        PushLog.d("PushService", "PushService.onDestroy()");
        // Tears down the connection and the push process on any destroy, not only on an explicit
        // stop command.
        stopPushService();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PushService", "PushService.onStartCommand()");
        // Wakeup handling returns early, so none of the action checks below run for a wakeup
        // intent.
        if (USE_WAKEUP && intent != null && WAKEUP_ACTION.equals(intent.getAction())) {
            PushLog.d("Wakeup", "*唤醒*闹钟响起");
            // Inside the silent window the wake lock and checking thread are skipped, but the
            // heartbeat alarm is still re-armed below.
            if (USE_WAKEUP_SILENT_PERIOD && isInSilentPeriod()) {
                PushLog.d("PushService", "Service被闹钟唤醒！但是处在静默期内，忽略本次唤醒。");
            } else {
                PushLog.d("PushService", "Service被闹钟唤醒！坚挺2分钟！");
                // The lock is created once and reused across wakeups, then re-acquired with a
                // timeout on each wakeup.
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKEUP_ACTION);
                }
                wakeLock.acquire(KEEP_AWAKE_TIME);
                PushLog.d("connection", "*唤醒*闹钟响起，要求检测网络状态");
                PushLog.d("Alarm", "*唤醒*闹钟响起");
                VerifyLongConnection();
                // Waits 5 s, then polls every 2 s and releases the lock once the last response is
                // at least 5 s old. For example, a response 3 s ago keeps polling; one 6 s ago
                // releases the lock and exits.
                checkReleaseLockThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long firstSleepMiliSeconds = 5000l;
                        try {
                            PushLog.d("PushService", "唤醒锁先睡" + firstSleepMiliSeconds / 1000 + "秒");
                            Thread.sleep(firstSleepMiliSeconds);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        while (true) {
                            long secs = (System.currentTimeMillis() - longConnection.getLastResponseTime()) / 1000;
                            PushLog.d("PushService", "检查LongConnection最后回包时间:" + secs + "秒前");
                            if (secs >= NO_MSG_RELEASE_SECOND) {
                                PushLog.d("PushService", "释放CPU锁");
                                // The lock may already have timed out or been released by
                                // stopPushService, so it is released only if still held.
                                if(wakeLock != null&&wakeLock.isHeld())
                                {
                                    wakeLock.release();
                                    PushLog.d("PushService", "释放成功，进入休眠");
                                }

                                PushLog.d("PushService", "退出检查循环");
                                break;
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, "checkReleaseLock");
                checkReleaseLockThread.start();
            }
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后叫床一次。");
            setAlarmHeartbeat();
            PushLog.d("Wakeup", "*唤醒*闹钟结束");
            return super.onStartCommand(intent, Service.START_STICKY, startId);
        }

        // These checks are separate ifs, but each compares the single action string, so at most
        // one of them matches an intent.
        if (intent != null && START_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到启动命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后叫床一次。");
            setAlarmHeartbeat();
        }
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到停止命令，终止服务。");
            // Returning START_NOT_STICKY keeps the system from recreating the service after the
            // stop.
            stopPushService();
            return Service.START_NOT_STICKY;
        }
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PushLog.d("connection", "网络状态变更，要求检测网络状态");
            VerifyLongConnection();
        }
        if (intent != null && HEARTBEAT_ACTION.equals(intent.getAction())) {
            PushLog.d("Alarm", "PushService收到*心跳*命令，启动服务。");
            PushLog.d("PushService", "PushService收到*心跳*命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后叫床一次。");
            setAlarmHeartbeat();
        }
        // A null intent is what a sticky service receives when the system restarts it, so the
        // connection and heartbeat are rebuilt here.
        if (intent == null) {
            PushLog.d("PushService", "PushService，被系统启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后叫床一次。");
            setAlarmHeartbeat();
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void VerifyLongConnection() {
        if (longConnection == null) {
            longConnection = new LongConnection(getApplicationContext(), this);
            PushLog.d("PushService", "PushService，创建LongConnection对象。");
        }
        PushLog.d("PushService", "PushService，检测网络状态。");
        // Runs on both new and existing connections, so every caller triggers a network check.
        longConnection.checkNetwork();
    }


    private void stopPushService() {
        if (longConnection != null) {
            longConnection.destroyConnection();
        }
        longConnection = null;
        if (USE_WAKEUP && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        stopSelf();

        // query and kill self
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();
        String pkgName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo rap : aps) {
            if (rap.processName.startsWith(pkgName) && rap.processName.endsWith(":pushsdk.v1")) {
                Process.killProcess(rap.pid);
            }
        }
    }

    /**
     * These binder methods only persist configuration in PushConfig; they do not reconnect or
     * restart the connection.
     */
    private final PushInterface.Stub serviceStub = new PushInterface.Stub() {

        @Override
        public void setServerConfig(String pushIP, int port) throws RemoteException {
            PushConfig.setServerIP(PushService.this, pushIP);
            PushConfig.setServerPort(PushService.this, port);
        }

        @Override
        public void registerApp(String acid) throws RemoteException {
            PushConfig.setACID(PushService.this, acid);
        }

        @Override
        public void enableLog(boolean enable) throws RemoteException {
            PushConfig.setEnableLog(PushService.this, enable);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        PushLog.d("PushService", "PushService.onBind()");
        // Every binding client receives this same stub instance.
        return serviceStub;
    }

    @Override
    public void onPushMsgArrived(PushMessage pushMsg) {
        // Reached through the ConnectCallBack passed to LongConnection when a message arrives.
        PushLog.d("PushService", "Ctrip收到推送：" + pushMsg.mid);
        Intent intent = new Intent();

        String appID = PushConfig.getAppID(this);
        // App ID "1" uses the bare action, while any other ID is appended. For example, "7" gives
        // "ctrip.android.pushsdk.msgcenter.7", so each host app listens on its own action.
        if ("1".equals(appID)) {
            intent.setAction("ctrip.android.pushsdk.msgcenter");
        } else {
            intent.setAction("ctrip.android.pushsdk.msgcenter." + appID);
        }
        intent.putExtra("PARAM_PUSH_MSG_ACID", pushMsg.acid);
        intent.putExtra("PARAM_PUSH_MSG_MID", pushMsg.mid);
        intent.putExtra("PARAM_PUSH_MSG_EXPIRED", pushMsg.expired);
        intent.putExtra("PARAM_PUSH_MSG_TITLE", pushMsg.title);
        intent.putExtra("PARAM_PUSH_MSG_BODY", pushMsg.body);
        intent.putExtra("PARAM_PUSH_MSG_EXT", pushMsg.extension);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void ResetHeartBeatAlarm() {
        setAlarmHeartbeat();
    }

    private boolean isInSilentPeriod() {
        Time time = new Time();
        time.setToNow();
        int hour = time.hour;
        // With the limits 22 and 8, hour 23 or 7 is silent and hour 8 or 21 is not.
        return (hour >= SILENT_FROM_HOUR && hour < 24) || (hour >= 0 && hour < SILENT_TO_HOUR);
    }
}
