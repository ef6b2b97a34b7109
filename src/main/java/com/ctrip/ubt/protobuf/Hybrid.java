/*
 * Wire protobuf message of nine scalar fields: four unsigned 64-bit numbers, four strings and one
 * unsigned 32-bit number. It has no nested messages or lists, so the public constructor, the
 * builder path and Builder's copy constructor all assign fields directly. Equality compares all
 * nine fields in tag order, and hashCode folds them with multiplier 37, keeping the result in
 * Message's hashCode field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Hybrid extends Message {

    /**
     * Proto defaults; nothing here applies them, so a field the builder never set is null in the
     * built message, not 0 or "".
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_COMMON = "";
    public static final String DEFAULT_DATA = "";
    public static final Integer DEFAULT_REALTIME = 0;
    private static final long serialVersionUID = 0L;
    /**
     * UINT64 values are held in a signed Long, so a wire value above Long.MAX_VALUE reads back
     * negative. Tag numbers are the protobuf field numbers and must stay fixed for data already
     * encoded.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT64)
    public final Long sequence;
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long ts;
    @ProtoField(tag = 3, type = Message.Datatype.UINT64)
    public final Long sid;
    @ProtoField(tag = 4, type = Message.Datatype.UINT64)
    public final Long pvid;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String page;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String type;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String common;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String data;
    /**
     * UINT32 is held in a signed Integer, so values from 2^31 upward appear negative in Java.
     */
    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer realtime;

    public Hybrid(Long sequence, Long ts, Long sid, Long pvid, String page, String type, String common, String data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.type = type;
        this.common = common;
        this.data = data;
        this.realtime = realtime;
    }

    /**
     * Fields are assigned by this(...) first, as Java requires, and only then is the builder
     * handed to setBuilder.
     */
    private Hybrid(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.type,
                builder.common, builder.data, builder.realtime);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Hybrid)) return false;
        Hybrid o = (Hybrid) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(type, o.type)
                && equals(common, o.common)
                && equals(data, o.data)
                && equals(realtime, o.realtime);
    }

    @Override
    public int hashCode() {
        // Zero doubles as "not yet computed", so a message whose fields hash to exactly zero, such
        // as one with all nine fields null, recomputes on every call. Each step is result*37 plus
        // the field hash, and int overflow simply wraps.
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (common != null ? common.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Hybrid> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String type;
        public String common;
        public String data;
        public Integer realtime;

        public Builder() {
        }

        /**
         * super(message) must run first; with a null message the builder stays empty. Every field
         * is copied by reference, which is harmless since Long, Integer and String are immutable.
         */
        public Builder(Hybrid message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.type = message.type;
            this.common = message.common;
            this.data = message.data;
            this.realtime = message.realtime;
        }

        /**
         * Setters return this so calls chain, as in new Builder().sequence(1L).page(p).build();
         * each one overwrites the prior value, null included.
         */
        public Builder sequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder pvid(Long pvid) {
            this.pvid = pvid;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder common(String common) {
            this.common = common;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public Hybrid build() {
            return new Hybrid(this);
        }
    }

}
