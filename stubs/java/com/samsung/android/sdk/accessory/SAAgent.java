// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung Accessory SDK's agent service, written from its callers. The
 * framework calls onServiceConnectionRequested when a watch asks to connect; accepting makes a new
 * socket of the class given to the constructor, bound to that watch. Destroying the agent closes the
 * channels of every socket it made.
 */
public abstract class SAAgent extends Service {

    private final String mName;
    private final Class<? extends SASocket> mSocketClass;
    private final List<SASocket> mSockets = new ArrayList<>();

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        mName = name;
        mSocketClass = socketClass;
    }

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        SASocket socket;
        try {
            socket = mSocketClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(mName + " cannot make its socket " + mSocketClass.getName(), e);
        }
        socket.a(peerAgent);
        synchronized (mSockets) {
            mSockets.add(socket);
        }
        // Reports success at once and on the caller's thread, where the SDK answers later through
        // the framework.
        onServiceConnectionResponse(socket, 0);
    }

    @Override
    public void onDestroy() {
        synchronized (mSockets) {
            for (SASocket socket : mSockets) {
                socket.releaseChannels();
            }
        }
        super.onDestroy();
    }
}
