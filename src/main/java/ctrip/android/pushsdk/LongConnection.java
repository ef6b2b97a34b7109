/*
 * Keeps one long-lived TCP connection to a push server and drives it through handleState, a
 * synchronized state machine that runs idle, connected, ready (logged in) and closing, then
 * returns to idle with a reconnect scheduled. A build thread opens the socket. A read thread
 * decodes framed packets into events, and a write thread with its own Looper sends the framed
 * packets the state machine queues. Login, heartbeat-response and reconnect deadlines are
 * AlarmManager broadcasts that a receiver turns into further events. The socket, streams and state
 * are shared by all these threads, and checkNetwork restarts the connection when the network
 * changes or replies stop.
 */
package ctrip.android.pushsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import ctrip.android.pushsdk.utils.NetStatusUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class LongConnection
{
    /**
     * Events fed to handleState. Each is acted on only in a state whose inner switch lists it, and
     * is silently ignored in any other state.
     */
    private static final int MSG_BUILD_CONNECTION = 0;
    private static final int MSG_CONNECTION_SUCCESS = 1;
    private static final int MSG_CLOSE_CONNECTION = 2;
    private static final int MSG_LOGIN_REQUEST = 3;
    private static final int MSG_LOGIN_RESPONSE = 4;
    private static final int MSG_LOGIN_TIMEOUT = 5;
    private static final int MSG_HEARTBEAT_REQUEST = 6;
    private static final int MSG_HEARTBEAT_RESPONSE = 7;
    private static final int MSG_HEARTBEAT_CHECK = 8;
    private static final int MSG_RECEIVE_PUSH = 9;
    private static final int MSG_ACT_PUSH = 10;

    /**
     * Raised by a failed DNS lookup, connect, stream setup, read, decode or write. Every state
     * that handles it ends in STATE_CLOSING and a scheduled reconnect.
     */
    private static final int MSG_ERROR_OCCURED = 255;

    /**
     * Message code for the write thread's Handler; the message object carries an already framed
     * byte array.
     */
    private static final int SEND_TO_SERVER = 4098;

    /**
     * Values of connState. IDLE has no usable session, CONNECTED has a socket awaiting login, and
     * READY is logged in and exchanging heartbeats and pushes. CLOSING lasts only while a close is
     * being processed.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_CLOSING = 4;

    private static final int MINUTE = 1000 * 60;
    /**
     * Connect timeout in milliseconds, 10 seconds; it applies to socket.connect only.
     */
    private static final int SOCKET_TIMEOUT = 1000 * 10;
    private static int INIT_RECONNECT_INTERVAL = MINUTE * 0;// 一级重连延时
    /**
     * Current reconnect backoff in milliseconds. It is static, so every instance shares it. It
     * grows after each close and returns to INIT_RECONNECT_INTERVAL after a successful login or a
     * reset.
     */
    private static int RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;

    /**
     * Three minutes; heartbeatInterval falls back to this whenever the socket is closed.
     */
    private static final int DEFAULT_HEARTBEAT_INTERVAL = MINUTE * 3;
    private static final int HEARTBEAT_RESPONSE_TIMEOUT = MINUTE * 6;
    /**
     * Heartbeat period in milliseconds, which the server may override at login. checkNetwork
     * treats replies older than twice this value as a dead link.
     */
    private int heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

    private ConnectCallBack connectCallback;

    private Context context;
    private Socket socket;
    private BufferedOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Read and written only inside handleState and resetMainLooper, both synchronized on this
     * object.
     */
    private int connState = STATE_IDLE;

    /**
     * Created on the write thread and null until writeLooperReady becomes true, which is why
     * callers wait in ensureInitReady before queueing sends.
     */
    private Handler writeHandler;
    private Looper writeLooper;
    private volatile boolean writeLooperReady = false;

    private Thread readThread;
    private Thread writeThread;
    /**
     * Set by the read thread on every pass of listen; volatile so the polling threads see the
     * change.
     */
    private volatile boolean readThreadReady = false;

    /**
     * True while a build thread is inside doBuildConnection, so a second MSG_BUILD_CONNECTION does
     * not start a parallel connect.
     */
    private volatile boolean isBuildConnecton = false;
    /**
     * Wall-clock time in milliseconds of the last fully decoded packet. It stays 0 until the first
     * one, and 0 disables the stale-reply check in checkNetwork.
     */
    private long lastResponseTime;

    /**
     * Turns the three alarm broadcasts into state-machine events: login timeout,
     * heartbeat-response timeout and reconnect. It is registered without a Handler, so it runs on
     * the main thread and waits for the same lock as the read and build threads.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            PushLog.d("connection", "AlarmReceiver received an action : " + i.getAction());
            if (i.getAction().equals(action_login_timeout)) {
                PushLog.d("connection", "登录超时");
                PushLog.d("Alarm", "*登录超时*闹钟响起");
                handleState(MSG_LOGIN_TIMEOUT, null);
            }else if (i.getAction().equals(action_response_timeout)) {
                PushLog.d("connection", "心跳超时");
                PushLog.d("Alarm", "*心跳超时*闹钟响起");
                handleState(MSG_HEARTBEAT_CHECK, null);

            }else if (i.getAction().equals(action_reconnect)) {
                PushLog.d("connection", "开始重连接");
                PushLog.d("Alarm", "*重连接*闹钟响起");
                handleState(MSG_BUILD_CONNECTION, null);
            }
        }
    };

    /**
     * Each alarm has its own request code and action, so setting or cancelling one leaves the
     * others pending.
     */
    private static final int LOGIN_TIMEOUT_REQ_CODE = 1;
    public static final String LOGIN_TIMEOUT_ACTION = "pushsdk.action.login_timeout";
    private String action_login_timeout = "";
    private static final int RESPONSE_TIMEOUT_REQ_CODE = 2;
    public static final String RESPONSE_TIMTOUT_ACTION = "pushsdk.action.response_timeout";
    private String action_response_timeout = "";
    private static final int RECONNECT_REQ_CODE = 3;
    public static final String RECONNECT_ACTION = "pushsdk.action.reconnect";
    private String action_reconnect = "";

    /**
     * ConnectivityManager type the connection was last started on, or -1 when none is tracked;
     * only checkNetwork reads and writes it.
     */
    private int curNetworkType = -1;


    /**
     * Registers the alarm receiver and starts the read and write threads, but does not connect;
     * this class starts the first connection only from checkNetwork.
     */
    public LongConnection(Context context, ConnectCallBack connCallBack)
    {
        this.context = context;
        this.connectCallback = connCallBack;

        IntentFilter mFilter = new IntentFilter();
        // Action names are prefixed with the package name, giving each app's alarms an action of
        // its own, of the form "<package>:pushsdk.action.reconnect".
        action_login_timeout = context.getPackageName() + ":" + LOGIN_TIMEOUT_ACTION;
        action_response_timeout = context.getPackageName() + ":" + RESPONSE_TIMTOUT_ACTION;
        action_reconnect = context.getPackageName() + ":" + RECONNECT_ACTION;

        mFilter.addAction(action_login_timeout);
        mFilter.addAction(action_response_timeout);
        mFilter.addAction(action_reconnect);

        context.registerReceiver(mReceiver, mFilter);

        // The read thread runs listen for the life of the object and idles until a connection
        // exists.
        readThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PushLog.d("connection", "启动读取线程");
                listen();
            }
        },"read");
        readThread.start();

        // The write thread builds a Looper and a Handler that pass every outgoing packet through
        // send one at a time, so socket writes never run on the read, build or alarm threads.
        writeThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PushLog.d("connection", "启动写入线程");
                Looper.prepare();
                writeLooper = Looper.myLooper();
                writeHandler = new Handler(writeLooper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                            case SEND_TO_SERVER:
                                byte[] receivedBytes = (byte[])msg.obj;
                                send(receivedBytes);
                                break;
                        }
                    }
                };
                // Set only after writeHandler is assigned, so a caller that sees it true can post
                // messages to the Handler.
                writeLooperReady = true;
                Looper.loop();
            }
        },"write");
        writeThread.start();
        PushLog.d("connection", "LongConnection构造完成");
    }

    /**
     * Current heartbeat period in milliseconds: the server's keep-alive value after login, or the
     * three-minute default.
     */
    public int getHeartbeatInterval(){
        return heartbeatInterval;
    }

    /**
     * Returns 0 until a packet has been decoded.
     */
    public long getLastResponseTime(){
        return lastResponseTime;
    }

    /**
     * Schedules the login-timeout broadcast one minute ahead. If no login response cancels it
     * first, the receiver raises MSG_LOGIN_TIMEOUT and the connected socket is closed.
     */
    private void setMsgLoginTimeout() {
        PushLog.d("Alarm", "开始设置*登录超时*闹钟");

        long reconnectInterval = MINUTE * 1;
        //闹钟响起后执行的任务
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_login_timeout);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // action, so only one login alarm can be pending.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, LOGIN_TIMEOUT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //先取消之前设置的闹钟
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);

        long triggerAtTime = SystemClock.elapsedRealtime() + reconnectInterval;
        // From API 19, set() may defer and batch alarms, so setExact is used to keep the deadline.
        // ELAPSED_REALTIME does not wake a sleeping device, so the alarm fires at the first
        // wake-up after the deadline.
        if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        }
        PushLog.d("Alarm", "*登录超时*闹钟已设置：" + reconnectInterval / MINUTE + "分钟后检查！");
    }

    /**
     * Cancels the login-timeout alarm. A PendingIntent rebuilt with the same request code and
     * action matches the scheduled one, which is what AlarmManager.cancel needs.
     */
    private void resetMsgLoginTimeout() {
        PushLog.d("Alarm", "#取消#设置*登录超时*闹钟");
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_login_timeout);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, LOGIN_TIMEOUT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);
        PushLog.d("Alarm", "*登录超时*闹钟已#取消#");
    }

    /**
     * Schedules the heartbeat-response deadline one minute after each heartbeat. If it fires in
     * READY, the receiver raises MSG_HEARTBEAT_CHECK and the connection is closed.
     */
    private void setMsgResponseTimeout() {
        PushLog.d("Alarm", "开始设置*心跳超时*闹钟");

        long reconnectInterval = MINUTE * 1;
        //闹钟响起后执行的任务
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_response_timeout);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, RESPONSE_TIMEOUT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //先取消之前设置的闹钟
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);

        long triggerAtTime = SystemClock.elapsedRealtime() + reconnectInterval;
        if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        }
        PushLog.d("Alarm", "*心跳超时*闹钟已设置：" + reconnectInterval / MINUTE + "分钟后检查！");
    }

    /**
     * Cancels the heartbeat-response deadline. It is called when a heartbeat reply arrives, before
     * each new heartbeat, and on every close or reset.
     */
    private void resetMsgResponseTimeout() {
        PushLog.d("Alarm", "#取消#设置*心跳超时*闹钟");
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_response_timeout);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, RESPONSE_TIMEOUT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);
        PushLog.d("Alarm", "*心跳超时*闹钟已#取消#");
    }

    /**
     * Schedules the reconnect broadcast using the current backoff. The receiver turns it into
     * MSG_BUILD_CONNECTION, which acts only in STATE_IDLE.
     */
    private void setMsgReconnect() {
        PushLog.d("Alarm", "开始设置*重连接*闹钟");

        // A zero backoff marks the first retry, which waits 5 seconds rather than firing at once.
        long reconnectInterval = RECONNECT_INTERVAL == 0 ? 1 * 5000 : RECONNECT_INTERVAL;
        //闹钟响起后执行的任务
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_reconnect);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, RECONNECT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //先取消之前设置的闹钟
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);

        long triggerAtTime = SystemClock.elapsedRealtime() + reconnectInterval;
        if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, mAlarmSender);
        }
        PushLog.d("Alarm", "*重连接*闹钟已设置：" + reconnectInterval / 1000 + "秒后重连！");
    }

    /**
     * Cancels a pending reconnect. It runs before each build attempt, so an alarm left from an
     * earlier close does not trigger a second build.
     */
    private void resetMsgReconnect() {
        PushLog.d("Alarm", "#取消#设置*重连接*闹钟");
        Intent heartBeatReceiverIntent = new Intent();
        heartBeatReceiverIntent.setAction(action_reconnect);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, RECONNECT_REQ_CODE, heartBeatReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);
        PushLog.d("Alarm", "*重连接*闹钟已#取消#");
    }

    /**
     * Single entry point for all events, called from the read, build, write and main threads.
     * Because it is synchronized it handles one event at a time, and its nested calls re-enter the
     * same monitor. Path traced: MSG_BUILD_CONNECTION in IDLE starts a build thread, which raises
     * MSG_CONNECTION_SUCCESS; that moves to CONNECTED and sends the login. The login response
     * moves to READY and sends the first heartbeat. Any error moves to CLOSING, closes the socket,
     * returns to IDLE and schedules a reconnect.
     */
    private synchronized void handleState(int msg, Object msgContent)
    {
        switch(connState)
        {
            case STATE_IDLE:
            {
                switch(msg)
                {
                    case MSG_BUILD_CONNECTION:
                    {
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：建立连接");

                        buildConnection();
                        break;
                    }
                    // Raised from the build thread. The nested MSG_LOGIN_REQUEST runs at once
                    // under the same lock, now in STATE_CONNECTED.
                    case MSG_CONNECTION_SUCCESS:
                    {
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：连接成功");
                        connState = LongConnection.STATE_CONNECTED;
                        handleState(MSG_LOGIN_REQUEST, null);
                        break;
                    }
                    // A failed DNS lookup, connect or stream setup arrives here, because connState
                    // is still IDLE while a build runs.
                    case MSG_ERROR_OCCURED:
                    {
                        PushLog.d("connection", "状态：空闲。消息：错误。建立连接失败，关闭连接。");

                        resetMsgReconnect();
                        connState = LongConnection.STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case STATE_CONNECTED:
            {
                switch(msg)
                {
                    case MSG_LOGIN_REQUEST:
                    {
                        PushLog.d("connection", "状态：连接已建立。消息：发送注册包。");

                        // The login carries the ACID from PushConfig, and the one-minute login
                        // alarm is armed right after the packet is queued.
                        sendLoginRequest(PushConfig.getACID(PushSDK.getContext()));
                        setMsgLoginTimeout();
                        break;
                    }
                    case MSG_LOGIN_RESPONSE:
                    {
                        PushLog.d("connection", "状态：连接已建立。消息：注册成功。");

                        // A successful login resets the backoff, so the next failure again retries
                        // after 5 seconds.
                        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
                        resetMsgLoginTimeout();
                        // The server's keep-alive value is applied before entering READY, so
                        // getHeartbeatInterval already returns it when the callback below runs.
                        handleLoginResponse((LoginResponse)msgContent);
                        connState = LongConnection.STATE_READY;
                        // The first heartbeat is sent immediately, which also arms the
                        // heartbeat-response alarm.
                        handleState(MSG_HEARTBEAT_REQUEST, null);

                        if (connectCallback != null)
                        {
                            connectCallback.ResetHeartBeatAlarm();
                        }
                        break;
                    }
                    // Fired by the login alarm. A login response arriving after this is ignored,
                    // because the state is no longer CONNECTED.
                    case MSG_LOGIN_TIMEOUT:
                    {
                        PushLog.d("connection", "状态：连接已建立。消息：注册超时。准备关闭连接。");
                        connState = LongConnection.STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    }
                    case MSG_ERROR_OCCURED:
                    {
                        resetMsgLoginTimeout();
                        PushLog.d("connection", "状态：连接已建立。消息：错误。关闭连接。");

                        connState = LongConnection.STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case STATE_READY:
            {
                switch(msg)
                {
                    // The response alarm is cancelled, the heartbeat queued and the alarm
                    // re-armed. As a result at most one heartbeat deadline is pending, and it
                    // counts from the latest heartbeat.
                    case MSG_HEARTBEAT_REQUEST:
                    {
                        PushLog.d("connection", "状态：READY。消息：发送心跳包。");
                        resetMsgResponseTimeout();
                        sendHeartbeat();
                        setMsgResponseTimeout();
                        break;
                    }
                    // Any heartbeat reply clears the deadline. This class raises new heartbeats
                    // only after login and from checkNetwork.
                    case MSG_HEARTBEAT_RESPONSE:
                    {
                        PushLog.d("connection", "状态：READY。消息：收到心跳回包。");
                        resetMsgResponseTimeout();
                        break;
                    }
                    case MSG_HEARTBEAT_CHECK:
                    {
                        PushLog.d("connection", "状态：READY。消息：心跳包超时。连接不稳定，准备关闭。");
                        resetMsgResponseTimeout();
                        connState = LongConnection.STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    }
                    // Pushes reach the callback only in READY, and handleResponse raises this
                    // event only for messages whose ACID matches the configured one.
                    case MSG_RECEIVE_PUSH:
                    {
                        PushLog.d("connection", "状态：READY。消息：收到Push信息。");

                        PushMessage pushMsg = (PushMessage) msgContent;

                        if (connectCallback != null)
                        {
                            connectCallback.onPushMsgArrived(pushMsg);
                        }
                        break;
                    }
                    // The acknowledgement echoes the message's acid and mid and is queued to the
                    // write thread; in any state other than READY it is dropped.
                    case MSG_ACT_PUSH:
                    {
                        PushMessage pushMsgToAct = (PushMessage) msgContent;
                        PushLog.d("connection", "状态：READY。消息：发送Push信息响应包。msgID=" + pushMsgToAct.mid);
                        sendPushMsgAct(pushMsgToAct.acid, pushMsgToAct.mid);
                        break;
                    }
                    case MSG_ERROR_OCCURED:
                    {
                        PushLog.d("connection", "状态：READY。消息：错误。准备关闭连接。");
                        connState = LongConnection.STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case STATE_CLOSING:
            {
                switch(msg)
                {
                    // Closes the socket, cancels both timeouts and schedules a reconnect with the
                    // backoff currently in effect, then grows the backoff for the next close.
                    case MSG_CLOSE_CONNECTION:
                    {
                        PushLog.d("connection", "状态：关闭连接。消息：关闭连接。" + RECONNECT_INTERVAL / 1000 / 60 + "分钟后重新连接。");

                        closeSocket();
                        try {
                            // The 100 ms pause happens while the lock is held, so no other event
                            // is processed until the state returns to IDLE.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connState = LongConnection.STATE_IDLE;

                        resetMsgResponseTimeout();
                        resetMsgLoginTimeout();
                        setMsgReconnect();
                        // Backoff in milliseconds: 0 becomes 60000, then the value doubles up to a
                        // 240000 cap. From a fresh start, successive closes without a login
                        // schedule reconnects after 5 s, 1 min, 2 min, 4 min, 4 min, and so on.
                        RECONNECT_INTERVAL = RECONNECT_INTERVAL == 0 ? 1 * MINUTE : Math.min(RECONNECT_INTERVAL * 2, 4 * MINUTE);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Waits for both worker threads, then raises MSG_BUILD_CONNECTION. A connect happens only when
     * connState is IDLE and no build is already running.
     */
    private void startConnection()
    {
        PushLog.d("connection", "启动长连接");
        ensureInitReady();

        // 启动状态机
        handleState(MSG_BUILD_CONNECTION, null);
    }

    /**
     * Resets the state machine first and then closes the socket without passing through
     * STATE_CLOSING, so this call itself schedules no reconnect.
     */
    private void stopConnection()
    {
        PushLog.d("connection", "关闭长连接，重置状态机。");
        ensureInitReady();

        resetMainLooper();
        closeSocket();
    }

    /**
     * Cancels all three alarms, forces STATE_IDLE and restores the initial backoff, bypassing the
     * normal transitions.
     */
    private synchronized void resetMainLooper()
    {
        // 状态机重置
        ensureInitReady();
        resetMsgResponseTimeout();
        resetMsgLoginTimeout();
        resetMsgReconnect();
        connState = STATE_IDLE;
        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
    }

    /**
     * Polls once a second until the read thread has entered listen and the write Handler exists.
     * It never gives up, so after destroyConnection clears both flags, any method that calls it
     * waits indefinitely.
     */
    private void ensureInitReady()
    {
        while(!readThreadReady || !writeLooperReady)
        {
            PushLog.d("connection", "初始化还没完成.readThreadReady:" + readThreadReady + ".writeLooperReady:" + writeLooperReady);
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on its own build thread outside the state-machine lock, so a slow DNS lookup or connect
     * does not block other events. Each failure raises MSG_ERROR_OCCURED while the state is still
     * IDLE, which leads to a close and a scheduled reconnect; success raises
     * MSG_CONNECTION_SUCCESS. The build flag is cleared on every return path.
     */
    private void doBuildConnection() {
        isBuildConnecton = true;
        PushLog.d("connection", "开始建立连接");
        ensureInitReady();

        // 获取连接地址
        InetSocketAddress serverAddress = null;
        try {
            // The server address and port are read from PushConfig on every attempt, so a changed
            // configuration takes effect at the next reconnect.
            serverAddress =
                    new InetSocketAddress(InetAddress.getByName(PushConfig.getServerIP(PushSDK.getContext())),
                            PushConfig.getServerPort(PushSDK.getContext()));

            PushLog.d("connection", "连接服务器：" + serverAddress.toString());

        } catch (UnknownHostException e) {
            PushLog.d("connection", "DNS解析异常。建立连接失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        // 建立socket连接
        try {
            socket = new Socket();

            // Connect waits at most 10 seconds. SO_TIMEOUT 0 then makes reads block with no limit,
            // so the read thread waits in readShort until data arrives or the socket is closed.
            socket.connect(serverAddress, SOCKET_TIMEOUT);
            socket.setSoTimeout(0);

        } catch (IOException e) {
            PushLog.d("connection", "连接服务器失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        // 获取读取写入流
        try {
            // The streams are assigned only after connect succeeds. isConnected requires both, so
            // the read and write threads ignore the socket until this point.
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            PushLog.d("connection", "获取读取写入流失败");
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        // 连接成功
        PushLog.d("connection", "连接成功！");
        handleState(MSG_CONNECTION_SUCCESS, null);
        isBuildConnecton = false;
    }

    /**
     * Called under the state-machine lock. It starts a build thread unless one is already running,
     * and returns at once.
     */
    private void buildConnection() {
        if (isBuildConnecton) {
            PushLog.d("connection", "连接正在构造中，本次不做连接");
        } else {
            Thread buildConnectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PushLog.d("connection", "开始构造连接线程");
                    doBuildConnection();
                }
            }, "buildConnection");
            buildConnectionThread.start();
        }
    }

    /**
     * Closes the input stream, the output stream and the socket in that order, ignoring close
     * errors, and nulls each field so isConnected turns false. After that the read loop idles and
     * send drops data. Closing also makes a read blocked on this socket throw.
     */
    private synchronized void closeSocket()
    {
        PushLog.d("connection", "关闭连接");
        ensureInitReady();
        // The server-provided heartbeat interval belongs to one session, so it returns to the
        // default here.
        heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

        //////////////////////////get inputstream and close ////////////////////////////
        if (inputStream != null)
        {
            try
            { inputStream.close(); }
            catch (IOException ex) {}
            inputStream = null;
        }
        //////////////////////////get outputstream and close ////////////////////////////
        if (outputStream != null)
        {
            try
            { outputStream.close(); }
            catch (IOException ex) {}
            outputStream = null;
        }

        /////////////////////////////close socket///////////////////////////////////
        if( socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException ex) {}
            socket = null;
        }
    }

    /**
     * Final teardown: closes the socket, stops both threads and unregisters the receiver. After
     * this call the object cannot reconnect, since its threads and Looper are gone.
     */
    public void destroyConnection()
    {
        PushLog.d("connection", "销毁连接");
        closeSocket();

        // Interrupting the read thread makes its next sleep throw, which ends the loop in listen.
        readThread.interrupt();
        writeThread.interrupt();

        readThreadReady = false;
        writeLooperReady = false;

        // Quitting the Looper ends the write thread's Looper.loop, and any messages still queued
        // are discarded.
        writeLooper.quit();
        PushLog.d("connection", "销毁Looper");
        context.unregisterReceiver(mReceiver);
        PushLog.d("connection", "销毁receiver");
    }

    /**
     * Runs on the read thread until interrupted, waking every 100 ms. While connected, each pass
     * reads one frame: a 0xFFFF marker short, a signed 16-bit body length, then the body, which
     * ProtocolHandler decodes and handleResponse dispatches. Any read, decode or other failure
     * discards the partial frame and raises MSG_ERROR_OCCURED; only an interrupt during the sleep
     * ends the loop.
     */
    private void listen() {
        byte[] bodyBuff = null;
        while(true) {
            readThreadReady = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            // With no socket or streams, the partial buffer is dropped, so each new connection
            // starts reading at a frame header.
            if(!isConnected()){
                bodyBuff = null;
                continue;
            }
            PushLog.d("connection", "listen() 开始新一轮监听");
            try
            {
                if(bodyBuff == null) {// 还未读完报头
                    // 0xFFFF read as a signed short is -1. Any other value means the stream is out
                    // of step, and the connection is failed.
                    short headFFFF = inputStream.readShort();
                    PushLog.d("connection", "readShort读到数据");
                    if(headFFFF != -1) {
                        PushLog.d("connection", "读取到头部不为FFFF");
                        handleState(MSG_ERROR_OCCURED, null);
                        throw new IOException("读取到头部不为FFFF");
                    }

                    // The length is read as a signed short, so only bodies up to 32767 bytes give
                    // a positive size; for example, bytes 0x01 0x2C give 300.
                    int bodyLength = inputStream.readShort();
                    PushLog.d("connection", "读取包头，长度：" + bodyLength);
                    bodyBuff = new byte[bodyLength];
                }

                if(bodyBuff != null) {// 报头已经读完
                    // readFully blocks until the whole body has arrived, or throws EOFException if
                    // the server closes the connection mid-frame.
                    inputStream.readFully(bodyBuff);
                    PushLog.d("connection", "readFully读到数据");

                    PushLog.d("connection", "解析response包体");

                    BasePackage response = ProtocolHandler.decodePackage(bodyBuff);
                    handleResponse(response);

                    bodyBuff = null;
                    // Stamped after the frame is handled, so any packet type, not only a heartbeat
                    // reply, counts as a sign of life for checkNetwork.
                    lastResponseTime = System.currentTimeMillis();
                }
            }
            catch (IOException e)
            {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                bodyBuff = null;
                handleState(MSG_ERROR_OCCURED, null);
            }
            catch (ProtocolException e)
            {
                PushLog.d("connection", "解析response异常");
                e.printStackTrace();
                bodyBuff = null;
                handleState(MSG_ERROR_OCCURED, null);
            }
            catch (Exception e)
            {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                bodyBuff = null;
                handleState(MSG_ERROR_OCCURED, null);
            }
        }
    }

    /**
     * Maps decoded packets to events by service code: a login response, a push message, or service
     * 4, which is treated as a heartbeat reply. A null package or an unlisted code is ignored.
     */
    private void handleResponse(BasePackage response)
    {
        if(response != null)
        {
            switch(response.service)
            {
                case ProtocolHandler.SERVICE_LOGIN_RESPONSE: // login response
                    handleState(MSG_LOGIN_RESPONSE, response);
                    break;
                case ProtocolHandler.SERVICE_PUSH_MESSAGE: // push message
                    PushMessage pushMsg = (PushMessage)response;
                    // The push reaches the client only when the configured ACID is non-null and
                    // equals the message's acid.
                    if(PushConfig.getACID(PushSDK.getContext()) != null && PushConfig.getACID(PushSDK.getContext()).equals(pushMsg.acid))  // 检查ACID
                    {
                        handleState(MSG_RECEIVE_PUSH, pushMsg);  // 返回给客户端
                    }
                    // Every push is acknowledged to the server, whether or not its ACID matched.
                    handleState(MSG_ACT_PUSH, pushMsg);  // 返回给服务器
                    break;
                case 4:
                    handleState(MSG_HEARTBEAT_RESPONSE, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each send method encodes its body with ProtocolHandler, frames it with getPackageBytes and
     * queues it on the write thread; it returns before the bytes are written.
     */
    private void sendPushMsgAct(String acid, String mid)
    {
        PushLog.d("connection", "发送push确认");
        byte[] ba = getPackageBytes(ProtocolHandler.encodePushMsgAct(acid, mid));
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, ba);
        writeHandler.sendMessage(msg);
    }

    private void sendLoginRequest(String acid)
    {
        PushLog.d("connection", "发送注册包");
        byte[] ba = getPackageBytes(ProtocolHandler.encodeLoginRequest(acid));
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, ba);
        writeHandler.sendMessage(msg);
    }

    /**
     * keepAliveIntelval is in seconds and is applied only when positive; for example, 240 becomes
     * 240000 ms, four minutes. Zero or a negative value keeps the current interval.
     */
    private void handleLoginResponse(LoginResponse loginResponse)
    {
        if(loginResponse.keepAliveIntelval > 0)
        {
            heartbeatInterval = loginResponse.keepAliveIntelval*1000;
            PushLog.d("connection", "服务器下发心跳间隔为：" + heartbeatInterval/MINUTE + "分钟");
        }
    }

    private void sendHeartbeat()
    {
        PushLog.d("connection", "发送心跳包");
        byte[] ba = getPackageBytes(ProtocolHandler.encodeHeartBeatRequest());
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, ba);
        writeHandler.sendMessage(msg);
    }

    /**
     * Runs only on the write thread. Null data or an unconnected socket drops the packet silently,
     * and a write or flush failure raises MSG_ERROR_OCCURED, which closes the connection.
     */
    private void send(byte[] data)
    {
        if(data == null)
            return;

        if (!isConnected())
            return;

        PushLog.d("connection", "写入线程发送数据，data length = " + data.length);

        try
        {
            // The output stream is buffered, so the flush is what pushes a short packet onto the
            // socket.
            outputStream.write(data);
            outputStream.flush();
        }
        catch (Exception e)
        {
            PushLog.d("connection", "写入socket异常");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
        }
    }

    /**
     * True only when a socket is open and connected and both streams are set; closeSocket nulls
     * them, which turns this false.
     */
    private boolean isConnected()
    {
        return (socket != null && !socket.isClosed() && socket.isConnected() && inputStream != null && outputStream != null);
    }

    /**
     * Public health check that reconciles the connection with the device's network. It first drops
     * a READY connection whose last reply is older than twice the heartbeat interval, restarting
     * it if any network is available. Otherwise Wi-Fi takes priority: moving onto Wi-Fi forces a
     * reconnect, while staying on it just sends a heartbeat when READY. Without Wi-Fi, a tracked
     * network that is still connected also gets a heartbeat; a lost one is dropped, and the
     * connection restarts on the active network, if any.
     */
    public void checkNetwork() {
        PushLog.d("connection", "开始检测网络状态");

        ensureInitReady();
        // 长时间未收到回包时主动断开
        if (lastResponseTime != 0 && System.currentTimeMillis() - lastResponseTime > 2 * heartbeatInterval && connState == STATE_READY) {
            PushLog.d("connection", "上次回包已经是" + (System.currentTimeMillis() - lastResponseTime)/MINUTE + "分钟之前，主动断开。");
            stopConnection(); // 重置状态机
            if(NetStatusUtil.isNetworkAvailable(context)) {
                PushLog.d("connection", "找到可用网络，重续前缘。");
                startConnection();
            }else{
                PushLog.d("connection", "毫无可用网络，断就断了。");
            }
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked before the tracked network, so a move from mobile to Wi-Fi reconnects
        // even while mobile still works.
        if(NetStatusUtil.isWifiAvailable(context)){
            PushLog.d("connection", "wifi网络正常。");
            if(curNetworkType != ConnectivityManager.TYPE_WIFI){
                PushLog.d("connection", "当前使用网络" + networkType2Name(curNetworkType) + "，发现wifi，切换至wifi网络。");
                curNetworkType = ConnectivityManager.TYPE_WIFI;
                stopConnection();
                startConnection(); // 重续前缘
            }
            else{
                PushLog.d("connection", "当前已经是WIFI，不做重连。");
                if(connState == STATE_READY) {
                    PushLog.d("connection", "尝试偷偷发个心跳包。");
                    handleState(MSG_HEARTBEAT_REQUEST, null);   // 偷偷发个心跳包
                }
            }
            return;
        }
        // curNetworkType may still be -1 here, meaning no network is tracked yet.
        NetworkInfo curNetworkInfo = cm.getNetworkInfo(curNetworkType);
        PushLog.d("connection", "检查当前使用网络状态：" + curNetworkInfo);
        if(curNetworkInfo != null && curNetworkInfo.isAvailable() && curNetworkInfo.isConnected())
        {
            PushLog.d("connection", "当前网络(" + networkType2Name(curNetworkType) + ")状态未发生变化，不做重连。");
            if(connState == STATE_READY) {
                PushLog.d("connection", "尝试偷偷发个心跳包。");
                handleState(MSG_HEARTBEAT_REQUEST, null);   // 偷偷发个心跳包
            }
            return;
        }else{
            PushLog.d("connection", "当前使用网络(" + networkType2Name(curNetworkType) + ")已失效，主动断开连接。");
            stopConnection();
            // -1 marks that no network is in use until an active one is found below.
            curNetworkType = -1;
            PushLog.d("connection", "当前没有使用网络，重新寻找可用网络");
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            // With no active network the connection stays stopped until a later checkNetwork call
            // finds one.
            if(activeInfo == null){
                PushLog.d("connection", "无可用网络，连接暂停");
            }
            else{
                PushLog.d("connection", "发现可用网络(" + networkType2Name(activeInfo.getType()) + ")，重新连接" + activeInfo);
                curNetworkType = activeInfo.getType();
                startConnection();
            }
        }
    }

    /**
     * Frames a body for the wire: 0xFF 0xFF, the UTF-8 byte length as a big-endian short, then the
     * bytes. For example, a 2-byte body gives 6 bytes, FF FF 00 02 followed by the body. This is
     * the layout listen parses.
     */
    private static byte[] getPackageBytes(String jsonBody)
    {
        byte[] ba;
        try
        {
            // The fallback to the platform default charset is reached only if UTF-8 is reported
            // unsupported.
            ba = jsonBody.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            ba = jsonBody.getBytes();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            dos.writeByte(0xFF);
            dos.writeByte(0xFF);
            // The length field holds 16 bits, so a body must stay within 32767 bytes for listen to
            // read it back as a positive length.
            dos.writeShort(((short)ba.length));

            dos.write(ba);
            dos.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Names a ConnectivityManager network type for log lines; -1 prints NONE, and any unlisted
     * type prints its number.
     */
    private static String networkType2Name(int type){
        String s;
        switch(type){
            case ConnectivityManager.TYPE_BLUETOOTH:
                s = "BLUETOOTH";
                break;
            case ConnectivityManager.TYPE_DUMMY:
                s = "DUMMY";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                s = "ETHERNET";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                s = "MOBILE";
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                s = "MOBILE_DUN";
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                s = "MOBILE_HIPRI";
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                s = "MOBILE_MMS";
                break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                s = "MOBILE_SUPL";
                break;
            case -1:
                s = "NONE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                s = "WIFI";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                s = "WIMAX";
                break;
            default:
                s = Integer.toString(type);
        }
        return s;
    }


}
