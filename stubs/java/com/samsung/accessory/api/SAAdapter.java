// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.accessory.api;

import android.os.RemoteException;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Stand-in for the accessory framework's adapter, written from its callers: it hands what a
 * channel writes to the watch, and fails with RemoteException when the watch is unreachable.
 */
public class SAAdapter {

    private final SAPeerAgent mPeer;

    public SAAdapter(SAPeerAgent peer) {
        mPeer = peer;
    }

    public boolean a(String connectionId, long channelId, byte[] data) throws RemoteException {
        mPeer.receive(channelId, data);
        return true;
    }
}
