/*
 * Sends fixed texts as binary data SMS to configured numbers on a configured port. Each public
 * method takes its number and text from string resources and calls sendSms. sendSms prefers the
 * SmsManager of the SIM reported by TelephonyHelper and falls back to the default manager when the
 * SIM is unknown or the lookup throws. Send errors are caught and ignored.
 */
package com.ei.vvm.sms;

import android.content.Context;
import android.telephony.SmsManager;

import com.ei.vvm.R;
import com.ei.vvm.helpers.TelephonyHelper;
import com.ei.vvm.helpers.TelephonyResponse;

public class SmsSender {

    private static void sendSms(String phoneNumber, String text, int port,Context context) {
        try {
            SmsManager smsManager = SmsManager.getDefault();

            try {
                TelephonyResponse tr = TelephonyHelper.getValidSim(context);
                if (!tr.unknownSim)
                    smsManager = SmsManager.getSmsManagerForSubscriptionId(tr.subscriptionId);
            } catch (Exception ex) {

            }

            // getBytes uses the platform default charset. No sent or delivery intents are passed,
            // so the outcome of the send is never reported back.
            byte[] data = text.getBytes();

            smsManager.sendDataMessage(phoneNumber,null,(short)port,data, null,null);

        } catch (Exception x)
        {

        }
    }

    public static void sendSmsStatus(Context context)
    {
        sendSms(context.getString(R.string.sms_vvm_number), context.getString(R.string.sms_status_text), Integer.parseInt(context.getString(R.string.sms_vvm_port)),context);
    }

    public static void sendSmsSubscription(Context context)
    {
        sendSms(context.getString(R.string.sms_subscribe_number), context.getString(R.string.sms_subscribe_text), Integer.parseInt(context.getString(R.string.sms_vvm_port)),context);
    }

    public static void sendSmsActivation(Context context)
    {
        sendSms(context.getString(R.string.sms_vvm_number), context.getString(R.string.sms_activation_text), Integer.parseInt(context.getString(R.string.sms_vvm_port)),context);
    }

}
