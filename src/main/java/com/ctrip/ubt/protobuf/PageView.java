/*
 * Describes one page-view record for the Wire protobuf runtime. It holds a send sequence, a
 * timestamp, session and view ids, the current page, the previous page and that view's id, the
 * dwell time, repeated key-value extras and a realtime flag. Instances come from the ten-argument
 * constructor or from Builder, whose build() goes through a private constructor into that same
 * constructor. To change a record, create new Builder(existing), set the fields and call build();
 * equals compares all ten fields and hashCode caches its combined result.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class PageView extends Message {

  /**
   * Defaults for absent fields: empty strings for the two page names, zero for the numeric fields
   * and an empty extras list.
   */
  public static final String DEFAULT_PAGE = "";
  public static final String DEFAULT_PREVPAGE = "";
  private static final long serialVersionUID = 0L;
  /**
   * The Long fields are declared UINT64 and realtime is UINT32, but Java holds them in signed Long
   * and Integer, so a uint64 value above Long.MAX_VALUE reads back as negative.
   */
  public static final Long DEFAULT_SEQUENCE = 0L;
  public static final Long DEFAULT_TS = 0L;
  public static final Long DEFAULT_SID = 0L;
  public static final Long DEFAULT_PVID = 0L;
  public static final Long DEFAULT_PREVPVID = 0L;
  public static final Long DEFAULT_DURATION = 0L;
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
   * 上一页的单次页面访问ID
   */
  @ProtoField(tag = 6, type = Message.Datatype.UINT64)
  public final Long prevpvid;

  /**
   * 上页面
   */
  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String prevpage;

  /**
   * 停留时间
   */
  @ProtoField(tag = 8, type = Message.Datatype.UINT64)
  public final Long duration;

  /**
   * 附加数据
   */
  @ProtoField(label = Message.Label.REPEATED, messageType = MapFieldEntry.class, tag = 9)
  public final List<MapFieldEntry> extra_data;

  /**
   * 是否实时
   */
  @ProtoField(tag = 10, type = Message.Datatype.UINT32)
  public final Integer realtime;

  /**
   * Only extra_data goes through immutableCopyOf; strings and boxed numbers are immutable and kept
   * as given, and any of them may be null.
   */
  public PageView(Long sequence, Long ts, Long sid, Long pvid, String page, Long prevpvid, String prevpage, Long duration, List<MapFieldEntry> extra_data, Integer realtime) {
    this.sequence = sequence;
    this.ts = ts;
    this.sid = sid;
    this.pvid = pvid;
    this.page = page;
    this.prevpvid = prevpvid;
    this.prevpage = prevpage;
    this.duration = duration;
    this.extra_data = immutableCopyOf(extra_data);
    this.realtime = realtime;
  }

  /**
   * Entry point for build(); it delegates to the field constructor and then passes the builder to
   * setBuilder.
   */
  private PageView(Builder builder) {
    this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.prevpvid, builder.prevpage, builder.duration, builder.extra_data, builder.realtime);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PageView)) return false;
    final PageView o = (PageView) other;
    // Every field is compared with the null-safe Message.equals helper, so a null field equals
    // only another null field; a null page does not equal an empty page.
    return equals(sequence, o.sequence)
        && equals(ts, o.ts)
        && equals(sid, o.sid)
        && equals(pvid, o.pvid)
        && equals(page, o.page)
        && equals(prevpvid, o.prevpvid)
        && equals(prevpage, o.prevpage)
        && equals(duration, o.duration)
        && equals(extra_data, o.extra_data)
        && equals(realtime, o.realtime);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result != 0) return result;
    // Null scalars add 0 and a null extra_data adds 1, and each step computes result*37 + field
    // hash. For example, sequence 1 and ts 2 give 1*37+2 = 39 before sid is folded in. A combined
    // hash of exactly 0 is stored as 0, which marks an empty cache, so it is recomputed on every
    // call.
    result = sequence != null ? sequence.hashCode() : 0;
    result = result * 37 + (ts != null ? ts.hashCode() : 0);
    result = result * 37 + (sid != null ? sid.hashCode() : 0);
    result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
    result = result * 37 + (page != null ? page.hashCode() : 0);
    result = result * 37 + (prevpvid != null ? prevpvid.hashCode() : 0);
    result = result * 37 + (prevpage != null ? prevpage.hashCode() : 0);
    result = result * 37 + (duration != null ? duration.hashCode() : 0);
    result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
    result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
    return hashCode = result;
  }

  public static final class Builder extends Message.Builder<PageView> {
    public Long sequence;

    public Long ts;

    public Long sid;

    public Long pvid;

    public String page;

    public Long prevpvid;

    public String prevpage;

    public Long duration;

    public List<MapFieldEntry> extra_data;

    public Integer realtime;

    public Builder() {
    }

    /**
     * Copies each scalar directly and extra_data through copyOf; a null message leaves the builder
     * empty.
     */
    public Builder(PageView message) {
      super(message);
      if (message == null) return;
      sequence = message.sequence;
      ts = message.ts;
      sid = message.sid;
      pvid = message.pvid;
      page = message.page;
      prevpvid = message.prevpvid;
      prevpage = message.prevpage;
      duration = message.duration;
      extra_data = copyOf(message.extra_data);
      realtime = message.realtime;
    }

    /**
     * Scalar setters store the value without checks, null included, and return this for chaining.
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

    public Builder prevpvid(Long prevpvid) {
      this.prevpvid = prevpvid;
      return this;
    }

    public Builder prevpage(String prevpage) {
      this.prevpage = prevpage;
      return this;
    }

    public Builder duration(Long duration) {
      this.duration = duration;
      return this;
    }

    /**
     * This is the only setter that validates: checkForNulls refuses a list that holds null
     * entries.
     */
    public Builder extra_data(List<MapFieldEntry> extra_data) {
      this.extra_data = checkForNulls(extra_data);
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    @Override
    public PageView build() {
      return new PageView(this);
    }
  }
}
