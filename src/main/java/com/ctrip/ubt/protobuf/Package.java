/*
 * Defines the outer batch message for the Square Wire protobuf runtime. A Package holds a repeated
 * list of SubPack entries. Each SubPack pairs one Common message with repeated lists of page
 * views, monitors, traces, metrics, actions and hybrid records. Either class can be built with its
 * public field constructor or with its nested Builder, whose build() goes through a private
 * constructor that calls the field constructor and then setBuilder. Fields are final, so to change
 * an instance you start a Builder from it, set fields and build again; equals and hashCode cover
 * every field, and hashCode caches its result in the inherited hashCode field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Package extends Message {
  private static final long serialVersionUID = 0L;
  /**
   * Empty default for part, the value a reader can use when the field is absent from an encoded
   * package.
   */
  public static final List<SubPack> DEFAULT_PART = Collections.emptyList();

  /**
   * Tag 1 is the protobuf field number written on the wire, so changing it makes previously
   * encoded packages decode differently.
   */
  @ProtoField(label = Message.Label.REPEATED, messageType = SubPack.class, tag = 1)
  public final List<SubPack> part;

  public Package(List<SubPack> part) {
    this.part = immutableCopyOf(part);
  }

  /**
   * Only build() reaches this constructor; it reuses the field constructor and then hands the
   * builder to the Wire base class through setBuilder.
   */
  private Package(Builder builder) {
    this(builder.part);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Package)) return false;
    // Uses the null-safe static equals helper of the Wire Message base, so two packages match when
    // their part lists are equal element by element.
    return equals(part, ((Package) other).part);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field holds 0 until it is computed, so 0 means nothing is cached yet.
    // A null part hashes as 1, the same value an empty list gives, so a package with no parts has
    // hash 1.
    int result = hashCode;
    return result != 0 ? result : (hashCode = part != null ? part.hashCode() : 1);
  }

  public static final class Builder extends Message.Builder<com.ctrip.ubt.protobuf.Package> {
    public List<SubPack> part;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing package, taking the list through copyOf; a null message
     * leaves part null.
     */
    public Builder(com.ctrip.ubt.protobuf.Package message) {
      super(message);
      if (message == null) return;
      this.part = copyOf(message.part);
    }

    /**
     * Wire's checkForNulls refuses a list that contains null elements before it is stored;
     * returning this allows chained calls.
     */
    public Builder part(List<SubPack> part) {
      this.part = checkForNulls(part);
      return this;
    }

    @Override
    public com.ctrip.ubt.protobuf.Package build() {
      return new com.ctrip.ubt.protobuf.Package(this);
    }
  }

  /**
   * 单个包
   */
  public static final class SubPack extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * Empty defaults for each repeated field of SubPack.
     */
    public static final List<PageView> DEFAULT_PV = Collections.emptyList();
    public static final List<Monitor> DEFAULT_MONITOR = Collections.emptyList();
    public static final List<UserTrace> DEFAULT_TRACE = Collections.emptyList();
    public static final List<UserMetric> DEFAULT_METRIC = Collections.emptyList();
    public static final List<UserAction> DEFAULT_ACTION = Collections.emptyList();
    public static final List<Hybrid> DEFAULT_HYBRID = Collections.emptyList();

    /**
     * Single nested message at tag 1, stored as given, unlike the lists.
     */
    @ProtoField(tag = 1)
    public final Common common;

    @ProtoField(label = Message.Label.REPEATED, messageType = PageView.class, tag = 2)
    public final List<PageView> pv;

    @ProtoField(label = Message.Label.REPEATED, messageType = Monitor.class, tag = 3)
    public final List<Monitor> monitor;

    @ProtoField(label = Message.Label.REPEATED, messageType = UserTrace.class, tag = 4)
    public final List<UserTrace> trace;

    @ProtoField(label = Message.Label.REPEATED, messageType = UserMetric.class, tag = 5)
    public final List<UserMetric> metric;

    @ProtoField(label = Message.Label.REPEATED, messageType = UserAction.class, tag = 6)
    public final List<UserAction> action;

    @ProtoField(label = Message.Label.REPEATED, messageType = Hybrid.class, tag = 7)
    public final List<Hybrid> hybrid;

    /**
     * Every list argument goes through immutableCopyOf, while common is kept by reference.
     */
    public SubPack(Common common, List<PageView> pv, List<Monitor> monitor, List<UserTrace> trace, List<UserMetric> metric, List<UserAction> action, List<Hybrid> hybrid) {
      this.common = common;
      this.pv = immutableCopyOf(pv);
      this.monitor = immutableCopyOf(monitor);
      this.trace = immutableCopyOf(trace);
      this.metric = immutableCopyOf(metric);
      this.action = immutableCopyOf(action);
      this.hybrid = immutableCopyOf(hybrid);
    }

    private SubPack(Builder builder) {
      this(builder.common, builder.pv, builder.monitor, builder.trace, builder.metric, builder.action, builder.hybrid);
      setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof SubPack)) return false;
      final SubPack o = (SubPack) other;
      // All seven fields must match, and the check stops at the first mismatch.
      return equals(common, o.common)
          && equals(pv, o.pv)
          && equals(monitor, o.monitor)
          && equals(trace, o.trace)
          && equals(metric, o.metric)
          && equals(action, o.action)
          && equals(hybrid, o.hybrid);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result != 0) return result;
      // Starts from the hash of common (0 when null), then folds in each list as result*37 + list
      // hash, using 1 for a null list. For example, with common null and all six lists empty (each
      // with hash 1), the steps give 1, 38, 1407, 52060, 1926221 and finally 71270178, which is
      // then cached.
      result = common != null ? common.hashCode() : 0;
      result = result * 37 + (pv != null ? pv.hashCode() : 1);
      result = result * 37 + (monitor != null ? monitor.hashCode() : 1);
      result = result * 37 + (trace != null ? trace.hashCode() : 1);
      result = result * 37 + (metric != null ? metric.hashCode() : 1);
      result = result * 37 + (action != null ? action.hashCode() : 1);
      result = result * 37 + (hybrid != null ? hybrid.hashCode() : 1);
      return hashCode = result;
    }

    public static final class Builder extends Message.Builder<SubPack> {
      public Common common;

      public List<PageView> pv;

      public List<Monitor> monitor;

      public List<UserTrace> trace;

      public List<UserMetric> metric;

      public List<UserAction> action;

      public List<Hybrid> hybrid;

      public Builder() {
      }

      /**
       * Takes common by reference and each list through copyOf; a null message leaves every field
       * null.
       */
      public Builder(SubPack message) {
        super(message);
        if (message == null) return;
        common = message.common;
        pv = copyOf(message.pv);
        monitor = copyOf(message.monitor);
        trace = copyOf(message.trace);
        metric = copyOf(message.metric);
        action = copyOf(message.action);
        hybrid = copyOf(message.hybrid);
      }

      public Builder common(Common common) {
        this.common = common;
        return this;
      }

      /**
       * Each list setter runs checkForNulls, so null elements are refused at the setter rather
       * than at build time; common has no such check.
       */
      public Builder pv(List<PageView> pv) {
        this.pv = checkForNulls(pv);
        return this;
      }

      public Builder monitor(List<Monitor> monitor) {
        this.monitor = checkForNulls(monitor);
        return this;
      }

      public Builder trace(List<UserTrace> trace) {
        this.trace = checkForNulls(trace);
        return this;
      }

      public Builder metric(List<UserMetric> metric) {
        this.metric = checkForNulls(metric);
        return this;
      }

      public Builder action(List<UserAction> action) {
        this.action = checkForNulls(action);
        return this;
      }

      public Builder hybrid(List<Hybrid> hybrid) {
        this.hybrid = checkForNulls(hybrid);
        return this;
      }

      @Override
      public SubPack build() {
        return new SubPack(this);
      }
    }
  }
}
