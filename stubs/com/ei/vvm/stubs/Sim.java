package com.ei.vvm.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ei.vvm.R;

import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the phone's SIM card: one active subscription of the operator the app expects, set
 * through Robolectric's telephony shadows from the app's sim_valid_* resources (ICCID prefix,
 * MCC/MNC, carrier id).
 */
public final class Sim {

    public static final int SUBSCRIPTION_ID = 1;

    private Sim() {
    }

    /**
     * Inserts the operator's SIM whose ICCID is the app's sim_valid_iccid followed by {@code serial};
     * two serials make two SIM cards.
     *
     * @return its ICCID
     */
    public static String insert(Context context, String serial) {
        String iccid = context.getString(R.string.sim_valid_iccid) + serial;
        String mcc = context.getString(R.string.sim_valid_mcc);
        String mnc = context.getString(R.string.sim_valid_mnc);
        int carrierId = Integer.parseInt(context.getString(R.string.sim_valid_carrier_id));
        SubscriptionInfo info = SubscriptionInfoBuilder.newBuilder()
                .setId(SUBSCRIPTION_ID)
                .setSimSlotIndex(0)
                .setIccId(iccid)
                .setMcc(mcc)
                .setMnc(mnc)
                .setCarrierId(carrierId)
                .buildSubscriptionInfo();
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(info);
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setSimOperator(mcc + mnc);
        telephony.setSimCarrierId(carrierId);
        return iccid;
    }
}
