// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a watch and the accessory framework's end of its channels, written from its
 * callers. It keeps what reaches it, per channel and in order, and holds each open channel's
 * ResultReceiver, to which the framework posts the channel's events. Once made unreachable, writes
 * to it fail; once disconnected, the framework tells its socket that the connection is lost.
 */
public class SAPeerAgent {

    private final Map<Long, List<byte[]>> mReceived = new HashMap<>();
    private final Map<Long, ResultReceiver> mChannels = new HashMap<>();
    private volatile boolean mReachable = true;
    SASocket mSocket;

    /**
     * setReachable, disconnect, receive, openChannel, getChannel and getReceived have no
     * counterpart in the SDK's SAPeerAgent.
     */
    public void setReachable(boolean reachable) {
        mReachable = reachable;
    }

    public void disconnect(int reason) {
        mReachable = false;
        if (mSocket != null) {
            mSocket.connectionLost(reason);
        }
    }

    /** What reached the watch on the channel, oldest first. */
    public synchronized List<byte[]> getReceived(long channelId) {
        List<byte[]> received = mReceived.get(channelId);
        return received == null ? new ArrayList<byte[]>() : new ArrayList<>(received);
    }

    public synchronized void receive(long channelId, byte[] data) throws RemoteException {
        if (!mReachable) {
            throw new RemoteException("peer is unreachable");
        }
        List<byte[]> received = mReceived.get(channelId);
        if (received == null) {
            received = new ArrayList<>();
            mReceived.put(channelId, received);
        }
        received.add(data.clone());
    }

    public synchronized void openChannel(long channelId, ResultReceiver events) {
        mChannels.put(channelId, events);
    }

    /** The receiver of the channel's events, or null while the channel is not open. */
    public synchronized ResultReceiver getChannel(long channelId) {
        return mChannels.get(channelId);
    }
}
