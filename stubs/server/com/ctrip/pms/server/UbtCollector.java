/*
 * Stand-in: replaces the UBT tracking collector (GET <DISPATCH_URL>?ac=p|h&d=...&t=...&realtime=0|1, see
 * com.ctrip.ubt.mobile.service.HTTPSendData). Decodes d (URL-safe Base64, deflate, AES with the all-zero key) and keeps
 * the JSON packages it received. Bound to 127.0.0.1 on a free port.
 */
package com.ctrip.pms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UbtCollector {

    /** The decoded JSON packages, in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer http;

    public static UbtCollector start() throws IOException {
        final UbtCollector collector = new UbtCollector();
        collector.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.http.createContext("/bf.gif", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                try {
                    collector.received.add(decode(param(exchange.getRequestURI().getRawQuery(), "d")));
                } catch (Exception e) {
                    code = 400;
                }
                exchange.sendResponseHeaders(code, -1);
                exchange.close();
            }
        });
        collector.http.start();
        return collector;
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the UBT setting DISPATCH_URL. */
    public String dispatchUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/bf.gif";
    }

    private static String param(String query, String name) {
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static String decode(String d) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getUrlDecoder().decode(d));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(b);
            if (n == 0 && inflater.needsInput()) {
                break;
            }
            buf.write(b, 0, n);
        }
        inflater.end();
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        return new String(aes.doFinal(buf.toByteArray()), StandardCharsets.UTF_8);
    }
}
