/*
 * Callback told the new volume level whenever it changes.
 */
package com.ei.vvm.interfaces;

public interface HomeActivityVolumeEventListener {
    void onVolumeChanged(int volumeLevel);
}
