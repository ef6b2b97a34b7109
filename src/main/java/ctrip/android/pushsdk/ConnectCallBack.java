/*
 * Callbacks the push connection uses for incoming messages and for resetting the heartbeat alarm.
 */
package ctrip.android.pushsdk;

/**
 * 长连接回调
 */
interface ConnectCallBack {

    void onPushMsgArrived(PushMessage pushMsg);

    void ResetHeartBeatAlarm();
}
