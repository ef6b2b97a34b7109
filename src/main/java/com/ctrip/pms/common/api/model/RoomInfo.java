/*
 * Holds basic room identity plus lock state, and hasLock reports a lock only when the app-wide
 * lock feature flag is on.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.preference.PmsBaseInfo;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    /**
     * Fixed serial ID; changing it makes RoomInfo objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 997154433929330024L;
    public String RoomId;

    public String RoomTypeId;

    public String Name;

    public String RoomTypeName; //code=RoomType

    public int LockStatus;

    public String LockStatusMsg;


    public boolean hasLock() {
        return PmsBaseInfo.isOpenLockFn && this.LockStatus > 0;
    }

}
