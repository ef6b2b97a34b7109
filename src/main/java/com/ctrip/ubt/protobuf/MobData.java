/*
 * Wire protobuf envelope pairing a nested Header message with an opaque byte payload. Header is
 * itself a full message with its own builder, so a caller builds a Header first and passes it to
 * MobData.Builder.header before build. MobData's equals and hashCode delegate to Header's own for
 * the first field and to ByteString's content-based ones for the payload, each level keeping its
 * hash separately.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class MobData extends Message {

    /**
     * ByteString.EMPTY is the proto default for bytes; the constructor does not fall back to it,
     * so unset data stays null.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
    private static final long serialVersionUID = 0L;
    /**
     * Unlike the scalar fields, no datatype is given here; the field is the nested Header message.
     */
    @ProtoField(tag = 1)
    public final Header header;
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString data;

    /**
     * Header and ByteString are both stored by reference; both hold only final, immutable values,
     * so sharing them between messages is harmless.
     */
    public MobData(Header header, ByteString data) {
        this.header = header;
        this.data = data;
    }

    private MobData(Builder builder) {
        this(builder.header, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MobData)) return false;
        MobData o = (MobData) other;
        return equals(header, o.header)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        // Header contributes its own hash; the payload hash depends on byte content, so two
        // MobData with equal bytes in different ByteString objects hash alike.
        int result = hashCode;
        if (result == 0) {
            result = header != null ? header.hashCode() : 0;
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Nested message with two UINT32 fields in Integer, two UINT64 fields in Long and one string,
     * so values at or above 2^31 or 2^63 respectively read back negative in Java.
     */
    public static final class Header extends Message {

        /**
         * Declared but not applied; an unset Header field is null after build.
         */
        public static final Integer DEFAULT_TYPE = 0;
        public static final Long DEFAULT_SERIALNO = 0L;
        public static final Integer DEFAULT_CODE = 0;
        public static final String DEFAULT_VID = "";
        public static final Long DEFAULT_SENDTS = 0L;
        private static final long serialVersionUID = 0L;
        @ProtoField(tag = 1, type = Message.Datatype.UINT32)
        public final Integer type;
        @ProtoField(tag = 2, type = Message.Datatype.UINT64)
        public final Long serialno;
        @ProtoField(tag = 3, type = Message.Datatype.UINT32)
        public final Integer code;
        @ProtoField(tag = 4, type = Message.Datatype.STRING)
        public final String vid;
        @ProtoField(tag = 5, type = Message.Datatype.UINT64)
        public final Long sendts;

        public Header(Integer type, Long serialno, Integer code, String vid, Long sendts) {
            this.type = type;
            this.serialno = serialno;
            this.code = code;
            this.vid = vid;
            this.sendts = sendts;
        }

        private Header(Builder builder) {
            this(builder.type, builder.serialno, builder.code, builder.vid, builder.sendts);
            setBuilder(builder);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Header)) return false;
            Header o = (Header) other;
            return equals(type, o.type)
                    && equals(serialno, o.serialno)
                    && equals(code, o.code)
                    && equals(vid, o.vid)
                    && equals(sendts, o.sendts);
        }

        @Override
        public int hashCode() {
            // Folds the five fields in tag order with multiplier 37; with only type=1 set the four
            // nulls each add 0, giving 1*37^4 = 1874161.
            int result = hashCode;
            if (result == 0) {
                result = type != null ? type.hashCode() : 0;
                result = result * 37 + (serialno != null ? serialno.hashCode() : 0);
                result = result * 37 + (code != null ? code.hashCode() : 0);
                result = result * 37 + (vid != null ? vid.hashCode() : 0);
                result = result * 37 + (sendts != null ? sendts.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        public static final class Builder extends Message.Builder<Header> {

            public Integer type;
            public Long serialno;
            public Integer code;
            public String vid;
            public Long sendts;

            public Builder() {
            }

            /**
             * super(message) runs first; a null message leaves all five fields null.
             */
            public Builder(Header message) {
                super(message);
                if (message == null) return;
                this.type = message.type;
                this.serialno = message.serialno;
                this.code = message.code;
                this.vid = message.vid;
                this.sendts = message.sendts;
            }

            public Builder type(Integer type) {
                this.type = type;
                return this;
            }

            public Builder serialno(Long serialno) {
                this.serialno = serialno;
                return this;
            }

            public Builder code(Integer code) {
                this.code = code;
                return this;
            }

            public Builder vid(String vid) {
                this.vid = vid;
                return this;
            }

            public Builder sendts(Long sendts) {
                this.sendts = sendts;
                return this;
            }

            @Override
            public Header build() {
                return new Header(this);
            }
        }
    }

    public static final class Builder extends Message.Builder<MobData> {

        public Header header;
        public ByteString data;

        public Builder() {
        }

        /**
         * Both references are copied directly, and no deeper copy is needed since Header and
         * ByteString are immutable.
         */
        public Builder(MobData message) {
            super(message);
            if (message == null) return;
            this.header = message.header;
            this.data = message.data;
        }

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public MobData build() {
            return new MobData(this);
        }
    }

}
