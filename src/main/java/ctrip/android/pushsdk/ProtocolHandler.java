/*
 * Encodes outgoing push-protocol bodies as JSON text and decodes incoming UTF-8 JSON bodies into
 * packet objects by their service code.
 */
package ctrip.android.pushsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 包体编解码，包体为JSON，service字段为包类型：
 * 1 注册请求，2 注册应答，3 心跳请求，4 心跳应答，5 推送确认，6 推送消息
 */
class ProtocolHandler {

    static final int SERVICE_LOGIN_REQUEST = 1;
    static final int SERVICE_LOGIN_RESPONSE = 2;
    static final int SERVICE_HEARTBEAT_REQUEST = 3;
    static final int SERVICE_PUSH_ACT = 5;
    static final int SERVICE_PUSH_MESSAGE = 6;

    /**
     * Malformed JSON or a missing or non-numeric service member makes parsing throw, which is
     * rethrown as ProtocolException.
     */
    static BasePackage decodePackage(byte[] body) throws ProtocolException {
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            int service = json.getInt("service");
            // Only codes 2 and 6 get their own classes; for example
            // {"service":2,"keepAliveIntelval":30} yields a LoginResponse with 30, a body without
            // that member gives 0, and a heartbeat reply {"service":4} comes back as a plain
            // BasePackage.
            if (service == SERVICE_LOGIN_RESPONSE) {
                LoginResponse response = new LoginResponse();
                response.keepAliveIntelval = json.optInt("keepAliveIntelval", 0);
                return response;
            } else if (service == SERVICE_PUSH_MESSAGE) {
                return new PushMessage(json);
            }
            return new BasePackage(service);
        } catch (JSONException e) {
            throw new ProtocolException("包体解析失败", e);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException("包体解析失败", e);
        }
    }

    static String encodeLoginRequest(String acid) {
        JSONObject json = new JSONObject();
        try {
            // Since put throws only for a null name or a non-finite number, none of these encoders
            // ever reach their catch blocks.
            json.put("service", SERVICE_LOGIN_REQUEST);
            // A null acid removes the member instead of storing null, so encodeLoginRequest(null)
            // gives {"service":1}.
            json.put("acid", acid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String encodeHeartBeatRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("service", SERVICE_HEARTBEAT_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String encodePushMsgAct(String acid, String mid) {
        JSONObject json = new JSONObject();
        try {
            json.put("service", SERVICE_PUSH_ACT);
            json.put("acid", acid);
            // Members come out in insertion order, e.g. {"service":5,"acid":"a","mid":"m"}.
            json.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
