/*
 * Lets callers ask whether playback is currently running.
 */
package com.ei.vvm.interfaces;

public interface CurrentPlayer {
    boolean isPlaying();
}
