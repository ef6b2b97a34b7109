/*
 * Names the environments the UBT agent can be pointed at.
 */
package com.ctrip.ubt.mobile;

/**
 * UBT运行环境
 */
public enum Environment {
    PRD, FAT, FWS, UAT, TEST
}
