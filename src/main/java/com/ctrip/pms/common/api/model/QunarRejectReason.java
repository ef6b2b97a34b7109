/*
 * Reject reason for a Qunar order: code, text, a self-reject flag and related dictionary entries.
 */
package com.ctrip.pms.common.api.model;

import java.util.List;

public class QunarRejectReason {

    public String Code;
    public String Value;
    public boolean CanSelfReject;
    public List<DictionaryInfo> ProductDict;
}
