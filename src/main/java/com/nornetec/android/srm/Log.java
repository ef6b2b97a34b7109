/*
 * Parcelable holder for a log message and its time text, so the pair can travel in a Bundle or
 * Intent.
 */
package com.nornetec.android.srm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发给KZT调试工具的日志
 */
public class Log implements Parcelable {

    public String msg;
    public String time;

    public Log(String msg, String time) {
        this.msg = msg;
        this.time = time;
    }

    /**
     * Reads in the same order that writeToParcel writes, msg then time; changing one order without
     * the other breaks unparceling.
     */
    protected Log(Parcel in) {
        this.msg = in.readString();
        this.time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeString(this.time);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<Log> CREATOR = new Parcelable.Creator<Log>() {
        @Override
        public Log createFromParcel(Parcel source) {
            return new Log(source);
        }

        @Override
        public Log[] newArray(int size) {
            return new Log[size];
        }
    };
}
