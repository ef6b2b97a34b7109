/*
 * Immutable protobuf message for one user trace record, mapped to the wire format by Wire through
 * the ProtoField tags. Instances come from the public constructor or from Builder.build, which
 * passes the builder's fields through the private constructor. equals and hashCode cover all eight
 * fields, and the hash is cached after the first computation.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class UserTrace extends Message {

  /**
   * Default values for the fields when they are left null: 0 for numbers, empty for the strings
   * and the list.
   */
  public static final String DEFAULT_TRACE_CODE = "";
  public static final String DEFAULT_PAGE = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_SEQUENCE = 0L;
  public static final Long DEFAULT_TS = 0L;
  public static final Long DEFAULT_SID = 0L;
  public static final Long DEFAULT_PVID = 0L;
  public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
  public static final Integer DEFAULT_REALTIME = 0;
  /**
   * 数据发送序列
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT64)
  public final Long sequence;

  /**
   * 时间戳
   */
  @ProtoField(tag = 2, type = Message.Datatype.UINT64)
  public final Long ts;

  /**
   * 会话ID
   */
  @ProtoField(tag = 3, type = Message.Datatype.UINT64)
  public final Long sid;

  /**
   * 单次页面访问ID
   */
  @ProtoField(tag = 4, type = Message.Datatype.UINT64)
  public final Long pvid;

  /**
   * 页面
   */
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String page;

  /**
   * 跟踪代码
   */
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String trace_code;

  /**
   * 附加数据
   */
  @ProtoField(label = Message.Label.REPEATED, messageType = MapFieldEntry.class, tag = 7)
  public final List<MapFieldEntry> extra_data;

  /**
   * 是否实时
   */
  @ProtoField(tag = 8, type = Message.Datatype.UINT32)
  public final Integer realtime;

  /**
   * The tag on each field, not this argument order, decides the serialized layout.
   */
  public UserTrace(Long sequence, Long ts, Long sid, Long pvid, String page, String trace_code, List<MapFieldEntry> extra_data, Integer realtime) {
    this.sequence = sequence;
    this.ts = ts;
    this.sid = sid;
    this.pvid = pvid;
    this.page = page;
    this.trace_code = trace_code;
    this.extra_data = immutableCopyOf(extra_data);
    this.realtime = realtime;
  }

  private UserTrace(Builder builder) {
    // Arguments follow the public constructor's order, so a new field must be added here, in
    // Builder, in equals and in hashCode alike.
    this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.trace_code, builder.extra_data, builder.realtime);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserTrace)) return false;
    final UserTrace o = (UserTrace) other;
    // Compares all eight fields through the base class's two-argument equals.
    return equals(sequence, o.sequence)
        && equals(ts, o.ts)
        && equals(sid, o.sid)
        && equals(pvid, o.pvid)
        && equals(page, o.page)
        && equals(trace_code, o.trace_code)
        && equals(extra_data, o.extra_data)
        && equals(realtime, o.realtime);
  }

  @Override
  public int hashCode() {
    // hashCode is a cached field on the base class, and 0 means not yet computed, so a message
    // whose hash really is 0 is recomputed on every call.
    int result = hashCode;
    if (result != 0) return result;
    result = sequence != null ? sequence.hashCode() : 0;
    result = result * 37 + (ts != null ? ts.hashCode() : 0);
    result = result * 37 + (sid != null ? sid.hashCode() : 0);
    result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
    result = result * 37 + (page != null ? page.hashCode() : 0);
    result = result * 37 + (trace_code != null ? trace_code.hashCode() : 0);
    // A null list contributes 1, the same as an empty list's hashCode, so both hash alike.
    result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
    result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
    return hashCode = result;
  }

  /**
   * Mutable counterpart used to assemble a UserTrace; each setter returns the builder for
   * chaining, and the public fields can also be set directly.
   */
  public static final class Builder extends Message.Builder<UserTrace> {
    public Long sequence;

    public Long ts;

    public Long sid;

    public Long pvid;

    public String page;

    public String trace_code;

    public List<MapFieldEntry> extra_data;

    public Integer realtime;

    public Builder() {
    }

    public Builder(UserTrace message) {
      super(message);
      // A null message leaves all fields null.
      if (message == null) return;
      sequence = message.sequence;
      ts = message.ts;
      sid = message.sid;
      pvid = message.pvid;
      page = message.page;
      trace_code = message.trace_code;
      extra_data = copyOf(message.extra_data);
      realtime = message.realtime;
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

    public Builder trace_code(String trace_code) {
      this.trace_code = trace_code;
      return this;
    }

    public Builder extra_data(List<MapFieldEntry> extra_data) {
      this.extra_data = checkForNulls(extra_data);
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    @Override
    public UserTrace build() {
      // Each call makes a new message from the current field values, so the builder can be changed
      // and built again.
      return new UserTrace(this);
    }
  }
}
