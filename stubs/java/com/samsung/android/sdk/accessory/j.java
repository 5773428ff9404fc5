// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.android.sdk.accessory;

/**
 * Stand-in accessor, written from its callers: SAServiceDescription's static block sets a; no
 * member of it is called.
 */
public abstract class j {

    public static j a;
}
