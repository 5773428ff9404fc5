/*
 * Exercises the path that brings DO-RA onto the phone: the install-request notification and its
 * screen, opening the store or a web page, the package-added receiver that starts DO-RA and clears
 * the request, the version check and opening DO-RA's main screen. Every test starts from a Samsung
 * phone with activity checking on, so an intent starts only if handles or Phone.installDora has
 * registered a target. tapInstall chains the notification, the screen it opens and the button
 * click, which the store tests then inspect.
 */
package ru.draravik.android.extn.smgear2.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.draravik.android.extn.smgear2.Phone;
import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.svc.DoraAccessoryProviderService;

@RunWith(RobolectricTestRunner.class)
public class DoraInstallTest {

    /**
     * The web fallback and the link in the more-info text are both expected to be this page.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=ru.draravik.android";

    private Application app;

    @Before
    public void samsungPhone() {
        app = Phone.samsung();
        // activities start only where an installed app handles them, as on a phone
        shadowOf(app).checkActivities(true);
    }

    /**
     * Registers a made-up app as handler of ACTION_VIEW on exactly this URI; with activity
     * checking on, a view intent for any other URI still finds no handler.
     */
    private void handles(String uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler);
    }

    /** Opens the install-request screen from its notification and taps the install button. */
    private Activity tapInstall() {
        Utils.bringDoraInstallationReqNotification(app);
        // The activity is built from the intent saved inside the notification's PendingIntent, so
        // the screen is opened just as a tap on the notification would open it.
        Intent fromNotification = shadowOf(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST).contentIntent).getSavedIntent();
        Activity screen = Robolectric.buildActivity(DoraInstallReqActivity.class, fromNotification).setup().get();
        screen.findViewById(R.id.InstallReqAct_llid_installBtn).performClick();
        // Settled after the click so any toast or queued start is in place before the caller
        // checks.
        Phone.settle();
        return screen;
    }

    private static Intent packageAdded(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    @Test
    public void installScreenOpensTheStore() {
        handles("market://details?id=ru.draravik.android");
        handles(STORE_PAGE);
        Activity screen = tapInstall();

        // With both handlers present the market URI is expected to win over the web page.
        assertEquals(Uri.parse("market://details?id=ru.draravik.android"), shadowOf(screen).getNextStartedActivity().getData());
        TextView moreInfo = screen.findViewById(R.id.InstallReqAct_llid_moreInfo);
        assertTrue(moreInfo.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) moreInfo.getText()).getSpans(0, moreInfo.length(), URLSpan.class);
        assertEquals(STORE_PAGE, links[0].getURL());
    }

    @Test
    public void installScreenFallsBackToTheWebPageThenToAToast() {
        handles(STORE_PAGE);
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(tapInstall()).getNextStartedActivity().getData());

        // Removing the web handler leaves no handler at all, so the expected outcome is no started
        // activity and the error toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), "com.example.handler");
        assertNull(shadowOf(tapInstall()).getNextStartedActivity());
        assertEquals(app.getString(R.string.DoraInstallReq_ErrorMarketOpen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedDoraIsStartedAndTheRequestCancelled() {
        // Creating the service without DO-RA installed posts the install request and registers the
        // install receiver; its own start requests are then cleared so only starts caused by the
        // broadcasts below are seen.
        Robolectric.buildService(DoraAccessoryProviderService.class).create();
        shadowOf(app).clearStartedServices();

        // Another package being added must neither start anything nor clear the request.
        app.sendBroadcast(packageAdded("com.example.other"));
        Phone.settle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));

        // Installed at exactly the minimum version, so the added package passes the version check
        // and its broadcaster is started.
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION);
        app.sendBroadcast(packageAdded(DoraBroadcastContract.PACKAGE_NAME));
        Phone.settle();
        assertEquals(DoraBroadcastContract.BROADCAST_RECV_CLASS_NAME,
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));
    }

    @Test
    public void requestStaysWhenDoraDoesNotStart() {
        Utils.bringDoraInstallationReqNotification(app);
        // The receiver is called directly with a context whose startService gives null, since
        // DO-RA is not installed; the request must then stay posted.
        new DoraInstallEventReceiver().onReceive(Phone.android(app), packageAdded(DoraBroadcastContract.PACKAGE_NAME));

        assertNotNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));
    }

    @Test
    public void doraVersionMustReachTheMinimum() {
        // With no DO-RA package at all the check is false, the same as for one below the minimum.
        assertFalse(Utils.checkMainDoraAppVersion(app));
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION - 1);
        assertFalse(Utils.checkMainDoraAppVersion(app));
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION);
        assertTrue(Utils.checkMainDoraAppVersion(app));
    }

    @Test
    public void doraMainActivityOpensAndAFailureIsOnlyLogged() {
        // Without DO-RA nothing can handle the start, so no activity starts and the failure
        // appears only as a log line under tag "Utils".
        Utils.startDoraMainActivity(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Can't start main DO-RA activity", ShadowLog.getLogsForTag("Utils").get(0).msg);

        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION);
        Utils.startDoraMainActivity(app);
        assertEquals(DoraBroadcastContract.MAIN_ACTIVITY_CLASS_NAME,
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
