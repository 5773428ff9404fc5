/*
 * Runs the phone-side accessory agent. On creation it initializes the accessory SDK, stopping
 * itself if that fails. It then registers a permission-guarded receiver for radiation broadcasts,
 * shows a widget-install notification once per new version, and checks the companion broadcast
 * service, posting an install-request notification and listening for its installation when the
 * check fails. Every peer request is accepted, and each successful connection gets an 8-bit ID, is
 * initialized and stored in one ConcurrentHashMap; that map is shared with the broadcast receiver
 * and with each connection, which removes itself on loss. Local clients bind through LocalBinder
 * to reach the instance.
 */
package ru.draravik.android.extn.smgear2.svc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.concurrent.ConcurrentHashMap;

import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.shared.DoraBroadcastContract;
import ru.draravik.android.extn.smgear2.shared.DoraInstallEventReceiver;
import ru.draravik.android.extn.smgear2.shared.Utils;
import ru.draravik.android.extn.smgear2.ui.WgtInstallProcActivity;

/**
 *	Implements logic of server part of GearAccessoryService Dora extension
 */
public class DoraAccessoryProviderService extends SAAgent {

	/**
	 * Also used as the log tag by the connection class.
	 */
	public static final String TAG = DoraAccessoryProviderService.class.getSimpleName();    
	public static final int ACCESSORY_CHANNEL_ID = 243;

    /**
     * Private preferences file holding the last versionCode for which the widget notification was
     * shown; the stored value defaults to 0 when absent.
     */
    public static final String PREFS_NAME = "dora_ap_settings";
    public static final String PREFS_KEY_LAST_RUN_VERSION = "lastRunVersion"; 

    /**
     * Fixed ID, so a repost replaces the earlier notification instead of adding another.
     */
    public static final int NOTIF_ID_WIDGET_INSTALL_PROCESS = 61825;  

    /**
     * Bound to the main looper in onCreate and set to null in onDestroy; connections keep their
     * own reference from init.
     */
    private Handler mGuiHandler;
        
    /**
     * Created in the constructor so it exists before onCreate hands it to the receiver; keys lie
     * in 0..255.
     */
    private ConcurrentHashMap<Integer, DoraAccessoryProviderConnection> mConnectionsMap;
    private DoraBroadcastReceiver mBroadcastReceiver;
    /**
     * Set only when the companion check fails, so it can stay null.
     */
    private DoraInstallEventReceiver mDoraInstallEventReceiver;

    /**
     * One binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new LocalBinder();
    
    public DoraAccessoryProviderService() {
        // Passing the connection class lets the SDK create sockets of that type, which the cast in
        // onServiceConnectionResponse relies on.
        super(TAG, DoraAccessoryProviderConnection.class);
        // Init map
        mConnectionsMap = new ConcurrentHashMap<Integer, DoraAccessoryProviderConnection>();
    }
	
    /**
     *  Handler needed to operate some GUI related work 
     *  from any background thread  
     */    
    @Override
    public void onCreate() {        
        super.onCreate();
        Log.d(TAG, "onCreate of smart view Provider Service");

        // Toasts requested from SDK or receiver threads are posted here so they run on the UI
        // thread.
        mGuiHandler = new Handler(Looper.getMainLooper());
        
        // Init Samsung Accessory - Initialize Accessory package
        SA accessory = new SA();
        try {
            // On any failure, stopSelf and return skip receiver registration, which is why
            // onDestroy checks mBroadcastReceiver for null.
            accessory.initialize(this);
        } catch (SsdkUnsupportedException e) {            
            // Accessory package is not supported
            Log.e(TAG, "Cannot initialize Accessory package.");
            e.printStackTrace();
            stopSelf();
            return;
        } catch (Exception e1) {
            Log.e(TAG, "Cannot initialize Accessory package.");
            e1.printStackTrace();
            stopSelf();
            return;
        }
        
        // Registering Broadcast Listener from AP (Radiation Source Extension)
        IntentFilter filter = new IntentFilter(DoraBroadcastContract.ACT_RADIATION);
        // The receiver gets the live pool rather than a copy, so it sees connections added or
        // removed later.
        mBroadcastReceiver = new DoraBroadcastReceiver(DoraAccessoryProviderService.this, mGuiHandler, mConnectionsMap);        
        // Only senders holding the ru.draravik.android.IPC permission can deliver this broadcast.
        registerReceiver(mBroadcastReceiver, filter, DoraBroadcastContract.PERM_DORA_IPC, null);
        
        // | --------------------------------------------------------- |
        // |    In-app notification of "Install Dora Widget" item      |
        // | --------------------------------------------------------- |
        bringWidgetInstallInProgressNotification();        
    
        // | --------------------------------------------------------- |
        // | Check if Radiation Source (IS) Service is running         |
        // | --------------------------------------------------------- |
        if (Utils.startDoraBroadcastService(DoraAccessoryProviderService.this) && Utils.checkMainDoraAppVersion(DoraAccessoryProviderService.this)) {                
            // Reached only when both checks pass; because of &&, the version check is skipped when
            // the service does not start.
            Utils.cancelDoraInstallationReqNotification(DoraAccessoryProviderService.this);
        } else {
            // Radiation Source Extension not found in the system. User should install it first...
            Utils.bringDoraInstallationReqNotification(DoraAccessoryProviderService.this);
            // Kept in a field so onDestroy can unregister it.
            mDoraInstallEventReceiver = Utils.registerDoraInstallationEventReceiver(DoraAccessoryProviderService.this);
        }
    }
        
