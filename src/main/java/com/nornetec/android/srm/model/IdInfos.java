/*
 * Parcelable bundle of an integer action type and a list of IdInfoItem entries.
 */
package com.nornetec.android.srm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IdInfos implements Parcelable {
    public int actionType;
    public List<IdInfoItem> idInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.actionType);
        // writeList stores each element through Parcel's generic value writer, so each IdInfoItem
        // is written as a Parcelable along with its class name.
        dest.writeList(this.idInfo);
    }

    public IdInfos() {
    }

    public IdInfos(Parcel in) {
        this.actionType = in.readInt();
        // readArrayList needs IdInfoItem's class loader to find its CREATOR; it returns a raw
        // ArrayList, and a list written as null reads back as null.
        this.idInfo = in.readArrayList(IdInfoItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<IdInfos> CREATOR = new Parcelable.Creator<IdInfos>() {
        @Override
        public IdInfos createFromParcel(Parcel source) {
            return new IdInfos(source);
        }

        @Override
        public IdInfos[] newArray(int size) {
            return new IdInfos[size];
        }
    };
}
