package com.ei.vvm.enums;

/**
 * Used to know if we have to go back to HomeActivity or LoaderActivity on BackButton click
 */
public enum Stage {

    /**
     * Tells the back button which activity to return to.
     */
    HomeActivity,
    LoaderActivity
}
