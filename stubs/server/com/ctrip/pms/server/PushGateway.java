/*
 * Stand-in: replaces the push gateway the push SDK (ctrip.android.pushsdk.LongConnection) keeps a TCP connection to.
 * Frames as LongConnection and ProtocolHandler define them: 0xFF 0xFF, int16 body length, UTF-8 JSON with a "service"
 * key. Answers a login (1) with 2 and a keep-alive, a heartbeat (3) with 4, records acks (5) and sends pushes (6).
 * Bound to 127.0.0.1 on a free port.
 */
package com.ctrip.pms.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushGateway {

    public static final int KEEP_ALIVE_SECONDS = 180;

    /** The acids that logged in, in order. */
    public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
    /** The mids the client acknowledged, in order. */
    public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());

    private final ServerSocket serverSocket;
    private final List<Client> clients = Collections.synchronizedList(new ArrayList<Client>());

    private class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        volatile String acid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    if (in.readShort() != -1) {
                        break;
                    }
                    byte[] body = new byte[in.readShort()];
                    in.readFully(body);
                    JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    int service = json.get("service").getAsInt();
                    if (service == 1) {
                        acid = json.get("acid").getAsString();
                        JsonObject reply = new JsonObject();
                        reply.addProperty("service", 2);
                        reply.addProperty("keepAliveIntelval", KEEP_ALIVE_SECONDS);
                        send(reply);
                        logins.add(acid);
                    } else if (service == 3) {
                        JsonObject reply = new JsonObject();
                        reply.addProperty("service", 4);
                        send(reply);
                    } else if (service == 5) {
                        acks.add(json.get("mid").getAsString());
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                clients.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        synchronized void send(JsonObject json) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            out.writeShort(-1);
            out.writeShort(body.length);
            out.write(body);
            out.flush();
        }
    }

    private PushGateway() throws IOException {
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    public static PushGateway start() throws IOException {
        final PushGateway gateway = new PushGateway();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!gateway.serverSocket.isClosed()) {
                    try {
                        Client client = gateway.new Client(gateway.serverSocket.accept());
                        gateway.clients.add(client);
                        Thread reader = new Thread(client, "push-gateway-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "push-gateway");
        accept.setDaemon(true);
        accept.start();
        return gateway;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // ignore
        }
        synchronized (clients) {
            for (Client client : clients) {
                try {
                    client.socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Sends a push message to the connections logged in as acid; expired is "yyyy-MM-dd HH:mm:ss",
     * ext is "type|hotelId|userId|orderId". Returns how many connections it went to.
     */
    public int push(String acid, String mid, String expired, String title, String body, String ext) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("service", 6);
        json.addProperty("acid", acid);
        json.addProperty("mid", mid);
        json.addProperty("expired", expired);
        json.addProperty("title", title);
        json.addProperty("body", body);
        json.addProperty("ext", ext);
        int sent = 0;
        synchronized (clients) {
            for (Client client : clients) {
                if (acid.equals(client.acid)) {
                    client.send(json);
                    sent++;
                }
            }
        }
        return sent;
    }
}
