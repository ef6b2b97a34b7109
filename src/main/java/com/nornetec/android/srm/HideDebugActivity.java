/*
 * Binds to the KZT debug service so LogTools can use its ILogManager, then moves the task to the
 * background one second after each start. LogTools.iLogManager is the shared state: it is set on
 * connection and cleared on disconnection and destroy.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class HideDebugActivity extends Activity implements ServiceConnection {

    /**
     * 隐藏KZT调试工具的Activity，启动后会去绑定KZT的服务，1秒后隐藏自己，只是为了去绑定服务
     */
    public static final String DEBUGGER_PACKAGE = "com.app.kzt.kztdebugtools";
    public static final String DEBUGGER_SERVICE = "com.app.kzt.kztdebugtools.LogService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_debug);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindDebugService();
        // A new Timer is created on each start, and its task runs on the timer thread, not the UI
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                moveTaskToBack(true);
            }
        }, 1000);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the first binder is kept, and later connections leave the manager unchanged.
        if (LogTools.iLogManager == null) {
            LogTools.iLogManager = ILogManager.Stub.asInterface(service);
            if (LogTools.iLogManager != null) {
                Toast.makeText(this, "成功连接KZT调试软件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Toast.makeText(this, "KZT调试软件连接已断开", Toast.LENGTH_SHORT).show();
        LogTools.iLogManager = null;
    }

    /**
     * 启动服务和绑定服务
     *
     */
    private void bindDebugService() {
        // Binding is skipped when a manager is already set.
        if (LogTools.iLogManager == null) {
            Intent intent = new Intent();
            intent.setClassName(DEBUGGER_PACKAGE, DEBUGGER_SERVICE);
            bindService(intent, this, Service.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If unbindService throws for a connection that was never bound, the catch prints the
            // error and skips the next line, so the manager stays set.
            unbindService(this);
            LogTools.iLogManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
