/*
 * Checks the accessory API classes in this package from their callers' side under Robolectric: a
 * channel writing through an SAAdapter to an SAPeerAgent, framework events reaching a recording
 * callback, and the validity and Parcel round trip of service descriptions. The callback appends
 * every event to one shared list, which frameworkEventsReachTheCallback reads only after
 * Phone.settle has run the queued messages. roundTrip is the common marshalling helper, so each
 * test can check what survives being written to and read back from a Parcel.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.draravik.android.extn.smgear2.Phone;

@RunWith(RobolectricTestRunner.class)
public class AccessoryApiTest {

    /** What the channel hands its callback, in order. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records each call as one readable string so a test can compare the whole sequence with a
     * single list; every overload returns 0.
     */
    private final SAServiceChannel.a callback = new SAServiceChannel.a() {
        public int a(byte[] data) {
            events.add("data " + new String(data));
            return 0;
        }

        public int a(String error, int errorId) {
            events.add("error " + error + " " + errorId);
            return 0;
        }

        public void a(boolean timedOut) {
            events.add("timeout " + timedOut);
        }
    };

    /**
     * Writes the object with flags 0, rewinds to position 0 so the creator reads from the start
     * rather than from the end of the written data, rebuilds it, and recycles the Parcel. The
     * caller must pass the creator that matches the object's type.
     */
    private static <T> T roundTrip(T parcelable, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        ((android.os.Parcelable) parcelable).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void channelWritesToTheWatchAndFailsAsIOException() throws IOException {
        SAPeerAgent watch = new SAPeerAgent();
        // Channel id 243 is the id the watch records writes under, so getReceived(243) holds
        // exactly what this channel sent.
        SAServiceChannel channel = new SAServiceChannel(243, new SAAdapter(watch), callback);

        // The test expects a successful write to return true and the exact bytes to arrive as the
        // first entry for channel 243.
        assertTrue(channel.a("30.50".getBytes()));
        assertArrayEquals("30.50".getBytes(), watch.getReceived(243).get(0));
        // Once the watch is unreachable, the test expects the write to surface as an IOException
        // and nothing more to be recorded, so the count stays at 1.
        watch.setReachable(false);
        try {
            channel.a("41.25".getBytes());
            fail("a write to an unreachable watch must fail");
        } catch (IOException expected) {
            assertEquals(1, watch.getReceived(243).size());
        }
        // The channel's id must survive a Parcel round trip: the test expects b() on the copy to
        // give 243 again.
        assertEquals(243, roundTrip(channel, SAServiceChannel.CREATOR).b());
    }

    @Test
    public void frameworkEventsReachTheCallback() {
        // Channel 7 with a fresh watch; only the callback's events matter here, not what reaches
        // the watch.
        SAServiceChannel channel = new SAServiceChannel(7, new SAAdapter(new SAPeerAgent()), callback);
        Bundle data = new Bundle();
        data.putInt("com.samsung.accessory.adapter.extra.READ_LENGHT", 2);
        data.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", "hi".getBytes());
        Bundle empty = new Bundle();
        empty.putInt("com.samsung.accessory.adapter.extra.READ_LENGHT", 0);
        empty.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", "no".getBytes());
        Bundle timeout = new Bundle();
        timeout.putBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT", true);
        Bundle error = new Bundle();
        error.putString("com.samsung.accessory.adapter.extra.ERROR", "link down");
        error.putInt("com.samsung.accessory.adapter.extra.ERROR_ID", 3);

        // Expected outcomes, in order: code 201 with length 2 gives "data hi"; 201 with length 0
        // and 201 with a null bundle give no event; 202 gives the timeout; 203 gives the error;
        // 204 with the same error bundle gives nothing.
        channel.a().send(201, data);
        channel.a().send(201, empty);
        channel.a().send(201, null);
        channel.a().send(202, timeout);
        channel.a().send(203, error);
        channel.a().send(204, error);
        // Events are only handed over when the loopers run, so the list is checked after settling.
        Phone.settle();

        // Order matters: the list must match exactly, so an extra event from the length-0, null or
        // 204 sends would fail this assertion.
        assertEquals(Arrays.asList("data hi", "timeout true", "error link down 3"), events);
    }

    private static SAServiceDescription description(String name, String version, List<SAServiceChannelDescription> channels,
            int profile, String service) {
        // Every description made here has the PROVIDER role and the same trailing arguments 4 and
        // 2, so each test varies only name, version, channels, profile and service path.
        return new SAServiceDescription(name, version, channels, SAServiceDescription.a.PROVIDER, profile, service, 4, 2);
    }

    @Test
    public void descriptionValidity() {
        List<SAServiceChannelDescription> channels = Arrays.asList(new SAServiceChannelDescription(243));
        // The test expects profiles 1, 255 and 15 to be accepted, and an empty channel list to be
        // valid too.
        assertTrue(description("Dora", "2.0", channels, 1, "/system/dora").k());
        assertTrue(description("Dora", "2.0", channels, 255, "/system/dora").k());
        assertTrue(description("Dora", "2.0", new ArrayList<SAServiceChannelDescription>(), 15, "/system/dora").k());

        // Each of these changes one field from a valid description: empty name, empty service
        // path, a three-part version, profile 0, profile 16, a null channel list, or a channel
        // whose id is 0.
        assertFalse(description("", "2.0", channels, 1, "/system/dora").k());
        assertFalse(description("Dora", "2.0", channels, 1, "").k());
        assertFalse(description("Dora", "2.0.1", channels, 1, "/system/dora").k());
        assertFalse(description("Dora", "2.0", channels, 0, "/system/dora").k());
        assertFalse(description("Dora", "2.0", channels, 16, "/system/dora").k());
        assertFalse(description("Dora", "2.0", null, 1, "/system/dora").k());
        assertFalse(description("Dora", "2.0", Arrays.asList(new SAServiceChannelDescription(0)), 1, "/system/dora").k());
    }

    @Test
    public void descriptionRoundTripsWithItsChannels() {
        // Two channels go in so that both their count and their order can be checked after the
        // round trip.
        SAServiceDescription copy = roundTrip(description("Dora", "2.0",
                Arrays.asList(new SAServiceChannelDescription(243), new SAServiceChannelDescription(244)), 3, "/system/dora"),
                SAServiceDescription.CREATOR);

        assertEquals("Dora", copy.a());
        assertEquals("2.0", copy.f());
        assertEquals(3, copy.d());
        assertEquals("/system/dora", copy.c());
        assertEquals(SAServiceDescription.a.PROVIDER, copy.g());
        // The channel list must come back with both entries in their original order, 243 then 244.
        assertEquals(2, copy.j().size());
        assertEquals(243, copy.j().get(0).a());
        assertEquals(244, copy.j().get(1).a());
        assertEquals(0, copy.h());
        // The rebuilt copy must still pass the same validity check as the original.
        assertTrue(copy.k());
    }
}
