/*
 * Exposes the custom IPC permission name as a constant for code use.
 */
package ru.draravik.android.extn.smgear2;

public final class Manifest {
  public static final class permission {
    public static final String IPC = "ru.draravik.android.IPC";
  }
}
