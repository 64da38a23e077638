/*
 * No-argument callback used to signal that a location has changed.
 */
package com.dorrerio.quickturn.listeners;

public interface OnLocationChanged {
    void onLocationChanged();
}
