// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Accessory package, written from its callers: only Samsung devices are
 * supported.
 */
public class SA {

    public void initialize(Context context) throws SsdkUnsupportedException {
        // Ignores context and checks only the maker, unlike the SDK, which also checks its
        // framework.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not a Samsung device");
        }
    }
}
