/*
 * Keeps a singleton list of server "ip:port" entries read from configuration and a map from each
 * entry to a weight from 0 to 2000 derived from ping time. getConfigServerIPList must run first to
 * fill the list, or refreshIPByPing does nothing. At most once per 120 seconds, refreshIPByPing
 * starts a background thread that hands each host to HostPinger, whose callback passes the result
 * to reportIP to clamp and store the weight. getIPWeight exposes the live concurrent map so
 * callers can pick a server.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ping服务器IP地址并返回对应ping值的类
 *
 **/
public class ConnectionIPByPing {

    private static final String LOG_TAG = "UBTMobileAgent-" + ConnectionIPByPing.class.getSimpleName();

    /**
     * Zero makes the first refreshIPByPing call always pass the 120-second check.
     */
    private long lastRefreshIPTimestamp = 0;
    private ArrayList<String> ipList;//服务器IP地址列表;
    private ConcurrentHashMap<String, Integer> ipWeight;//每个IP的权重值，权重越高，ping值越小;

    private ConnectionIPByPing() {
        lastRefreshIPTimestamp = 0;
        ipList = new ArrayList<String>();
        ipWeight = new ConcurrentHashMap<String, Integer>();
    }

    /**
     * 获取ConnectionIPByPing单例
     */
    public static ConnectionIPByPing getInstance() {
        return InstanceEnum.ConnectionIPWeight.instance;
    }

    /**
     * 执行ping命令刷新IP权重值
     */
    public synchronized void refreshIPByPing() {
        //每120秒进行一次ping操作
        if ((System.currentTimeMillis() - lastRefreshIPTimestamp) >= 120000) {
            // The timestamp is set before any work, so calls inside the window return at once even
            // when the list is empty.
            lastRefreshIPTimestamp = System.currentTimeMillis();

            if (!ipList.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String ip : ipList) {
                            // Only the host part is pinged; an entry "h:80" pings "h".
                            String[] array = ip.split(":");
                            String ipAddress = array[0];
                            new HostPinger(new HostPinger.HostPingFinishedListener() {

                                @Override
                                public void onHostPingFinished(String hostIp, float averageRtt) {
                                    int connectionWeight = 0;
                                    // A round-trip of 0 or less counts as a failure with weight 0;
                                    // 150 ms gives 1850, and 2500 ms gives -500, which reportIP
                                    // raises to 0.
                                    if (averageRtt > 0) {
                                        //ping时间越短权重越高;
                                        connectionWeight = Math.round(2000 - averageRtt);
                                    }
                                    reportIP(hostIp, connectionWeight);
                                }
                            }).pingHost(ipAddress);
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * 设置IP权重
     */
    public void reportIP(String ipAddress, int connectionWeight) {
        if (!ipList.isEmpty()) {
            for (String ipKey : ipList) {
                // Matching is by substring, so every entry that contains the address gets the
                // weight, for example the same host listed with two ports.
                if (ipKey.contains(ipAddress)) {
                    connectionWeight = Math.min(connectionWeight, 2000);
                    connectionWeight = Math.max(connectionWeight, 0);//设置范围:0 ~ 2000;

                    ipWeight.put(ipKey, connectionWeight);
                }
            }
        }
    }

    /**
     * 解析服务器IP地址字符串
     */
    public void getConfigServerIPList() {
        String serverIPStr = DispatcherContext.getInstance().getConfigString("IP_LIST", "");

        if (serverIPStr != null && serverIPStr.trim().length() >= 1) {
            String[] ipPortArr = serverIPStr.split(",");

            for (String ipPort : ipPortArr) {
                // Duplicate entries are skipped; repeated calls add new entries but never remove
                // old ones.
                if (!ipList.contains(ipPort)) {
                    ipList.add(ipPort);
                }
            }
        } else {
            LogCatUtil.e(LOG_TAG, "Not found the server ip address String.");
        }
    }

    /**
     * 返回服务器IP地址对应的权重值
     */
    public ConcurrentHashMap<String, Integer> getIPWeight() {
        // The singleton's own map is returned, so weights written later by reportIP are visible to
        // the caller.
        return getInstance().ipWeight;
    }

    /**
     * The enum constant creates the single instance once, when the enum is first loaded.
     */
    private enum InstanceEnum {
        ConnectionIPWeight(new ConnectionIPByPing());

        private ConnectionIPByPing instance = null;

        private InstanceEnum(ConnectionIPByPing instance) {
            this.instance = instance;
        }
    }

}
