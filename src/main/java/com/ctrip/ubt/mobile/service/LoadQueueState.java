/*
 * Loads messages for sending as one step of a state sequence: it waits one dispatch period, then
 * fills or tops up the dispatcher's message list and names the send step as next. If the list is
 * empty and loading fails, it names itself as next instead.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.Builder;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;

public class LoadQueueState implements IState{
    private static final String LOG_TAG = "UBTMobileAgent-LoadQueueState";

    public LoadQueueState(){
        super();
    }

    @Override
    public int process(){
        LogCatUtil.d(LOG_TAG,"start load data");

        int dispatchPeriod = DispatcherContext.getInstance().getDispathPeriod();
        // Each pass through this step blocks for the dispatch period before touching the message
        // list.
        TimeUtil.safeSleep(dispatchPeriod);

        if (DispatcherContext.getInstance().hasNoData()) {
            if (!DispatcherContext.getInstance().loadMessageList()) {
                return Constant.Load_Queue;
            }
        }else{
            // 不到protobuf最大包大小5%,加载
            Builder builder = new Builder();
            builder.part(convertMessageToSubPackList(DispatcherContext.getInstance().getMessageList()));
            Package pack = builder.build();
            byte[] packByte = pack.toByteArray();
            int packLen = packByte.length;
            // Loads more only while the serialized package is under one twentieth of
            // PROTOBUF_PACK_MAX_SIZE. With a 1000-byte limit, topping up happens only below 50
            // bytes. The load result is ignored here because data already exists to send.
            if(packLen < (Constant.PROTOBUF_PACK_MAX_SIZE / 20)){
                DispatcherContext.getInstance().loadMessageList();
            }
        }

        return Constant.Send_Data;
    }

    public List<SubPack> convertMessageToSubPackList(List<Message> msgs){
        // A null or empty input gives null, not an empty list, and that null is what reaches
        // builder.part.
        if(msgs == null || msgs.isEmpty()){
            return null;
        }
        List<SubPack> subPackList = new ArrayList<>();
        for(Message msg : msgs){
            subPackList.add(msg.getSubPack());
        }
        return subPackList;
    }
}
