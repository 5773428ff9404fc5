package com.samsung.accessory.api;

/**
 * Stand-in accessor, written from its callers: what SAServiceDescription's static block sets.
 */
final class j extends com.samsung.android.sdk.accessory.j {
}
