/*
 * Serializable rate plan naming its id, display name and the room type it prices.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class RatePlanInfo implements Serializable {
    private static final long serialVersionUID = 9223184597132034L;

    public String RatePlanID;
    public String Name;
    public RoomTypeInfo RoomType;
}
