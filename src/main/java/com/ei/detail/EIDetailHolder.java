package com.ei.detail;

/**
 * This class is used to display a holder to add sub details
 *
 */
public class EIDetailHolder extends EIDetailElement {

    public EIDetailHolder(String description, int layoutId) {

        super(description, null, layoutId);
    }

    public EIDetailHolder(int layoutId) {

        super(null, null, layoutId);
    }

}
