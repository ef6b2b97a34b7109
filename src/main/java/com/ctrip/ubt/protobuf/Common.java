/*
 * Wire protobuf message carrying three string fields and two repeated lists of MapFieldEntry
 * key/value pairs, made either through the public constructor or through the nested Builder. The
 * private constructor sends builder state through the public one, so both paths store the lists
 * via immutableCopyOf. Equality and hashing walk all five fields in tag order, and the hash is
 * kept in Message's hashCode field once computed.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Common extends Message {

    /**
     * Proto defaults for each field; the constructor never substitutes them, so a field left unset
     * stays null.
     */
    public static final String DEFAULT_APPID = "";
    public static final String DEFAULT_VID = "";
    public static final String DEFAULT_CID = "";
    public static final List<MapFieldEntry> DEFAULT_AGENT = Collections.emptyList();
    public static final List<MapFieldEntry> DEFAULT_CUSTVARS = Collections.emptyList();
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String appid;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String vid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String cid;
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> agent;
    @ProtoField(tag = 5, label = Message.Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> custvars;

    public Common(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars) {
        this.appid = appid;
        this.vid = vid;
        this.cid = cid;
        this.agent = immutableCopyOf(agent);
        this.custvars = immutableCopyOf(custvars);
    }

    /**
     * Java requires the this(...) call first, so every field is assigned before setBuilder
     * receives the builder.
     */
    private Common(Builder builder) {
        this(builder.appid, builder.vid, builder.cid, builder.agent, builder.custvars);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Common)) return false;
        Common o = (Common) other;
        return equals(appid, o.appid)
                && equals(vid, o.vid)
                && equals(cid, o.cid)
                && equals(agent, o.agent)
                && equals(custvars, o.custvars);
    }

    @Override
    public int hashCode() {
        // A stored zero means not yet computed, so a message whose fields hash to zero is
        // recomputed on each call. Null strings add 0 but null lists add 1: with every field null
        // the result is ((0*37+1)*37+1) = 38.
        int result = hashCode;
        if (result == 0) {
            result = appid != null ? appid.hashCode() : 0;
            result = result * 37 + (vid != null ? vid.hashCode() : 0);
            result = result * 37 + (cid != null ? cid.hashCode() : 0);
            result = result * 37 + (agent != null ? agent.hashCode() : 1);
            result = result * 37 + (custvars != null ? custvars.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Common> {

        public String appid;

        public String vid;

        public String cid;

        public List<MapFieldEntry> agent;

        public List<MapFieldEntry> custvars;

        public Builder() {
        }

        /**
         * super(message) must come first; a null message then leaves every field null. Lists go
         * through copyOf while strings are shared, which is harmless since strings are immutable.
         */
        public Builder(Common message) {
            super(message);
            if (message == null) return;
            this.appid = message.appid;
            this.vid = message.vid;
            this.cid = message.cid;
            this.agent = copyOf(message.agent);
            this.custvars = copyOf(message.custvars);
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        /**
         * Unlike the string setters, the list setters run checkForNulls on the list and store its
         * result.
         */
        public Builder agent(List<MapFieldEntry> agent) {
            this.agent = checkForNulls(agent);
            return this;
        }

        public Builder custvars(List<MapFieldEntry> custvars) {
            this.custvars = checkForNulls(custvars);
            return this;
        }

        @Override
        public Common build() {
            return new Common(this);
        }
    }

}
