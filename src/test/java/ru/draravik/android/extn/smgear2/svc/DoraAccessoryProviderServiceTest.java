/*
 * Tests the provider service end to end against fake watches: device check, DO-RA detection and
 * install request, the one-time widget notification, connections joining a pool, radiation
 * readings fanned out to each watch, and teardown. Each test starts from a Samsung phone with a
 * fixed wall clock, which the throttling test advances; readings are broadcast and then settled,
 * so their effects are in place before checks. Watches are SAPeerAgent objects that record what
 * each channel receives, read back as strings through texts.
 */
package ru.draravik.android.extn.smgear2.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.draravik.android.extn.smgear2.Manifest;
import ru.draravik.android.extn.smgear2.Phone;
import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.shared.DoraBroadcastContract;
import ru.draravik.android.extn.smgear2.shared.DoraInstallEventReceiver;
import ru.draravik.android.extn.smgear2.shared.Utils;

/** The app's package is instrumented, so that its clock is the phone's, which the tests set. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.draravik.android.extn.smgear2")
public class DoraAccessoryProviderServiceTest {

    private Application app;

    @Before
    public void samsungPhone() {
        app = Phone.samsung();
        // A fixed start time makes the notification throttle depend only on how far the test
        // advances the clock.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
    }

    private ServiceController<DoraAccessoryProviderService> start() {
        return Robolectric.buildService(DoraAccessoryProviderService.class).create();
    }

    /**
     * Installing DO-RA at the minimum version first means the service starts without posting an
     * install request.
     */
    private DoraAccessoryProviderService startWithDora() {
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION);
        return start().get();
    }

    /**
     * Keeps each registration wrapper rather than just the receiver, so tests can check its intent
     * filter and required permission too.
     */
    private List<ShadowApplication.Wrapper> receivers(Class<?> type) {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) {
                found.add(w);
            }
        }
        return found;
    }

    private SAPeerAgent connect(DoraAccessoryProviderService service) {
        SAPeerAgent watch = new SAPeerAgent();
        // The new peer is handed to the service as a connection request; the peer then records
        // everything the service writes to it.
        service.onServiceConnectionRequested(watch);
        return watch;
    }

    /**
     * The test pairs temperature 3 with value 0.5f to expect "30.50", and 4 with 1.25f to expect
     * "41.25"; settling makes the readings reach the watches before any check.
     */
    private void broadcast(int contractVersion, int tempr, float value) {
        Intent reading = new Intent(DoraBroadcastContract.ACT_RADIATION)
                .putExtra(DoraBroadcastContract.EXTRA_CONTRACT_VERSION, contractVersion)
                .putExtra(DoraBroadcastContract.EXTRA_RADI_TEMPERATURE, tempr)
                .putExtra(DoraBroadcastContract.EXTRA_RADI_VALUE, value);
        app.sendBroadcast(reading);
        Phone.settle();
    }

    /** The thread on which the watch's channel 243 hands its events to the app. */
    private static Thread channelThread(SAPeerAgent watch) {
        // The event handler is read by reflection from the field mHandler of the watch's channel
        // 243; its looper's thread shows whether that channel is still alive.
        Handler events = ReflectionHelpers.getField(watch.getChannel(DoraAccessoryProviderService.ACCESSORY_CHANNEL_ID), "mHandler");
        return events.getLooper().getThread();
    }

    private static List<String> texts(SAPeerAgent watch) {
        List<String> texts = new ArrayList<>();
        for (byte[] data : watch.getReceived(DoraAccessoryProviderService.ACCESSORY_CHANNEL_ID)) {
            texts.add(new String(data));
        }
        return texts;
    }

    @Test
    public void unsupportedDeviceStopsTheService() {
        // Any manufacturer other than the Samsung one set in samsungPhone makes the device
        // unsupported.
        ShadowBuild.setManufacturer("Google");
        DoraAccessoryProviderService service = start().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(receivers(DoraBroadcastReceiver.class).isEmpty());
        assertNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));
    }

    @Test
    public void startWithDoraRegistersTheReceiverAndNeedsNoInstall() {
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION);
        start();

        // The radiation receiver must listen for ACT_RADIATION and accept it only from senders
        // holding DO-RA's IPC permission.
        ShadowApplication.Wrapper radiation = receivers(DoraBroadcastReceiver.class).get(0);
        assertTrue(radiation.intentFilter.hasAction(DoraBroadcastContract.ACT_RADIATION));
        assertEquals(DoraBroadcastContract.PERM_DORA_IPC, radiation.broadcastPermission);
        // With a good DO-RA present, its broadcaster is started at once and no install request or
        // install receiver is set up.
        assertEquals(DoraBroadcastContract.BROADCAST_RECV_CLASS_NAME,
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));
        assertTrue(receivers(DoraInstallEventReceiver.class).isEmpty());
    }

    @Test
    public void startWithoutGoodDoraAsksForItAndWatchesInstalls() {
        // A version one below the minimum counts the same as no DO-RA.
        Phone.installDora(DoraBroadcastContract.MIN_DORA_VERSION - 1);
        start();

        assertNotNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));
        assertEquals(1, receivers(DoraInstallEventReceiver.class).size());
    }

    @Test
    public void widgetNotificationOncePerVersionCode() {
        // The first start posts the widget notification; destroy ends that service before the next
        // start.
        start().destroy();
        assertNotNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));

        // After cancelling everything, a second start with the same version must not post it
        // again.
        Phone.notificationManager().cancelAll();
        start().destroy();
        assertNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));

        // A stored version of 5 differs from the current one, so the next start shows the
        // notification and the test expects 6 to be stored.
        app.getSharedPreferences(DoraAccessoryProviderService.PREFS_NAME, 0).edit()
                .putInt(DoraAccessoryProviderService.PREFS_KEY_LAST_RUN_VERSION, 5).commit();
        start();
        assertNotNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));
        assertEquals(6, app.getSharedPreferences(DoraAccessoryProviderService.PREFS_NAME, 0)
                .getInt(DoraAccessoryProviderService.PREFS_KEY_LAST_RUN_VERSION, 0));
    }

    @Test
    public void connectedWatchJoinsThePool() {
        DoraAccessoryProviderService service = startWithDora();
        SAPeerAgent watch = connect(service);
        Phone.settle();

        assertEquals(app.getString(R.string.SMGear2_Msg_Connected), ShadowToast.getTextOfLatestToast());
        broadcast(1, 3, 0.5f);
        assertEquals(List.of("30.50"), texts(watch));
    }

    @Test
    public void connectionErrorsAreOnlyLogged() {
        DoraAccessoryProviderService service = start().get();
        // Result 1029 is logged as an existing connection, 5 as a generic error, and 0 with a null
        // socket as a missing socket; none of them toasts.
        service.onServiceConnectionResponse(null, 1029);
        service.onServiceConnectionResponse(null, 5);
        service.onServiceConnectionResponse(null, 0);
        Phone.settle();

        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DoraAccessoryProviderService.TAG)) {
            errors.add(item.msg);
        }
        assertTrue(errors.contains("onServiceConnectionResponse, CONNECTION_ALREADY_EXIST"));
        assertTrue(errors.contains("onServiceConnectionResponse result error =5"));
        assertTrue(errors.contains("SASocket object is null"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingReachesEveryWatchEvenWhenOneFails() {
        DoraAccessoryProviderService service = startWithDora();
        SAPeerAgent first = connect(service);
        SAPeerAgent unreachable = connect(service);
        SAPeerAgent last = connect(service);
        // The middle watch fails so the test can show that a failed send neither stops the later
        // watch nor stops the earlier one being served.
        unreachable.setReachable(false);

        broadcast(1, 3, 0.5f);

        assertEquals(List.of("30.50"), texts(first));
        assertEquals(List.of("30.50"), texts(last));
        assertTrue(texts(unreachable).isEmpty());
        // One failure is enough for the error-sending toast.
        assertEquals(app.getString(R.string.SMGear2_Msg_ErrorSending), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherContractVersionsAskForUpdatesWithOneThrottle() {
        DoraAccessoryProviderService service = startWithDora();
        SAPeerAgent watch = connect(service);

        // Contract version 2 must not reach the watch; it posts an update request whose saved
        // intent opens this extension's market page.
        broadcast(2, 3, 0.5f);
        Intent update = shadowOf(Phone.notification(DoraBroadcastReceiver.NOTIF_ID_EXTENSION_UPDATE_REQUEST)
                .contentIntent).getSavedIntent();
        assertEquals(Uri.parse("market://details?id=ru.draravik.android.extn.smgear2"), update.getData());

        // Version 0 would ask for DO-RA, but the update request was just shown, so the shared
        // throttle keeps this notification back.
        broadcast(0, 3, 0.5f);
        assertNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));

        // One millisecond past the repeat delay the throttle lets the install request through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(DoraBroadcastReceiver.NOTIFICATION_REPEAT_DELAY + 1));
        broadcast(0, 3, 0.5f);
        assertNotNull(Phone.notification(Utils.NOTIF_ID_DORA_INSTALL_REQUEST));
        // Readings with an unsupported contract version never reach the watch.
        assertTrue(texts(watch).isEmpty());
    }

    @Test
    public void lostWatchGetsNothingMore() throws InterruptedException {
        DoraAccessoryProviderService service = startWithDora();
        SAPeerAgent lost = connect(service);
        SAPeerAgent kept = connect(service);
        broadcast(1, 3, 0.5f);
        // The thread is taken before disconnecting, since the channel may no longer be reachable
        // afterwards.
        Thread lostChannel = channelThread(lost);

        lost.disconnect(0);
        // A bounded wait of one second, so a channel thread that never ends fails the next
        // assertion instead of hanging the test.
        lostChannel.join(1000);
        assertFalse(lostChannel.isAlive());
        assertTrue(channelThread(kept).isAlive());
        // The disconnect toast is posted to the main thread and only shows after settling.
        Phone.settle();
        assertEquals(app.getString(R.string.SMGear2_Msg_DisConnected), ShadowToast.getTextOfLatestToast());
        broadcast(1, 4, 1.25f);

        // The lost watch keeps only the reading sent before it disconnected, while the kept one
        // gets both.
        assertEquals(List.of("30.50"), texts(lost));
        assertEquals(List.of("30.50", "41.25"), texts(kept));
    }

    @Test
    public void channelErrorsToastAndIncomingDataIsIgnored() {
        DoraAccessoryProviderService service = startWithDora();
        SAPeerAgent watch = connect(service);
        broadcast(1, 3, 0.5f);
        // Clears the toasts from the connection so that a toast from the incoming data below would
        // be noticed.
        ShadowToast.reset();

        Bundle data = new Bundle();
        data.putInt("com.samsung.accessory.adapter.extra.READ_LENGHT", 2);
        data.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", "hi".getBytes());
        // Incoming data on channel 243 must cause neither a toast nor any reply to the watch.
        watch.getChannel(DoraAccessoryProviderService.ACCESSORY_CHANNEL_ID).send(201, data);
        Phone.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("30.50"), texts(watch));

        Bundle error = new Bundle();
        error.putString("com.samsung.accessory.adapter.extra.ERROR", "link down");
        error.putInt("com.samsung.accessory.adapter.extra.ERROR_ID", 3);
        // A channel error, unlike data, does give the connection-error toast.
        watch.getChannel(DoraAccessoryProviderService.ACCESSORY_CHANNEL_ID).send(203, error);
        Phone.settle();
        assertEquals(app.getString(R.string.SMGear2_Msg_ErrorConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopUnregistersAndEmptiesThePoolAndBindGivesTheService() throws InterruptedException {
        DoraAccessoryProviderService service = start().get();
        // Binding gives a LocalBinder whose getService returns the same service instance.
        DoraAccessoryProviderService.LocalBinder binder = (DoraAccessoryProviderService.LocalBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());
        SAPeerAgent watch = connect(service);
        // The receiver object is kept so it can be called directly after it has been unregistered.
        BroadcastReceiver radiation = receivers(DoraBroadcastReceiver.class).get(0).broadcastReceiver;
        // DO-RA is not installed here, so the permission installDora would grant is granted by
        // hand, letting the reading reach the receiver.
        shadowOf(app).grantPermissions(Manifest.permission.IPC);
        broadcast(1, 3, 0.5f);
        Thread channel = channelThread(watch);

        // onDestroy is called directly; the channel's thread must end within the bounded wait.
        service.onDestroy();
        channel.join(1000);
        assertFalse(channel.isAlive());

        assertTrue(receivers(DoraBroadcastReceiver.class).isEmpty());
        assertTrue(receivers(DoraInstallEventReceiver.class).isEmpty());
        // Calling the old receiver after destroy must send nothing, because the pool of watches
        // has been emptied.
        radiation.onReceive(app, new Intent(DoraBroadcastContract.ACT_RADIATION)
                .putExtra(DoraBroadcastContract.EXTRA_CONTRACT_VERSION, 1));
        assertEquals(List.of("30.50"), texts(watch));
    }
}
