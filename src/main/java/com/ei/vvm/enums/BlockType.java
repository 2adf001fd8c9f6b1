package com.ei.vvm.enums;

/**
 * Type de bloquage de VVM
 */
public enum BlockType {

    /**
     * Each constant names one kind of block; their order is not relied on here.
     */
    FORFAIT_NONEIT,
    SOUSCRIPTION_ECHOUEE,
    BOITEVOCALE_INDISPONIBLE,
    ACTIVATION_ECHOUEE,
    OFFRE_INCOMPATIBLE
}
