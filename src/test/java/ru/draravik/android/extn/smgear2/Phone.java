/*
 * Shared test fixture that makes the Robolectric environment act like the device the app expects:
 * a Samsung build, an optionally installed DO-RA package with the permission it needs, and a
 * context whose startService fails as on a real phone. Tests call samsung first, then installDora
 * if DO-RA should be present, and settle after anything that queues work on loopers. settle and
 * the notification helpers read the one global application and notification manager, so every test
 * sees the same state within a run.
 */
package ru.draravik.android.extn.smgear2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import ru.draravik.android.extn.smgear2.shared.DoraBroadcastContract;

/** The host's part in the tests: a Samsung phone, on which DO-RA may be installed. */
public final class Phone {

    public static Application samsung() {
        // The manufacturer is what the service checks: with "Google" instead, the service test
        // expects it to stop itself.
        ShadowBuild.setManufacturer("samsung");
        return RuntimeEnvironment.getApplication();
    }

    /** Installs DO-RA with its broadcaster and main activity, and lets it send to the app. */
    public static void installDora(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The version code is what decides whether DO-RA counts as new enough, so tests pass
        // values below and at the minimum.
        PackageInfo dora = new PackageInfo();
        dora.packageName = DoraBroadcastContract.PACKAGE_NAME;
        dora.versionCode = versionCode;
        dora.applicationInfo = new ApplicationInfo();
        dora.applicationInfo.packageName = dora.packageName;
        ServiceInfo broadcaster = new ServiceInfo();
        broadcaster.packageName = dora.packageName;
        broadcaster.name = DoraBroadcastContract.BROADCAST_RECV_CLASS_NAME;
        broadcaster.applicationInfo = dora.applicationInfo;
        // Listing the broadcaster service and the exported main activity lets the package manager
        // resolve intents aimed at them; without these, starting either would find no target.
        dora.services = new ServiceInfo[] {broadcaster};
        ActivityInfo main = new ActivityInfo();
        main.packageName = dora.packageName;
        main.name = DoraBroadcastContract.MAIN_ACTIVITY_CLASS_NAME;
        main.applicationInfo = dora.applicationInfo;
        main.exported = true;
        dora.activities = new ActivityInfo[] {main};
        shadowOf(app.getPackageManager()).installPackage(dora);
        shadowOf(app).grantPermissions(Manifest.permission.IPC);
    }

    /** As Android does and Robolectric does not, starting a service that is not installed gives null. */
    public static Context android(Context base) {
        return new ContextWrapper(base) {
            @Override
            public ComponentName startService(Intent service) {
                // resolveService with flags 0 finds only what installDora registered, so before
                // DO-RA is installed every startService through this wrapper returns null.
                return getPackageManager().resolveService(service, 0) == null ? null : super.startService(service);
            }
        };
    }

    /** Runs what the channels' threads and then the main thread have been handed. */
    public static void settle() {
        // Other loopers are drained first because what they run may post to the main looper;
        // idling the main one last makes those posts run in the same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null when no notification with that id is currently posted, which tests use to check
     * that one was cancelled or never shown.
     */
    public static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }
}
