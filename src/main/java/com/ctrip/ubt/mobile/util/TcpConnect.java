/*
 * Opens TCP client sockets to a "host:port" server with fixed timeouts, and checks or closes a
 * held socket. getInstance returns one shared instance built by an enum constant. createSocket is
 * static and returns a new connected socket, while socketIsAlive and closeSocket look only at the
 * instance's socket field.
 */
package com.ctrip.ubt.mobile.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class TcpConnect {
    private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnectUtil.class.getSimpleName();
    private Socket socket = null;
    private ArrayList<String> ipList = new ArrayList<String>();
    private HashMap<String, Integer> ipWeight = new HashMap<String, Integer>();

    private static final int CONNECT_TIMEOUT = 15*1000;

    private static final int READ_TIMEOUT = 30*1000;
    private static final int MAX_IP_WEIGHT = 2000;
    private static final int MIN_IP_WEIGHT = 0;
    private enum InstanceEnum {
        TcpConnect(new TcpConnect());
        private TcpConnect instance = null;

        InstanceEnum(TcpConnect instance) {
            this.instance = instance;
        }
    }
    public static TcpConnect getInstance() {
        // The enum constant is created once, when InstanceEnum is first used, so every call
        // returns the same object.
        return InstanceEnum.TcpConnect.instance;
    }


    /**
     * Create a Socket object
     * @param server Server address and port, and separated by ":"
     * @return the connected socket
     */
    public static Socket createSocket(String server) throws Exception {
        Socket client = null;
        try {
            client = new Socket();
            client.setTcpNoDelay(true);
            // Reads block for up to 30 seconds; the connect below waits up to 15.
            client.setSoTimeout(READ_TIMEOUT);
            client.setKeepAlive(true);
            // The server string splits on ':', so "host:8080" connects to host on port 8080; a
            // string without a port, or with a non-numeric one, throws here and is rethrown below.
            InetSocketAddress endPoint = new InetSocketAddress(server.split(":")[0], Integer.parseInt(server.split(":")[1]));
            client.connect(endPoint, CONNECT_TIMEOUT);
        } catch (Exception ex) {
            LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server: " + server);
            // The half-open socket is closed before the original exception is rethrown to the
            // caller.
            if (client != null) {
                try {
                    client.close();
                } catch (IOException ex2) {
                    LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server: " + server + ", close socket fail.");
                }
            }
            throw ex;
        }
        return client;
    }

    public boolean socketIsAlive(){
        // False when the socket was never set, is closed, or never connected; a socket whose peer
        // has gone away still counts as alive.
        if ((this.socket == null) ||
                (this.socket != null && this.socket.isClosed()) ||
                (this.socket != null && this.socket.isConnected() == false) ||

                false) {
            return false;
        }
        return true;
    }
    public void closeSocket(){
        // Closes only an open, connected socket; the field keeps the closed socket, so
        // socketIsAlive then reports false.
        if ((this.socket != null && this.socket.isClosed() == false) &&
                (this.socket != null && this.socket.isConnected() == true) ||
                false) {
            try{
                this.socket.close();
            }catch (IOException e){
                LogCatUtil.e(LOG_TAG,e.getMessage());
            }
        }
    }
}
