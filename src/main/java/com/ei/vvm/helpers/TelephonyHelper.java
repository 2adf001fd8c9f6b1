/*
 * Decides whether the device holds a SIM matching reference values kept in string resources and
 * returns the outcome as a TelephonyResponse. getValidSim runs each active subscription through
 * checkValidInfo and takes the first match. Below Android Q, when nothing matched and not every
 * SIM was a clear mismatch, it retries with the TelephonyManager operator code. Closing rules turn
 * the remaining cases into a known-wrong SIM or a valid-but-unknown one.
 */
package com.ei.vvm.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ei.vvm.R;

import java.util.List;

public class TelephonyHelper {

    @SuppressLint("MissingPermission")
    public static TelephonyResponse getValidSim(Context context) {
        // Defaults that stay when the subscription list is null and no fallback match is found:
        // not valid, unknown SIM, subscription id -1, empty identifier.
        TelephonyResponse response = new TelephonyResponse();
        response.isValid = false;
        response.unknownSim = true;
        response.subscriptionId = -1;
        response.pseudoUuid = "";
        // Without the permission only the flags are set and the response is returned without
        // reading subscriptions.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            response.unknownSim = false;
            response.isValid = false;
            return response;
        }
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        int numberOfInvalidSim = 0;
        if (subscriptions != null) {
            for (SubscriptionInfo si : subscriptions) {
                String iccid = "";
                String mcc;
                String mnc;
                String mccmnc = "";
                int carrierId = -1;
                // Q and later give MCC and MNC as strings plus a carrier id; older levels give
                // integers and leave carrierId at -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iccid = si.getIccId();
                    mcc = si.getMccString();
                    mnc = si.getMncString();
                    carrierId = si.getCarrierId();
                } else {
                    iccid = si.getIccId();
                    mcc = Integer.toString(si.getMcc());
                    mnc = Integer.toString(si.getMnc());
                    // An integer MNC loses its leading zeros, so it is padded to the reference
                    // length; for example, 1 becomes 01 when the reference has two characters.
                    String mncRef = context.getString(R.string.sim_valid_mnc);
                    while (mnc.length() < mncRef.length()) {
                        mnc = "0" + mnc;
                    }
                }
                // mccmnc is always empty in this loop, so only the ICCID, MCC/MNC and carrier id
                // tests can match.
                int check = TelephonyHelper.checkValidInfo(context, iccid, mcc, mnc, mccmnc, carrierId);
                if (check == 1) {
                    response.isValid = true;
                    response.subscriptionId = si.getSubscriptionId();
                    String number = si.getNumber();
                    // The first matching subscription wins, and its identifier falls back from
                    // ICCID to phone number to the reference ICCID string.
                    if (!isEmpty(iccid)) {
                        response.pseudoUuid = iccid;
                        break;
                    } else if (!isEmpty(number)) {
                        response.pseudoUuid = number;
                        break;
                    } else {
                        response.pseudoUuid = context.getString(R.string.sim_valid_iccid);
                        break;
                    }
                } else if (check == 0) {
                    numberOfInvalidSim++;
                }
            }
        }
        // The fallback runs when no list came back, when the list is empty, or when at least one
        // subscription gave no data.
        if (!response.isValid && (subscriptions == null || subscriptions.size() != numberOfInvalidSim || subscriptions.size() == 0)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String mccmnc = tm.getSimOperator();
                String iccid = "";
                // Only the operator code is compared here, by prefix; no subscription is tied to
                // the result, so subscriptionId stays -1.
                int check = TelephonyHelper.checkValidInfo(context, iccid, "", "", mccmnc, -1);
                if (check == 1) {
                    response.isValid = true;
                    response.subscriptionId = -1;
                    String number = tm.getLine1Number();
                    if (!isEmpty(number)) {
                        response.pseudoUuid = number;
                    } else {
                        response.pseudoUuid = context.getString(R.string.sim_valid_iccid);
                    }
                }
            }
        }
        // Every subscription was a clear mismatch (an empty list counts too), so the SIM is known
        // to be wrong.
        if (!response.isValid && subscriptions != null && subscriptions.size() == numberOfInvalidSim) {
            response.unknownSim = false;
        }
        // Some subscription could not be judged, so the SIM is accepted as valid but unknown,
        // keeping subscriptionId -1.
        if (!response.isValid && subscriptions != null && subscriptions.size() != numberOfInvalidSim) {
            response.isValid = true;
            response.unknownSim = true;
            response.pseudoUuid = context.getString(R.string.sim_valid_iccid);
        }
        return response;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Compare the SIM data with the reference values.
     *
     * @return 1 if a value matches, -1 if there was no data to compare, 0 otherwise
     */
    private static int checkValidInfo(Context context, String iccid, String mcc, String mnc, String mmcmnc, int carrierId) {
        // parseInt throws if the carrier id resource is not an integer.
        String iccidR = context.getString(R.string.sim_valid_iccid);
        String mccR = context.getString(R.string.sim_valid_mcc);
        String mncR = context.getString(R.string.sim_valid_mnc);
        String mccmncR = mccR + mncR;
        int carrierIdR = Integer.parseInt(context.getString(R.string.sim_valid_carrier_id));

        // Counts tests that could not run: an empty ICCID reference, an empty MCC or MNC, an empty
        // operator code, or carrierId -1 when it differs from the reference. ICCID and operator
        // code match by prefix, MCC and MNC exactly.
        int noData = 0;
        if (!isEmpty(iccidR)) {
            if (iccid.startsWith(iccidR)) {
                return 1;
            }
        } else {
            noData++;
        }
        if (!isEmpty(mcc) && !isEmpty(mnc)) {
            if (mcc.equals(mccR) && mnc.equals(mncR)) {
                return 1;
            }
        } else {
            noData++;
        }
        if (!isEmpty(mmcmnc)) {
            if (mmcmnc.startsWith(mccmncR)) {
                return 1;
            }
        } else {
            noData++;
        }
        if (carrierId != carrierIdR) {
            if (carrierId == -1) {
                noData++;
            }
        } else {
            return 1;
        }
        // Example: an empty ICCID reference, an empty mccmnc and carrierId -1 against a different
        // reference give 3, so a mismatching MCC/MNC returns 0.
        if (noData == 4) {
            return -1;
        } else {
            return 0;
        }
    }
}
