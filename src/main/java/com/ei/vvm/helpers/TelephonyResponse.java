/*
 * Result of TelephonyHelper.getValidSim; callers read the public fields directly.
 */
package com.ei.vvm.helpers;

public class TelephonyResponse {
    public boolean isValid;
    public boolean unknownSim;
    public Integer subscriptionId;
    public String pseudoUuid;
}
