/*
 * Client-side singleton that binds to the local PushService and relays push settings to it over
 * the PushInterface binder. The setters only validate and store the server address, log flag and
 * clientID. startPush sends those stored values to the bound service and then a start intent. If
 * binding has not finished, startPush defers itself through waitingService until
 * onServiceConnected. The getters read values back from PushConfig, not from these fields.
 */
package ctrip.android.pushsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import ctrip.android.pushsdk.xmpush.XmPushAdapter;

public final class PushSDK {

	public static final int VERSION = 1;

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile PushSDK sdkInstance;
    /**
     * Static and shared by every instance; stopPush does not clear it, so getContext keeps
     * returning it after a stop.
     */
    private static Context context;

    private String clientID;
    private String pushIP;
    private int pushPort;
    private boolean enableLog;

    private boolean isPushing;
    /**
     * Set when startPush runs before the binder arrives; onServiceConnected checks it to run
     * startPush again.
     */
    private boolean waitingService;
    private PushInterface remoteService;

    private PushSDK(Context appContext) {
        // Keeps the application context, so the static field does not hold the caller's context.
        context = appContext.getApplicationContext();
	    PushConfig.getAppID(context);

	    waitingService = false;

	    // 绑定Push Service
        Intent intent = new Intent(context, PushService.class);
        // Binding is asynchronous, so remoteService stays null until onServiceConnected runs.
        context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    public static PushSDK getInstance(Context context) {
	    if (context == null) {
		    throw new IllegalArgumentException("context为空");
	    }

        // Checked again inside the lock, so two threads racing here create and bind only one
        // instance.
        if (sdkInstance == null) {
            synchronized (PushSDK.class) {
                if (sdkInstance == null) {
                	sdkInstance = new PushSDK(context);
                }
            }
        }
        return sdkInstance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 服务器配置
     * 前置动作：无
     * 后置动作：无
     */
    public void setServerConfig(String ip, int port) {

	    PushLog.d("PushService", "PushSDK.setServerConfig()");
	    // Rejects an empty IP or port 0; any other int, including a negative one, passes.
	    if (TextUtils.isEmpty(ip) || (0 == port)) {
		    throw new IllegalArgumentException("服务器地址无效");
	    }

	    // Only stored here; the service receives it at the next startPush, so call this before
	    // startPush or the service gets null and 0.
	    this.pushIP = ip;
	    this.pushPort = port;
    }

    private void setServerConfigRemote(String ip, int port) {
    	if (null != this.remoteService) {
		    try {
			    remoteService.setServerConfig(ip, port);
		    } catch (RemoteException e) {
			    e.printStackTrace();
			    PushLog.d("PushService", "remoteService.setServerConfig : " + e.toString());
		    }
	    } else {
		    PushLog.d("PushService", "remote service not bind");
	    }
    }

	/**
	 * 启停Log
	 * @param flag
	 */
    public void enableLog(boolean flag) {

	    // Persisted through PushConfig, which is what getEnableLog reads back.
	    PushConfig.setEnableLog(context, flag);

	    PushLog.d("PushService", "PushSDK.enableLog(" + flag + ")");
	    this.enableLog = flag;
    }

    private void enableLogRemote(boolean enableLog) {
	    if (null != this.remoteService) {
		    try {
			    remoteService.enableLog(enableLog);
		    } catch (RemoteException e) {
			    e.printStackTrace();
			    PushLog.e("PushService", "remoteService.enableLog : " + e.toString());
		    }
	    } else {
		    PushLog.e("PushService", "remote service not bind");
	    }
    }

    /**
     * ClientID注册
     * @param clientID ClientID
     */
    public void registerApp(String clientID) {

        PushLog.d("PushService", "PushSDK.registerApp(" + clientID + ")");

	    // check
	    if (TextUtils.isEmpty(clientID)) {
		    throw new IllegalArgumentException("clientID无效");
	    }

	    // Stored locally only; registerAppRemote sends it to the service during startPush.
	    this.clientID = clientID;
    }

    private void registerAppRemote(String clientID) {
	    if (null != this.remoteService) {
		    try {
			    remoteService.registerApp(clientID);
		    } catch (RemoteException e) {
			    e.printStackTrace();
			    PushLog.d("PushService", "remoteService.registerApp : " + e.toString());
		    }
	    } else {
		    PushLog.d("PushService", "remote service not bind");
	    }

    }

    /**
     * 连接Push Server
     */
    public void startPush() {

    	// Without the binder, nothing is sent and no start intent goes out; the call is only
    	// marked to be retried.
    	if (null != this.remoteService) {

		    // 配置通知Push SERVICER的行为
		    setServerConfigRemote(pushIP, pushPort);
		    enableLogRemote(enableLog);
		    registerAppRemote(clientID);

		    Intent intent = new Intent(context, PushService.class);
		    intent.setAction("ctrip.android.pushsdk.push.start");
		    context.startService(intent);

		    if(PushConfig.isCtripApp(context)) {
		    	XmPushAdapter.init(context, clientID);
		    }

		    this.isPushing = true;
	    } else {
		    // 服务尚未绑定，连接成功后再启动
		    waitingService = true;
	    }
    }

    /**
     * 断开Push Server
     */
    public void stopPush() {

	    // Ends the binding. serviceConn is then nulled, so this instance cannot bind again.
	    context.unbindService(serviceConn);
	    this.serviceConn = null;

	    Intent intent = new Intent(context, PushService.class);
        intent.setAction("ctrip.android.pushsdk.push.stop");
        context.startService(intent);

        this.isPushing = false;

        // Dropping the singleton makes the next getInstance build a new instance, which binds
        // again with empty settings.
        sdkInstance = null;
    }

    public void setIsPushing(boolean isPushing) {
        this.isPushing = isPushing;
    }

    public boolean getIsPushing() {
        return this.isPushing;
    }

    public String getServerIP() {
        return PushConfig.getServerIP(context);
    }

    public int getServerPort() {
        return PushConfig.getServerPort(context);
    }

    public String getClientID() {
        return PushConfig.getACID(context);
    }

    public boolean getEnableLog() {
        return PushConfig.getEnableLog(context);
    }

    private ServiceConnection serviceConn = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
		    PushLog.d("PushService", "ServiceConnection -> onServiceConnected");
		    remoteService = PushInterface.Stub.asInterface(service);
		    // Resumes a startPush that was deferred because it ran before binding completed.
		    if (waitingService) {
			    startPush();
		    }
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
		    PushLog.d("PushService", "ServiceConnection -> onServiceDisconnected");
		    // With the binder gone, a later startPush defers until the service reconnects.
		    remoteService = null;
	    }

    };

}
