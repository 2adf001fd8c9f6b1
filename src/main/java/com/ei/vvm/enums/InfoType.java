package com.ei.vvm.enums;

/**
 * Type d'info pour les fenetres d'info
 */
public enum InfoType {

    /**
     * Selects which info window content to show.
     */
    PREMIER_LANCEMENT,
    SOUSCRIPTION,
    ACTIVATION
}