	@Override
	public void onDestroy() {    
	    Utils.unregisterDoraInstallationEventReceiver(DoraAccessoryProviderService.this, mDoraInstallEventReceiver);	    
	    // Null after an early return from onCreate. Unregistering a receiver that was never
	    // registered throws IllegalArgumentException.
	    if (mBroadcastReceiver != null) {
	        unregisterReceiver(mBroadcastReceiver);
	        mBroadcastReceiver = null;
	    }
	    mGuiHandler = null;		        
	    // Drops the service's references to all connections; the map object itself stays.
	    mConnectionsMap.clear();	    
        super.onDestroy();
        Log.d(TAG, "Service destroyed");
    }      
	
	/**
	 * Posts the notification only when the stored version is below the installed versionCode. With
	 * versionCode 5 on a first run, 0 < 5, so 5 is stored and the notification is shown. Later
	 * starts read 5, the test fails, and nothing is posted. An update to 6 shows it again.
	 */
	private void bringWidgetInstallInProgressNotification() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }           
        int currentVersion = packageInfo.versionCode;
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int lastRunVersion = settings.getInt(PREFS_KEY_LAST_RUN_VERSION, 0);
        if (lastRunVersion < currentVersion) {            
            // Update the saved version code (for updates)            
            SharedPreferences.Editor editor = settings.edit();
            // Stored before the notification is built, so a later start skips it even if posting
            // fails.
            editor.putInt(PREFS_KEY_LAST_RUN_VERSION, currentVersion);
            // Commit the edits!
            editor.commit();
            // OK. From now let's show app notification item about widget installation procedure
            Intent installProcIntent = new Intent(this, WgtInstallProcActivity.class);
            // Needed because the activity is started from a notification rather than from an
            // activity context.
            installProcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent installProcPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, installProcIntent, 0);
            Notification.Builder notifBld = new Notification.Builder(this)
                        .setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setContentTitle(getString(R.string.WgtInstallProc_Notif_title))
                        .setContentText(getString(R.string.WgtInstallProc_Notif_text))
                        .setContentIntent(installProcPendingIntent);    
            // Just setting some .bigText
            Notification.BigTextStyle notifStyle = new Notification.BigTextStyle();
            notifStyle.bigText(getString(R.string.WgtInstallProc_Notif_details));                    
            notifBld.setStyle(notifStyle);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping it opens WgtInstallProcActivity through the pending intent.
            notificationManager.notify(NOTIF_ID_WIDGET_INSTALL_PROCESS, notifBld.build());                                          
        }                
	}
	
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {    
        // Every request is accepted without inspecting the peer; the result arrives later in
        // onServiceConnectionResponse.
        acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        Log.d(TAG, "onFindPeerAgentResponse  arg1 =" + result);
    }    
    
    @Override
    protected void onServiceConnectionResponse(SASocket thisConnection, int result) {
        // 0: connection success
        if (result == 0) {
            if (thisConnection != null) {
                // Repeated for each new connection, so a companion install or removal since
                // onCreate is noticed.
                if (Utils.startDoraBroadcastService(DoraAccessoryProviderService.this) && Utils.checkMainDoraAppVersion(DoraAccessoryProviderService.this)) {    
                    Utils.cancelDoraInstallationReqNotification(DoraAccessoryProviderService.this);
                } else {
                    // Radiation Source Extension not found in the system. User should install it first...
                    Utils.bringDoraInstallationReqNotification(DoraAccessoryProviderService.this);
                    // The new receiver replaces the one kept before, which onDestroy could no longer reach.
                    Utils.unregisterDoraInstallationEventReceiver(DoraAccessoryProviderService.this, mDoraInstallEventReceiver);
                    mDoraInstallEventReceiver = Utils.registerDoraInstallationEventReceiver(DoraAccessoryProviderService.this);
                }
                // The cast holds because the agent was constructed with this socket class.
                DoraAccessoryProviderConnection con = (DoraAccessoryProviderConnection) thisConnection;
                // The ID is the low 8 bits of the clock, so it is in 0..255. A time of 1000500 ms
                // (0xF4434) gives 0x34 = 52; an ID already in the pool moves on to the next free one.
                int connectionId = (int)(System.currentTimeMillis()&0xFF);
                while (mConnectionsMap.containsKey(connectionId)) connectionId = (connectionId + 1) & 0xFF;
                // Init runs before put, so a connection already has its pool, handler and ID by
                // the time it can be found in the map.
                con.init(getApplicationContext(), mGuiHandler, mConnectionsMap, connectionId);
                Log.d(TAG, "onServiceConnection connectionID = " + con.getConnectionId());        
                mConnectionsMap.put(con.getConnectionId(), con); 
                Utils.toast(getBaseContext(), mGuiHandler, R.string.SMGear2_Msg_Connected, Toast.LENGTH_LONG);
            } else {
                // A success code with no socket adds nothing to the pool.
                Log.e(TAG, "SASocket object is null");
            }
        } else if (result == 1029) {                        
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        } else {
            Log.e(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder for every intent, whatever its action.
        return mBinder;
    }    

    /**
     * Lets in-process clients call getService and use the running service directly; it works only
     * within the same process.
     */
    public class LocalBinder extends Binder {
        public DoraAccessoryProviderService getService() {
            return DoraAccessoryProviderService.this;
        }
    }
}
