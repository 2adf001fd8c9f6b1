/*
 * States set by EIVvmSmsSouscription's parser; UNINITALIZED is the starting and
 * unrecognized-content state.
 */
package com.ei.vvm.client;

public enum EISouscriptionState {
    OK,
    PRESENT,
    DENIED,
    ERROR,
    UNKNOWN,
    UNINITALIZED
}
