// Stand-in for a part of the Samsung Accessory SDK, which cannot be had here: see README.md.
package com.samsung.accessory.api;

/**
 * Stand-in accessor, written from its callers: what SAServiceDescription's static block sets.
 */
final class j extends com.samsung.android.sdk.accessory.j {
}
