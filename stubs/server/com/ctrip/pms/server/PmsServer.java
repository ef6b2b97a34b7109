/*
 * Stand-in: replaces the hotel PMS back end (JSON POSTs to ApiConstants.API_HOST + "/<Op>").
 * In-memory, bound to 127.0.0.1 on a free port, started in-process by tests.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.response.BaseResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PmsServer {

    public static final String API_PATH = "/pmsmobileapi/api/";
    public static final String COOKIE_NAME = ".ASPXMOBILEAPIFORMSAUTH";
    public static final String SEED = "stubs/server/pms-seed.json";

    /** One operation: reads the request from the call and answers a response object. */
    public interface Handler {
        BaseResponse handle(Call call) throws Exception;
    }

    /** One request as a handler sees it. */
    public static class Call {
        public final PmsServer server;
        public final Store store;
        public final Store.Session session;
        final String body;
        String setCookie;
        /** The URL's query string (GET pages), or null. */
        public String query;
        /** When set, sent back as an HTML page instead of the JSON envelope. */
        public String html;
        /** When set, sent back as a file (a zip package). */
        public byte[] file;

        Call(PmsServer server, Store.Session session, String body) {
            this.server = server;
            this.store = server.store;
            this.session = session;
            this.body = body;
        }

        public <T> T read(Class<T> type) throws Exception {
            T req = server.gson.fromJson(body, type);
            return req != null ? req : type.getDeclaredConstructor().newInstance();
        }

        /** Sends the session's bare cookie, as the app parses Set-Cookie by splitting on '='. */
        public void setCookie(Store.Session s) {
            setCookie = COOKIE_NAME + "=" + s.Token;
        }

        /** The request's HotelId, else the session's hotel. */
        public String hotelId(String requested) {
            return requested != null && requested.length() > 0 ? requested : (session == null ? null : session.HotelId);
        }
    }

    private static class Route {
        final boolean isPublic;
        final Handler handler;

        Route(boolean isPublic, Handler handler) {
            this.isPublic = isPublic;
            this.handler = handler;
        }
    }

    public final Store store;
    public final Gson gson = Dates.gson();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private HttpServer http;
    private HttpServer other;

    private PmsServer(Store store) {
        this.store = store;
    }

    public static PmsServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0 = a free one). */
    public static PmsServer start(int port) throws IOException {
        final PmsServer server = new PmsServer(Store.load(new File(SEED)));
        LoginEndpoints.register(server);
        HotelEndpoints.register(server);
        OrderEndpoints.register(server);
        RoomEndpoints.register(server);
        ContactEndpoints.register(server);
        AccountEndpoints.register(server);
        ReportEndpoints.register(server);
        LockEndpoints.register(server);
        AirEndpoints.register(server);
        TradeEndpoints.register(server);
        WebEndpoints.register(server);
        SrmEndpoints.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.dispatch(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        if (other != null) {
            other.stop(0);
        }
    }

    /**
     * Also answers on 127.0.0.1:port, for the fixed URLs of other hosts (WechatApi); the test JVM's hosts file
     * (jdk.net.hosts.file, see pom.xml) maps those host names to 127.0.0.1.
     */
    public void listenAlso(int port) throws IOException {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        other.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        other.start();
    }

    /** http://127.0.0.1:port, the value for ApiConstants.HOST. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value for ApiConstants.API_HOST. */
    public String apiHost() {
        return url() + "/pmsmobileapi/api";
    }

    /**
     * Adds an operation; the name is matched case-insensitively. Non-public ones need a session cookie.
     * A name starting with '/' is a whole path (pages and other hosts' paths served here).
     */
    public void route(String op, boolean isPublic, Handler handler) {
        routes.put(op.toLowerCase(Locale.US), new Route(isPublic, handler));
    }

    public static <T extends BaseResponse> T ok(T res) {
        res.ResponseStatus = res.new ResponseStatus();
        res.ResponseStatus.Ack = BaseResponse.ACK_SUCCESS;
        res.ResponseStatus.Errors = new ArrayList<BaseResponse.ResponseStatusError>();
        return res;
    }

    public static <T extends BaseResponse> T fail(T res, String code, String message) {
        res.ResponseStatus = res.new ResponseStatus();
        res.ResponseStatus.Ack = "Failure";
        BaseResponse.ResponseStatusError error = res.new ResponseStatusError();
        error.ErrorCode = code;
        error.Message = message;
        res.ResponseStatus.Errors = new ArrayList<BaseResponse.ResponseStatusError>();
        res.ResponseStatus.Errors.add(error);
        return res;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase(Locale.US);
        if (path.equals("/pmsmobileapi/advertimage")) {
            byte[] png;
            try {
                png = HotelEndpoints.image(exchange.getRequestURI().getQuery());
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
            return;
        }
        Route route = routes.get(path.startsWith(API_PATH) ? path.substring(API_PATH.length()) : path);
        String body = read(exchange.getRequestBody());
        Call call;
        BaseResponse res;
        synchronized (store) {
            call = new Call(this, store.session(sessionToken(exchange.getRequestHeaders().get("Cookie"))), body);
            call.query = exchange.getRequestURI().getRawQuery();
            try {
                if (route == null) {
                    res = fail(new BaseResponse(), "NotFound", "Unknown operation " + path);
                } else if (!route.isPublic && call.session == null) {
                    res = fail(new BaseResponse(), BaseResponse.ERROR_SESSION_TIMEOUT, "登录超时，请重新登录");
                } else {
                    res = route.handler.handle(call);
                    if (res.ResponseStatus == null) {
                        ok(res);
                    }
                }
            } catch (Exception e) {
                res = fail(new BaseResponse(), "ServerError", e.toString());
            }
        }
        byte[] out = call.file != null ? call.file : (call.html != null ? call.html : gson.toJson(res)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", call.file != null ? "application/zip"
                : (call.html != null ? "text/html" : "application/json") + "; charset=utf-8");
        if (call.setCookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", call.setCookie);
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The session token from "n1=v1;n2=v2"; anything else (e.g. the app's raw pref JSON) is ignored. */
    private static String sessionToken(List<String> headers) {
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(COOKIE_NAME)) {
                    // the token's letters and digits: logout sends what is left of the app's cookie JSON ("...}")
                    return part.substring(eq + 1).trim().replaceAll("[^A-Za-z0-9].*", "");
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
