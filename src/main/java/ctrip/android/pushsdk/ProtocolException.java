/*
 * Checked exception that ProtocolHandler throws when a packet body can't be decoded, keeping the
 * original cause.
 */
package ctrip.android.pushsdk;

/**
 * 协议解析异常
 */
class ProtocolException extends Exception {

    ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
