/*
 * Static helpers for working with the companion package: they start its broadcast service or main
 * activity by explicit component, check its installed version code, show and cancel the
 * notification asking the user to install it, register the receiver that reacts to its
 * installation, and show toasts from any thread. The fixed notification id ties
 * bringDoraInstallationReqNotification to cancelDoraInstallationReqNotification. The receiver
 * returned by registerDoraInstallationEventReceiver is what
 * unregisterDoraInstallationEventReceiver expects, passed with the same context.
 */
package ru.draravik.android.extn.smgear2.shared;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import ru.draravik.android.extn.smgear2.R;

public class Utils
{
    /** Tag for logcat messages */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Notification ID of the DO-RA installation request notification.
     */
    public static final int NOTIF_ID_DORA_INSTALL_REQUEST = 0xF180;

    /**
     * Show toast notification (and accept string res ID directly)
     * @param ctx context to get string by resId
     * @param handler gui handler (can be null if calling from gui thread)
     * @param resId string res ID
     */
    public static void toast(final Context ctx, Handler handler, int resId, final int length)
    {
        // Resolves the string on the calling thread, then defers to the String overload.
        toast(ctx, handler, ctx.getString(resId), length);
    }

    /**
     * Show toast notification.
     * @param ctx context
     * @param handler gui handler (can be null if calling from gui thread)
     * @param s message text
     */
    public static final void toast(final Context ctx, Handler handler, final String s,
            final int length)
    {
        // With a handler, the toast is posted to that handler's thread, so a background caller can
        // pass a UI-thread handler; with null, it is shown at once on the calling thread.
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(ctx, s, length).show();
                }
            });
        }
        else
            Toast.makeText(ctx, s, length).show();
    }

    public static boolean startDoraBroadcastService(Context ctx)
    {
        Intent i = new Intent(DoraBroadcastContract.ACT_RECEIVER_REGISTERED);
        ComponentName cn = new ComponentName(DoraBroadcastContract.PACKAGE_NAME, DoraBroadcastContract.BROADCAST_RECV_CLASS_NAME);
        // An explicit component sends the intent straight to that class in the other package,
        // regardless of any intent filter it declares.
        i.setComponent(cn);
        ComponentName startResult = ctx.startService(i);
        if (startResult != null)
            Log.d(TAG, String.format("DO-RA broadcast service found: '%s'", startResult.flattenToString()));
        else
            Log.e(TAG, String.format("Can't start DO-RA broadcast service: '%s'", cn.flattenToString()));

        // startService returns null when no such service exists, so false here means the service
        // could not be found.
        return startResult != null;
    }


    /**
     * Launch main DO-RA activity<br/>
     * NOTE: DO-RA app must be installed
     * @param ctx context
     */
    public static void startDoraMainActivity(Context ctx)
    {
        Intent i = new Intent(DoraBroadcastContract.ACT_RECEIVER_REGISTERED);
        ComponentName cn = new ComponentName(DoraBroadcastContract.PACKAGE_NAME, DoraBroadcastContract.MAIN_ACTIVITY_CLASS_NAME);
        i.setComponent(cn);
        try
        {
            // Any failure, such as the package not being installed, is logged and swallowed, so
            // callers get no signal.
            ctx.startActivity(i);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Can't start main DO-RA activity", e);
        }
    }

    public static boolean checkMainDoraAppVersion(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(DoraBroadcastContract.PACKAGE_NAME, 0);
            // A missing package counts the same as one that is too old: both return false, while a
            // versionCode equal to MIN_DORA_VERSION passes.
            return pi.versionCode >= DoraBroadcastContract.MIN_DORA_VERSION;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

    }


    public static void bringDoraInstallationReqNotification(Context ctx)
    {
        Intent intent = new Intent(ctx, DoraInstallReqActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, outside any
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, intent, 0);
        Notification.Builder notifBld = new Notification.Builder(ctx)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(ctx.getString(R.string.DoraInstallReq_Notif_title))
                .setContentText(ctx.getString(R.string.DoraInstallReq_Notif_text))
                .setContentIntent(pendingIntent);
        Notification.BigTextStyle notifStyle = new Notification.BigTextStyle();
        notifStyle.bigText(ctx.getString(R.string.DoraInstallReq_Notif_details));
        notifBld.setStyle(notifStyle);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a repeat call replaces the notification already shown instead of adding
        // a second one.
        notificationManager.notify(NOTIF_ID_DORA_INSTALL_REQUEST, notifBld.build());
    }

    public static void cancelDoraInstallationReqNotification(Context ctx)
    {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIF_ID_DORA_INSTALL_REQUEST);
    }

    public static DoraInstallEventReceiver registerDoraInstallationEventReceiver(Context ctx)
    {
        IntentFilter filter = new IntentFilter();
        // Both fresh installs and reinstalls over an existing version trigger the receiver. The
        // package data scheme is required because these broadcasts carry a package URI, and a
        // filter without a scheme would not match them.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        DoraInstallEventReceiver receiver = new DoraInstallEventReceiver();
        ctx.registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterDoraInstallationEventReceiver(Context ctx, BroadcastReceiver receiver)
    {
        // A null receiver is ignored, so this is harmless to call when registration never
        // happened.
        if (receiver != null)
            ctx.unregisterReceiver(receiver);
    }

}
