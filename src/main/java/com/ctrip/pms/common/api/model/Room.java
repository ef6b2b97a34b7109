/*
 * Bundles a room's info, status, type and order with a flag that marks placeholder rooms.
 */
package com.ctrip.pms.common.api.model;

public class Room {

    public RoomInfo roomInfo;
    public RoomStatus roomStatus;
    public RoomTypeInfo roomTypeInfo;
    public OrderInfo orderInfo;

    /**
     * Defaults to false and becomes true only when set explicitly.
     */
    public boolean isPlaceholder;//是不是占位的假房间

    // 有时候返回的数据，可能没有种种信息，故而给个默认值。为后续使用成员变量，而不会出现null错误
    public Room() {
        roomInfo = new RoomInfo();
        roomStatus = new RoomStatus();
        roomTypeInfo = new RoomTypeInfo();
        orderInfo = new OrderInfo();
    }
}
