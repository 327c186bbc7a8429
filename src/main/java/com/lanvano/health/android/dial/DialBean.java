/*
 * Holds one dial as returned by the server, along with state, isCur and isShop, which the activity
 * fills in and the adapter reads. Parcelable is written out by hand. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and the two booleans travel as single
 * bytes, so a new field must be added at the same position in both.
 */
package com.lanvano.health.android.dial;

import android.os.Parcel;
import android.os.Parcelable;

public class DialBean implements Parcelable {
    public int id  ;
    public String dialplateid  ;
    public String name  ;
    public String fileurl  ;
    public int filesize  ;
    public String imageurl  ;
    public String price  ;
    public int amount  ;

    public String description  ;
    public String updatetime  ;
    /**
     * Holds one of the DEFAULT, INSTALLED or UPGRADE constants below.
     */
    public int state ;  //0:default 1:installed 2:upgrade
    public int version ;
    public boolean isCur ;
    /**
     * Defaults to true, so a dial parsed without this flag still shows its state label.
     */
    public boolean isShop = true;
    public static final int DEFAULT = 0;
    public static final int INSTALLED = 1;
    public static final int UPGRADE = 2;

    public DialBean() {
    }

    protected DialBean(Parcel in) {
        id = in.readInt();
        dialplateid = in.readString();
        name = in.readString();
        fileurl = in.readString();
        filesize = in.readInt();
        imageurl = in.readString();
        price = in.readString();
        amount = in.readInt();
        description = in.readString();
        updatetime = in.readString();
        state = in.readInt();
        version = in.readInt();
        // A nonzero byte reads as true, matching the 1 or 0 written for each boolean.
        isCur = in.readByte() != 0;
        isShop = in.readByte() != 0;
    }

    public static final Creator<DialBean> CREATOR = new Creator<DialBean>() {
        @Override
        public DialBean createFromParcel(Parcel in) {
            return new DialBean(in);
        }

        @Override
        public DialBean[] newArray(int size) {
            return new DialBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dialplateid);
        dest.writeString(name);
        dest.writeString(fileurl);
        dest.writeInt(filesize);
        dest.writeString(imageurl);
        dest.writeString(price);
        dest.writeInt(amount);
        dest.writeString(description);
        dest.writeString(updatetime);
        dest.writeInt(state);
        dest.writeInt(version);
        dest.writeByte((byte) (isCur ? 1 : 0));
        dest.writeByte((byte) (isShop ? 1 : 0));
    }

    @Override
    public String toString() {
        return "DialBean{" +
                ", dialplateid='" + dialplateid + '\'' +
                ", name='" + name + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", state=" + state +
                ", versionCode=" + version +
                ", isCur=" + isCur +
                ", isShop=" + isShop +
                '}';
    }
}
