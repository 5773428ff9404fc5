// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.io.IOException;

/**
 * Stand-in accessor, written from its callers: it lets SASocket reach SAServiceChannel's
 * package-private members. SAServiceChannel's static block sets a.
 */
public abstract class g {

    public static g a;

    public abstract SAServiceChannel a(long channelId, SAAdapter adapter, SAServiceChannel.a callback);

    public abstract boolean a(SAServiceChannel channel, byte[] data) throws IOException;

    public abstract ResultReceiver b(SAServiceChannel channel);

    public abstract void c(SAServiceChannel channel);
}
