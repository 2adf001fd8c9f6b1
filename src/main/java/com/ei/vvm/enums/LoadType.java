package com.ei.vvm.enums;

/**
 * Type de demande choisi pour loadActivity
 */
public enum LoadType {
    /**
     * Selects whether loadActivity runs an activation or a subscription request.
     */
    ACTIVATION,
    SOUSCRIPTION
}
