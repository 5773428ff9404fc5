/*
 * Reacts to package install broadcasts: when the installed package is the one named by
 * DoraBroadcastContract.PACKAGE_NAME, it starts that package's broadcast service and cancels the
 * install-request notification, but only if the start succeeds. Other packages, missing data and
 * non-package URIs are ignored.
 */
package ru.draravik.android.extn.smgear2.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DoraInstallEventReceiver extends BroadcastReceiver
{
    /** Tag for logcat messages */
    private static final String TAG = DoraInstallEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        if (intent != null && intent.getData() != null)
        {
            String scheme = intent.getData().getScheme();
            if (scheme != null && scheme.equals("package"))
            {
                // For a package URI the scheme-specific part is the bare package name, so
                // package:com.example gives com.example.
                String pkgName = intent.getData().getSchemeSpecificPart();
                Log.v(TAG, String.format("Package installation detected: '%s'", pkgName));
                if (pkgName != null && pkgName.equals(DoraBroadcastContract.PACKAGE_NAME))
                {
                    Log.d(TAG, "DO-RA package installation detected");
                    if (Utils.startDoraBroadcastService(ctx))
                    {
                        Log.d(TAG, "Main DO-RA service started successfully");
                        Utils.cancelDoraInstallationReqNotification(ctx);
                    }
                }
            }
        }
    }
}
