/*
 * Carries one UBT queue entry: routing metadata plus the protobuf SubPack payload.
 * QueueStorageService stores each field except the id as a table column, with the SubPack
 * serialized to bytes, and sets the id from the row when it reads the entry back.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package.SubPack;

/**
 * UBT队列中的一条消息
 */
public class Message {
    /**
     * Row id from the SQLite queue; it stays 0 until the message comes back from a query.
     */
    private int id;
    private String type;
    private String version;
    /**
     * Higher values are fetched first, and the lowest are deleted first when space runs short.
     */
    private short priority;
    /**
     * Epoch milliseconds; once this is below the current time, query no longer returns the row and
     * removeIfTimeout deletes it.
     */
    private long expireTime;
    private long offerTime;
    private SubPack subPack;
    private UBTData ubtData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getOfferTime() {
        return offerTime;
    }

    public void setOfferTime(long offerTime) {
        this.offerTime = offerTime;
    }

    public SubPack getSubPack() {
        return subPack;
    }

    public void setSubPack(SubPack subPack) {
        this.subPack = subPack;
    }

    public UBTData getUbtData() {
        return ubtData;
    }
}
