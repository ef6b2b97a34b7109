/*
 * Common parent of decoded push-protocol packets, holding the numeric service type that
 * ProtocolHandler reads from the body.
 */
package ctrip.android.pushsdk;

/**
 * 协议包基类，service为包类型
 */
class BasePackage {

    int service;

    BasePackage(int service) {
        this.service = service;
    }
}
