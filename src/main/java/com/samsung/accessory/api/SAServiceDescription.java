/*
 * Describes an accessory service: name, version, role (provider or consumer), a numeric id, an
 * identifier string, a description, a label and a list of channel descriptions. It is built either
 * by the public constructor or from a parcel, and package-private getters expose each field. k()
 * reports whether the description is usable: non-empty name and identifier, every channel valid, a
 * numeric version and an id in an allowed range. Only some fields travel through a parcel, so the
 * maximum channel count and retry count are lost on the way.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SAServiceDescription implements Parcelable {
    public static final Creator<SAServiceDescription> CREATOR;

    public enum a {
        PROVIDER,
        CONSUMER;
    }

    static {
        com.samsung.android.sdk.accessory.j.a = new j();
        CREATOR = new Creator() {
            public final Object createFromParcel(Parcel parcel) {
                List<SAServiceChannelDescription> list = new ArrayList<>();
                String name = parcel.readString();
                String description = parcel.readString();
                parcel.readList(list, SAServiceChannelDescription.class.getClassLoader());
                int resource = parcel.readInt();
                String label = parcel.readString();
                String category = parcel.readString();
                String version = parcel.readString();
                // The role is stored as its enum ordinal, so 0 maps to PROVIDER and 1 to CONSUMER;
                // reordering the constants of a changes what existing ordinals mean.
                a role = a.values()[parcel.readInt()];
                return new SAServiceDescription(name, description, list, resource, label, category, version, role);
            }

            public final Object[] newArray(int i) {
                return new SAServiceDescription[i];
            }
        };
    }

    /**
     * Used when reading from a parcel. maxChannels and retryCount are never parcelled, so they
     * restart at 0.
     */
    SAServiceDescription(String name, String description, List<SAServiceChannelDescription> channels, int id, String label, String category, String version, a role) {
        this.f = id;
        this.b = name;
        this.e = description;
        this.channels = channels;
        this.d = label;
        this.c = category;
        this.h = version;
        this.g = role;
        this.maxChannels = 0;
        this.retryCount = 0;
    }

    /**
     * Description and label start as empty strings rather than null, so b() and e() return an
     * empty string for objects built here.
     */
    public SAServiceDescription(String name, String version, List<SAServiceChannelDescription> channels, a role, int profileIdentifier, String serviceIdentifier, int maxChannels, int retryCount) {
        this.g = role;
        this.f = profileIdentifier;
        this.b = name;
        this.e = "";
        this.channels = channels;
        this.h = version;
        this.c = serviceIdentifier;
        this.d = "";
        this.maxChannels = maxChannels;
        this.retryCount = retryCount;
    }

    /**
     * Accepts anything Float.parseFloat accepts: "2.0" or "1e3" pass, while "2.0.1" fails.
     */
    private boolean isVersionNumeric() {
        try {
            Float.parseFloat(this.h);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    final String a() {
        return this.b;
    }

    final void a(int maxChannels) {
        this.maxChannels = maxChannels;
    }

    final String b() {
        return this.e;
    }

    final void b(int retryCount) {
        this.retryCount = retryCount;
    }

    final String c() {
        return this.c;
    }

    final int d() {
        return this.f;
    }

    public int describeContents() {
        return 0;
    }

    final String e() {
        return this.d;
    }

    final String f() {
        return this.h;
    }

    final a g() {
        return this.g;
    }

    public final int h() {
        return this.maxChannels;
    }

    final int i() {
        return this.retryCount;
    }

    /**
     * Replaces a null list with an empty one so callers can add channels; the returned list is the
     * live field that writeToParcel and k() read.
     */
    final List<SAServiceChannelDescription> j() {
        if (this.channels == null) {
            this.channels = new ArrayList<>();
        }
        return this.channels;
    }

    final boolean k() {
        boolean valid = false;
        // Name and identifier must both be non-empty before the channels are checked.
        if (this.b.length() != 0 && this.c.length() != 0) {
            boolean validChannels;
            // A null channel list fails the check, while an empty list passes, since the loop then
            // finds no invalid channel.
            if (this.channels != null) {
                validChannels = true;
                for (SAServiceChannelDescription channel : this.channels) {
                    if (!channel.b()) {
                        validChannels = false;
                        break;
                    }
                }
            } else {
                validChannels = false;
            }
            // The id must be 1 to 15 or exactly 255: 15 passes, while 0 and 16 fail.
            if (validChannels && isVersionNumeric() && ((this.f > 0 && this.f <= 15) || this.f == 255)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * The write order must match createFromParcel. maxChannels and retryCount are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.b);
        dest.writeString(this.e);
        // writeList stores each channel along with its class name, which is why createFromParcel
        // hands SAServiceChannelDescription's class loader to readList.
        dest.writeList(this.channels);
        dest.writeInt(this.f);
        dest.writeString(this.d);
        dest.writeString(this.c);
        dest.writeString(this.h);
        dest.writeInt(this.g.ordinal());
    }

    private String b;
    private String e;
    private List<SAServiceChannelDescription> channels = new ArrayList<>();
    private int f;
    private String d;
    private String c;
    private String h;
    private a g;
    private int maxChannels;
    private int retryCount;
}
