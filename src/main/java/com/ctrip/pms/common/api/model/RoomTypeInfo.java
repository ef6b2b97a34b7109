/*
 * Identifies a room type by id and display name.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class RoomTypeInfo implements Serializable {

    private static final long serialVersionUID = -5948487862033493362L;
    public String RoomTypeId; // Code=RoomType

    public String RoomTypeName; // Code=RoomType

    /**
     * Sets both fields as given, nulls included.
     */
    public RoomTypeInfo(String roomTypeId, String roomTypeName) {
        this.RoomTypeId = roomTypeId;
        this.RoomTypeName = roomTypeName;
    }

    /**
     * Leaves both fields null; Room's constructor builds its default room type this way.
     */
    public RoomTypeInfo() {

    }
}
