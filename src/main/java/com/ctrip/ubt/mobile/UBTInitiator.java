/*
 * Singleton entry point that wires up the agent for one environment. initializeUBT records the
 * environment and picks the default dispatch URL. It gives the context and that environment's
 * config-update URL to the dispatcher context. It then starts config loading and the dispatcher
 * thread, sets up database storage, starts the dump and clean services, and installs the crash
 * handler. Other code reads the chosen environment, the dispatch URL and the debug-log flag
 * through the getters.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.service.CrashHandler;
import com.ctrip.ubt.mobile.service.QueueCleanService;
import com.ctrip.ubt.mobile.service.QueueDumpService;
import com.ctrip.ubt.mobile.service.QueueStorageService;

public class UBTInitiator {

    /**
     * Debug logging is on by default until setNeedDebugLog changes it.
     */
    private boolean needDebugLog = true;
    private Environment environment;
    private String defaultDispatchURL;

    public static UBTInitiator getInstance() {
        return InstanceEnum.Initiator.instance;
    }

    private UBTInitiator() {
        this.needDebugLog = true;
    }

    private enum InstanceEnum {
        Initiator(new UBTInitiator());
        private UBTInitiator instance;

        InstanceEnum(UBTInitiator instance) {
            this.instance = instance;
        }
    }

    public void initializeUBT(Context context, boolean isMainProcess, Environment environment) {

        this.environment = environment;
        initDefaultDispatchURL(environment);
        DispatcherContext.getInstance().initContextAndConfigURL(context, getConfigUpdateURL(environment));
        // Config loading and the dispatcher thread start before startQueueService sets up database
        // storage.
        startConfigLoaderAndDispatcher();
        startQueueService(context);
        CrashHandler.getInstance().init(context);
    }

    private String getConfigUpdateURL(Environment environment) {

        String ConfigUpdateURL;
        // TEST and FWS share one gateway, while UAT and any unlisted value use the UAT gateway. A
        // null environment throws NullPointerException at this switch.
        switch (environment) {
            case PRD:
                ConfigUpdateURL = "http://api.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
                break;
            case TEST:
            case FWS:
                ConfigUpdateURL = "http://gateway.fws.qa.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
                break;
            case UAT:
            default:
                ConfigUpdateURL = "http://gateway.uat.qa.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
                break;
        }
        return ConfigUpdateURL;
    }

    private void initDefaultDispatchURL(Environment environment) {
        // Only PRD gets the production endpoint; every other value, null included, gets the UAT
        // one.
        if (environment == Environment.PRD) {
            defaultDispatchURL = "http://s.example/bf.gif";
        } else {
            defaultDispatchURL = "http://ubt.uat.qa.example/bf.gif";
        }
    }


    private void startQueueService(Context context) {

        // The database manager gets the application context rather than the caller's, so it does
        // not keep a shorter-lived context alive.
        QueueStorageService.initDBManage(context.getApplicationContext());
        QueueDumpService.getInstance().start();
        QueueCleanService.getInstance().start();
    }

    private void startConfigLoaderAndDispatcher() {
        DispatcherContext.getInstance().startLoadConfig();
        Dispatcher.getInstance().startDispatcher();
    }

    public String getDefaultDispatchURL() {
        return defaultDispatchURL;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean getNeedDebugLog() {
        return needDebugLog;
    }

    public void setNeedDebugLog(boolean needDebugLog) {
        this.needDebugLog = needDebugLog;
    }


}
