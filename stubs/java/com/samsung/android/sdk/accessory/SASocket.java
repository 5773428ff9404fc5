// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

import android.os.Parcelable;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Samsung Accessory SDK's socket, written from its callers. It opens one
 * SAServiceChannel per channel id to its watch, on the first send there; the channel's events
 * reach onReceive and onError with that channel's id.
 */
public abstract class SASocket {

    /** Initialises SAServiceChannel, whose static block sets the accessor g.a. */
    private static final Parcelable.Creator<SAServiceChannel> CHANNEL_CREATOR = SAServiceChannel.CREATOR;

    private final String mName;
    private final Map<Integer, SAServiceChannel> mChannels = new HashMap<>();
    private SAPeerAgent mPeer;

    protected SASocket(String name) {
        mName = name;
    }

    final void a(SAPeerAgent peer) {
        mPeer = peer;
        peer.mSocket = this;
    }

    public void send(int channelId, byte[] data) throws IOException {
        g.a.a(channel(channelId), data);
    }

    /**
     * A channel opens here only on the first send, so a watch cannot reach onReceive before then,
     * whereas the SDK sets up a socket's channels when the connection is made; this stub also
     * lacks close and isConnected.
     */
    private synchronized SAServiceChannel channel(final int channelId) {
        SAServiceChannel channel = mChannels.get(channelId);
        if (channel == null) {
            channel = g.a.a(channelId, new SAAdapter(mPeer), new SAServiceChannel.a() {
                public int a(byte[] data) {
                    onReceive(channelId, data);
                    return 0;
                }

                public int a(String error, int errorId) {
                    onError(channelId, error, errorId);
                    return 0;
                }

                public void a(boolean timedOut) {
                    Log.w(mName, "send timeout on channel " + channelId + ": " + timedOut);
                }
            });
            mChannels.put(channelId, channel);
            mPeer.openChannel(channelId, g.a.b(channel));
        }
        return channel;
    }

    /** The framework's report of a lost connection: the socket's channels go first. */
    final void connectionLost(int reason) {
        releaseChannels();
        onServiceConnectionLost(reason);
    }

    /** Closes the socket's channels, which ends their receiver threads. */
    final synchronized void releaseChannels() {
        for (SAServiceChannel channel : mChannels.values()) {
            g.a.c(channel);
        }
        mChannels.clear();
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorString, int error);

    protected abstract void onServiceConnectionLost(int reason);
}
