// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import java.io.IOException;

/**
 * Stand-in accessor, written from its callers: SAServiceChannel's package-private members for
 * SASocket.
 */
final class g extends com.samsung.android.sdk.accessory.g {

    @Override
    public SAServiceChannel a(long channelId, SAAdapter adapter, SAServiceChannel.a callback) {
        return new SAServiceChannel(channelId, adapter, callback);
    }

    @Override
    public boolean a(SAServiceChannel channel, byte[] data) throws IOException {
        return channel.a(data);
    }

    @Override
    public ResultReceiver b(SAServiceChannel channel) {
        return channel.a();
    }

    @Override
    public void c(SAServiceChannel channel) {
        channel.c();
    }
}
