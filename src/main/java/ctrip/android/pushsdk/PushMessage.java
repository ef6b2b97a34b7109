/*
 * Builds a push message from a JSON payload, tagging the base package with the push-message
 * service code.
 */
package ctrip.android.pushsdk;

import org.json.JSONException;
import org.json.JSONObject;

class PushMessage extends BasePackage {

    String acid;
    String mid;
    String expired;
    String body;
    String title;
    String extension;

    PushMessage(JSONObject json) throws JSONException {
        super(ProtocolHandler.SERVICE_PUSH_MESSAGE);

        // getString throws JSONException if acid, mid, expired or body is missing, so these four
        // keys are required.
        this.acid = json.getString("acid");
        this.mid = json.getString("mid");
        this.expired = json.getString("expired");
        this.body = json.getString("body");
        // Title and ext are optional and stay null when absent.
        if (json.has("title"))
            title = json.getString("title");
        if (json.has("ext"))
            extension = json.getString("ext");
    }

}
