/*
 * Implements the network-check step of the dispatcher's state machine. process reads connectivity,
 * records in DispatcherContext whether the network may be used, and returns the next state. It
 * stays in Check_Net while offline or without mobile data, goes to Load_Config on Wi-Fi before a
 * valid config exists, and otherwise goes to Load_Queue.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;

@Deprecated
public class CheckNetState implements IState {

    private static final String LOG_TAG = "UBTMobileAgent-CheckNetState";

    @Override
    public int process() {

        // previous state was also Check_Net: wait briefly before checking again
        if (Constant.Check_Net.intValue() == DispatcherContext.getInstance().getPrevState()) {
            TimeUtil.safeSleep(200L);
        }

        LogCatUtil.d(LOG_TAG, "Check net");

        // Check_Net is returned on every offline path so that the dispatcher runs this state
        // again.
        int nextState = Constant.Check_Net;

        Context context = DispatcherContext.getInstance().getContext();

        if (NetworkUtil.isNetworkConnected(context)) {
            int nType = NetworkUtil.getNetworkType(context);

            if (nType == Constant.NET_TYPE_NONE.intValue()) {

                DispatcherContext.getInstance().setNetValid(false);
                return nextState;

            } else {
                // Types up to NET_TYPE_OTHER also need mobile data to be enabled. A type above it
                // that is not Wi-Fi reaches Load_Queue without changing the net-valid flag.
                if (nType <= Constant.NET_TYPE_OTHER.intValue()) {

                    if (!NetworkUtil.isDataState(context)) {
                        DispatcherContext.getInstance().setNetValid(false);
                        return nextState;

                    } else {
                        DispatcherContext.getInstance().setNetValid(true);
                    }

                } else if (nType == Constant.NET_TYPE_WIFI.intValue()) {

                    if (!DispatcherContext.getInstance().isValidConfig()) {
                        return Constant.Load_Config;
                    }

                    DispatcherContext.getInstance().setNetValid(true);

                }
                return Constant.Load_Queue;
            }

        } else {

            DispatcherContext.getInstance().setNetValid(false);
            return nextState;

        }

    }

}
