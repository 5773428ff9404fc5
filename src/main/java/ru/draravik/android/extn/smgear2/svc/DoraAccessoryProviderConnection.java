/*
 * Represents one accepted accessory socket, which the agent's SDK builds through the no-argument
 * constructor before the service calls init to hand it a context, a main-thread handler, the
 * shared connection pool and its ID. Incoming data is ignored, while errors and service loss are
 * logged and shown as long toasts. On loss the socket also removes its own entry from the pool.
 */
package ru.draravik.android.extn.smgear2.svc;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.accessory.SASocket;

import java.util.Map;

import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.shared.Utils;

/**
 *	Single accessory connection of the Dora extension provider service
 */
public class DoraAccessoryProviderConnection extends SASocket {
	
	// Auxiliary
    private Context mContext;
    private Handler mGuiHandler;
    
    private int mConnectionId;

    /**
     * Pool owned by the service and keyed by connection ID. It stays null until init runs, which
     * is why the loss callback checks it.
     */
    private Map<Integer, DoraAccessoryProviderConnection> mConnectionsMap = null;            
    
	public DoraAccessoryProviderConnection() {
        super(DoraAccessoryProviderConnection.class.getName());
    }
	
    /**
     * Must run before the SDK callbacks use the fields, since until then the context, handler,
     * pool and ID are unset.
     */
    public void init(Context ctx, Handler guiHandler, Map<Integer, DoraAccessoryProviderConnection> connectionsMap, int connectionId) {
		this.mContext = ctx;
		this.mConnectionsMap = connectionsMap;
    	this.mGuiHandler = guiHandler;    	
    	this.mConnectionId = connectionId;	    		
    }	
    
	@Override
	public void onReceive(int channelId, byte[] data) {
        // Incoming data is not handled
	}

	@Override
	public void onError(int channelId, String errorString, int error) {
        Log.e(DoraAccessoryProviderService.TAG, "Connection is not alive ERROR: " + errorString + "  " + error);                
        Utils.toast(mContext, mGuiHandler, R.string.SMGear2_Msg_ErrorConnection, Toast.LENGTH_LONG);    
	}

	@Override
	protected void onServiceConnectionLost(int reason) {
        Log.e(DoraAccessoryProviderService.TAG, "onServiceConectionLost  for peer = " + mConnectionId + "error code =" + reason);
        Utils.toast(mContext, mGuiHandler, R.string.SMGear2_Msg_DisConnected, Toast.LENGTH_LONG);
        
        // Remove this particular connection from the pool 
        if (mConnectionsMap != null) {
            // The int ID is autoboxed, so this calls Map.remove(Object) and removes by key.
            mConnectionsMap.remove(mConnectionId);
        }  
	}
		
	public int getConnectionId() {
		return mConnectionId;
	}
}
