/*
 * Wraps one accessory channel: it holds the channel id, the adapter used for writes, and a
 * callback for channel events. The full constructor starts a dedicated HandlerThread and builds a
 * ResultReceiver on its looper, so events posted to the receiver returned by a() reach the
 * callback on that thread. Writes go through a(byte[]) to the adapter, tagged with the string last
 * set by a(String), or null if it was never set. c() stops the thread. Parcelling carries only the
 * two flags and the channel id, so a rebuilt channel has no adapter, callback or thread.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;

public class SAServiceChannel implements Parcelable {

    /**
     * Turns result codes posted to this receiver into calls on the channel's callback: 201 for
     * received data, 202 for the send-timeout flag, 203 for an error text and id.
     */
    class EventCallBackResultReceiver extends ResultReceiver {
        public EventCallBackResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null) {
                switch (resultCode) {
                    case 201:
                        // Data is passed on only when the reported length is positive, a callback
                        // exists and the byte array is present; a zero length drops the event even
                        // if bytes were attached.
                        if (resultData.getInt("com.samsung.accessory.adapter.extra.READ_LENGHT") > 0
                                && SAServiceChannel.this.callback != null) {
                            byte[] bytes = resultData.getByteArray("com.samsung.accessory.adapter.extra.READ_BYTES");
                            if (bytes != null) {
                                SAServiceChannel.this.callback.a(bytes);
                            }
                        }
                        return;
                    case 202:
                        if (SAServiceChannel.this.callback != null) {
                            SAServiceChannel.this.callback.a(resultData.getBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT"));
                        }
                        return;
                    case 203:
                        SAServiceChannel.this.callback.a(resultData.getString("com.samsung.accessory.adapter.extra.ERROR"),
                                resultData.getInt("com.samsung.accessory.adapter.extra.ERROR_ID"));
                        return;
                    default:
                        Log.w("SAServiceChannel", "Unhandled channel event:" + resultCode);
                        return;
                }
            }
        }
    }

    /**
     * Adds no behaviour; it exists only to bind the result receiver to the worker thread's looper,
     * where ResultReceiver posts its work as Runnables.
     */
    private static final class ReceiverHandler extends Handler {
        public ReceiverHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * The int results of the first two methods are ignored by the receiver above.
     */
    public interface a {
        int a(byte[] data);

        int a(String error, int errorId);

        void a(boolean timedOut);
    }

    public static final Creator<SAServiceChannel> CREATOR;

    static {
        com.samsung.android.sdk.accessory.g.a = new g();
        CREATOR = new Creator() {
            public final Object createFromParcel(Parcel parcel) {
                // Reads two bytes, then a long; any byte other than 1 reads as false.
                return new SAServiceChannel(parcel.readByte() == 1, parcel.readByte() == 1, parcel.readLong());
            }

            public final Object[] newArray(int i) {
                return null;
            }
        };
    }

    /**
     * Used by createFromParcel; the adapter, callback, handler, thread and result receiver all
     * stay null here.
     */
    SAServiceChannel(boolean e, boolean f, long channelId) {
        this.e = e;
        this.f = f;
        this.channelId = channelId;
    }

    SAServiceChannel(long channelId, SAAdapter adapter, a callback) {
        this.adapter = adapter;
        this.channelId = channelId;
        this.callback = callback;
        // The thread name carries the channel id, so channel 7 gives DataReceiver-7.
        this.dataReceiver = new HandlerThread("DataReceiver-" + this.channelId);
        this.dataReceiver.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Exceptions escaping the receiver thread are only printed with their stack trace.
                ex.printStackTrace();
            }
        });
        this.dataReceiver.start();
        // getLooper() blocks until the started thread has prepared its looper, and returns null
        // only if that thread is no longer alive.
        if (this.dataReceiver.getLooper() != null) {
            this.receiverHandler = new ReceiverHandler(this.dataReceiver.getLooper());
        } else {
            Log.d("SAServiceChannel", "mDataReceiver.getLooper() is null !!");
        }
        // If receiverHandler stayed null, ResultReceiver runs onReceiveResult on whichever thread
        // sends the result.
        this.eventReceiver = new EventCallBackResultReceiver(this.receiverHandler);
    }

    final ResultReceiver a() {
        return this.eventReceiver;
    }

    /**
     * The stored string becomes the first argument of every later write through a(byte[]).
     */
    final void a(String i) {
        this.i = i;
    }

    final boolean a(byte[] data) throws IOException {
        try {
            // Returns the adapter's result; a RemoteException from the binder call is rethrown as
            // IOException, so callers handle a single exception type.
            return this.adapter.a(this.i, this.channelId, data);
        } catch (RemoteException e) {
            throw new IOException("Write Failed.Samsung Accessory Framework is not connected/has died.");
        }
    }

    final long b() {
        return this.channelId;
    }

    /**
     * Ends the receiver thread once the channel is closed or discarded. A copy rebuilt from a
     * parcel has none.
     */
    final void c() {
        if (this.dataReceiver != null) {
            this.dataReceiver.quit();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match createFromParcel: e, then f, then channelId.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // True is written as 1 and false as 0, the values createFromParcel compares against.
        dest.writeByte((byte) (this.e ? 1 : 0));
        dest.writeByte((byte) (this.f ? 1 : 0));
        dest.writeLong(this.channelId);
    }

    private SAAdapter adapter;
    private long channelId;
    private a callback;
    private ReceiverHandler receiverHandler;
    private HandlerThread dataReceiver;
    private EventCallBackResultReceiver eventReceiver;
    private String i;
    private boolean e;
    private boolean f;
}
