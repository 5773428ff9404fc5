// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung SDK's exception, written from its callers: the accessory package
 * throws it on a device that it does not support.
 */
public class SsdkUnsupportedException extends Exception {

    /**
     * Takes only a message here, while the SDK's exception also carries an error type.
     */
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
