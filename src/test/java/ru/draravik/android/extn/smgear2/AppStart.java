/*
 * Has no assertions: it is a runnable walk through start-up whose output is read by eye, relying
 * on Phone for the Samsung device setup and for draining the loopers before anything is printed.
 */
package ru.draravik.android.extn.smgear2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.draravik.android.extn.smgear2.svc.DoraAccessoryProviderService;
import ru.draravik.android.extn.smgear2.ui.SimpleActivity;

/**
 * The app's start, outside the default test run: Android's part on a Samsung phone. It launches the
 * launcher screen, runs the service that the screen asked to start, and prints what the screen shows
 * and the notifications then posted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = Phone.samsung();
        SimpleActivity screen = Robolectric.buildActivity(SimpleActivity.class).setup().get();
        // Robolectric records a requested service start instead of running it, so the recorded
        // intent is taken and the service is built from it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        // create then startCommand with flags 0 and start id 1, the order the system would use for
        // a first start.
        Robolectric.buildService(DoraAccessoryProviderService.class, started).create().startCommand(0, 1);
        // Runs the work the service queued, so its notifications are posted before they are
        // printed.
        Phone.settle();

        System.out.println("Screen: button '" + ((Button) screen.findViewById(R.id.llid_stopService)).getText() + "'");
        for (Notification n : shadowOf(Phone.notificationManager()).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
