package com.ei.views;

/**
 * A view that switches its text appearance with its drawable state (EIStyleState attributes).
 */
public interface EIStyleStateInterface {

    /**
     * Called after each drawable state refresh to apply the style matching the new state.
     */
    void refreshStyleState();
}
