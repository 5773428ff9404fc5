/*
 * Five sensor states in declared order: Off, then four colour levels.
 */
package ru.draravik.android.extn.ssw2.shared;

public
enum  SensorTempr {
    Off,
	Cold,
	Green,
	Yellow,
	Red
}
