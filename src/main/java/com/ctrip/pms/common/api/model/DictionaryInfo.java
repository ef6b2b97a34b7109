/*
 * Serializable key/value dictionary entry with a comment and active status, reused for payment
 * methods, guarantee types and order tags.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class DictionaryInfo implements Serializable {
    private static final long serialVersionUID = -3559407487794433705L;
    public String Key;
    public String Value;
    public String Comment;
    public String ActiveStatus;
}
