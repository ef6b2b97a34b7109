/*
 * A name and ID number pair, made Parcelable so it can be written to an Android Parcel and rebuilt
 * from one, including as an element of an IdInfos list.
 */
package com.nornetec.android.srm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IdInfoItem implements Parcelable {

    public String name;
    public String idNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.idNumber);
    }

    public IdInfoItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; swapping the order on either
     * side would put the name into idNumber.
     */
    public IdInfoItem(Parcel in) {
        this.name = in.readString();
        this.idNumber = in.readString();
    }

    public static final Parcelable.Creator<IdInfoItem> CREATOR = new Parcelable.Creator<IdInfoItem>() {
        @Override
        public IdInfoItem createFromParcel(Parcel source) {
            return new IdInfoItem(source);
        }

        @Override
        public IdInfoItem[] newArray(int size) {
            return new IdInfoItem[size];
        }
    };
}
