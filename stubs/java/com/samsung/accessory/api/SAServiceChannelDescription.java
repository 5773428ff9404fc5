// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the description of one service channel, written from its callers: it holds the
 * channel id, and is valid when that id is positive.
 */
public class SAServiceChannelDescription implements Parcelable {

    public static final Creator<SAServiceChannelDescription> CREATOR = new Creator<SAServiceChannelDescription>() {
        public SAServiceChannelDescription createFromParcel(Parcel parcel) {
            return new SAServiceChannelDescription(parcel.readLong());
        }

        public SAServiceChannelDescription[] newArray(int size) {
            return new SAServiceChannelDescription[size];
        }
    };

    private final long channelId;

    public SAServiceChannelDescription(long channelId) {
        this.channelId = channelId;
    }

    final long a() {
        return this.channelId;
    }

    final boolean b() {
        return this.channelId > 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.channelId);
    }
}
