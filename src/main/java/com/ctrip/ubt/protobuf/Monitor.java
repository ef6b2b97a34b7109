/*
 * Wire protobuf message holding four unsigned 64-bit numbers, a page string, a metric_name with
 * its Double metric_value, repeated MapFieldEntry tags and an unsigned 32-bit number; the first
 * five fields and tag 9 match Hybrid's. The tags list is the only non-scalar field: it goes
 * through immutableCopyOf in the constructor, checkForNulls in the setter and copyOf in the copy
 * constructor, while all other fields are assigned directly. Equality and hashing walk all nine
 * fields in tag order, with the hash kept in Message's hashCode field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Monitor extends Message {

    /**
     * Defaults are declared, but the constructor assigns its arguments as given, so an unset
     * scalar field is null after build.
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final String DEFAULT_METRIC_NAME = "";
    public static final Double DEFAULT_METRIC_VALUE = 0.0;
    public static final List<MapFieldEntry> DEFAULT_TAGS = Collections.emptyList();
    public static final Integer DEFAULT_REALTIME = 0;
    private static final long serialVersionUID = 0L;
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
    public final String metric_name;
    /**
     * DOUBLE is a 64-bit IEEE value on the wire, matching Java's Double exactly, unlike the
     * unsigned fields held in signed Long and Integer.
     */
    @ProtoField(tag = 7, type = Message.Datatype.DOUBLE)
    public final Double metric_value;
    @ProtoField(tag = 8, label = Message.Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> tags;
    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer realtime;

    /**
     * Only tags is transformed; the scalars are immutable boxed values and strings, stored as
     * passed.
     */
    public Monitor(Long sequence, Long ts, Long sid, Long pvid, String page, String metric_name,
                   Double metric_value, List<MapFieldEntry> tags, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.metric_name = metric_name;
        this.metric_value = metric_value;
        this.tags = immutableCopyOf(tags);
        this.realtime = realtime;
    }

    private Monitor(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.metric_name,
                builder.metric_value, builder.tags, builder.realtime);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Monitor)) return false;
        Monitor o = (Monitor) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(metric_name, o.metric_name)
                && equals(metric_value, o.metric_value)
                && equals(tags, o.tags)
                && equals(realtime, o.realtime);
    }

    @Override
    public int hashCode() {
        // metric_value adds Double.hashCode, so 0.0 adds 0 while -0.0 adds -2147483648, and the
        // two hash apart. A null tags list adds 1 rather than 0, as in Common. Zero means
        // uncomputed, so a zero result is redone on each call.
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
            result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
            result = result * 37 + (tags != null ? tags.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Monitor> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String metric_name;
        public Double metric_value;
        public List<MapFieldEntry> tags;
        public Integer realtime;

        public Builder() {
        }

        /**
         * super(message) first; a null message leaves the builder empty. Only tags goes through
         * copyOf, while the other fields are immutable and shared.
         */
        public Builder(Monitor message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.metric_name = message.metric_name;
            this.metric_value = message.metric_value;
            this.tags = copyOf(message.tags);
            this.realtime = message.realtime;
        }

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

        public Builder metric_name(String metric_name) {
            this.metric_name = metric_name;
            return this;
        }

        /**
         * Stores the boxed value as is; NaN and infinities are not rejected.
         */
        public Builder metric_value(Double metric_value) {
            this.metric_value = metric_value;
            return this;
        }

        /**
         * Runs checkForNulls on the list before storing it, unlike the scalar setters, which store
         * any value including null.
         */
        public Builder tags(List<MapFieldEntry> tags) {
            this.tags = checkForNulls(tags);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public Monitor build() {
            return new Monitor(this);
        }
    }

}
