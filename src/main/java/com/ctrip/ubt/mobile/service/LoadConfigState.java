/*
 * State step that does no work and always names the load-queue step as the next state.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.IState;

@Deprecated
public class LoadConfigState implements IState{

    public LoadConfigState() {
        super();
    }

    @Override
    public int process() {
        return Constant.Load_Queue;
    }
}
