/*
 * Checks the two screens users touch: the launcher screen starts the provider service on opening
 * and its button stops it, and the widget-install screen, opened from the notification the service
 * posts, cancels that notification and closes when OK is pressed.
 */
package ru.draravik.android.extn.smgear2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.draravik.android.extn.smgear2.Phone;
import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.svc.DoraAccessoryProviderService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherStartsTheServiceAndItsButtonStopsIt() {
        Application app = Phone.samsung();
        // setup runs the activity to its resumed state, by which point it is expected to have
        // asked for the service to start.
        SimpleActivity screen = Robolectric.buildActivity(SimpleActivity.class).setup().get();
        assertEquals(DoraAccessoryProviderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric records the stop request rather than stopping anything, so the check is on
        // the recorded intent.
        screen.findViewById(R.id.llid_stopService).performClick();
        assertEquals(DoraAccessoryProviderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetScreenOkCancelsItsNotificationAndCloses() {
        Phone.samsung();
        // Creating the service is what posts the widget notification whose PendingIntent opens the
        // screen.
        Robolectric.buildService(DoraAccessoryProviderService.class).create();
        Intent fromNotification = shadowOf(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS)
                .contentIntent).getSavedIntent();
        WgtInstallProcActivity screen = Robolectric.buildActivity(WgtInstallProcActivity.class, fromNotification).setup().get();
        // Only opening the screen must leave the notification in place; it goes away only when OK
        // is pressed.
        assertNotNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));

        screen.findViewById(R.id.WgtInstallProcAct_llid_okBtn).performClick();
        assertNull(Phone.notification(DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS));
        assertTrue(screen.isFinishing());
    }
}
