/*
 * Holds a single notification setting string under a responseData field.
 */
package com.nornetec.android.srm.model;

public class NotificationSettingResult {
    public static class NotificationSetting{
        public String setting;
    }
    public NotificationSetting responseData;

}
