/*
 * Login reply package of type SERVICE_LOGIN_RESPONSE, carrying the heartbeat interval in seconds.
 */
package ctrip.android.pushsdk;

/**
 * 注册应答
 */
class LoginResponse extends BasePackage {

    /**
     * 服务器下发的心跳间隔(秒)
     */
    int keepAliveIntelval;

    LoginResponse() {
        super(ProtocolHandler.SERVICE_LOGIN_RESPONSE);
    }
}
