package com.ei.views;

/**
 * A view that can show an error state (R.attr.state_error).
 */
public interface EIStateErrorInterface {

    /**
     * The views shown refresh their drawable state only when the flag changes.
     */
    void setInError(boolean inError);

    boolean isInError();
}
