/*
 * Base for order actions. Each subclass fixes id, name, priority and value through the
 * constructor, and equality is decided by id alone.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

import java.io.Serializable;

public abstract class AbsOrderAction implements Serializable {
    public String id, name, value;
    public int priority;
    public int mMode;

    public AbsOrderAction(String id, String name, int priority, String value) {
        this.id = id;
        this.name = name;
        this.priority = priority;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        AbsOrderAction other = (AbsOrderAction) o;
        // Close room and confirm room allotment both use id "4", so those two actions count as
        // equal.
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return (this.id + this.name).hashCode();
    }
}
