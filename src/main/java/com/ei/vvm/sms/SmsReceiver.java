/*
 * Receives incoming SMS broadcasts, rebuilds SmsMessage objects from the intent's PDUs, joins
 * consecutive parts from the same sender into one body and dispatches that body by sender and
 * prefix. Bodies from the configured VVM or subscription numbers that start with a status, sync or
 * subscription prefix are parsed and passed to ApplicationLogic. A voicemail notification from the
 * answering number may be stopped from reaching other receivers. The Context of the latest
 * broadcast is kept in a field so the helper methods can read string resources, and errors are
 * caught and ignored.
 */
package com.ei.vvm.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ei.vvm.R;
import com.ei.vvm.client.EIVvmSmsSouscription;
import com.ei.vvm.client.VVMSmsStatusResponse;
import com.ei.vvm.client.VVMSmsSync;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.helpers.NetworkHelper;
import com.ei.vvm.helpers.NotificationHelper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holding the receiver's monitor, which ProcessMessage also locks, keeps a second
        // broadcast from replacing the context field while this one is processed.
        synchronized (this) {
            NotificationHelper.displayDebug(context, "[D]", "SmsReceiver triggered");

            this.context = context;

            try {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObj = (Object[]) bundle.get("pdus");
                    List<SmsMessage> messages = new ArrayList<SmsMessage>();

                    // With no pdus extra the list stays empty, and ProcessMessages then does
                    // nothing.
                    if (pdusObj != null)
                        for (Object aPdusObj : pdusObj) {
                            // The format extra tells createFromPdu how to decode each PDU. It
                            // comes from the same bundle key on every pass.
                            String format = bundle.getString("format");

                            messages.add(SmsMessage.createFromPdu((byte[]) aPdusObj, format));
                        }

                    ProcessMessages(messages);
                }

            } catch (Exception e) {

            }

        }
    }

    private void ProcessMessages(List<SmsMessage> msgs) {
        String body = "";
        String from = "";

        if (msgs.size() > 0) {
            NotificationHelper.displayDebug(context, "[D]", Integer.toString(msgs.size()) + " SMS Received");

            for (SmsMessage currentSMS : msgs) {

                // A null sender address throws on the equals call below. onReceive catches that,
                // and the whole batch is dropped.
                String SMSfrom = currentSMS.getOriginatingAddress();

                if (from.length() == 0)
                    from = SMSfrom;

                // Example: for parts A1 and A2 from X, then B1 from Y, the body A1A2 is processed
                // for X when B1 arrives. B1 is then processed for Y after the loop.
                if (!SMSfrom.equals(from) && body.length() > 0) {
                    ProcessMessage(from, body);
                    body = "";
                    from = SMSfrom;
                }

                String smsText = currentSMS.getMessageBody();
                String smsData = new String(currentSMS.getUserData(), Charset.forName("UTF-8"));

                // The text body is preferred. A data SMS with no text contributes its raw user
                // data decoded as UTF-8. A part with neither ends the method, and the body
                // collected so far is dropped.
                if (smsText != null && smsText.length() > 0)
                    body += smsText;
                else if (smsData.length() > 0)
                    body += smsData;
                else
                    return;

            }

            ProcessMessage(from, body);

        }
    }

    private synchronized void ProcessMessage(String from, String body) {
        NotificationHelper.displayDebug(context, "[D]Processing SMS from " + from, body);

        String vvmCommand = "";

        // A body from either configured number becomes the command only when it starts with one of
        // the three recognised prefixes.
        if (from.equals(context.getString(R.string.sms_vvm_number)) || from.equals(context.getString(R.string.sms_subscribe_number)))
        {
            if (!body.isEmpty())
            if (body.startsWith("//VVM:STATUS:") || body.startsWith("//VVM:SYNC:") || body.startsWith("VVM="))
                vvmCommand = body;
            else if (!vvmCommand.isEmpty())
                vvmCommand += body;
        }
        else if (from.equals(context.getString(R.string.repondeur))) {
            // If the user chose to delete voicemail SMS, the network is up and auto-sync is on,
            // abortBroadcast keeps this ordered broadcast from reaching lower-priority receivers.
            if (body.startsWith(context.getString(R.string.voicemail_notification_header))) {
                if (ApplicationLogic.getInstance(context).shouldDeleteVoicemailSMS() && NetworkHelper.isNetworkAvailable(context) && (ApplicationLogic.getInstance(context).getAutoSync()))
                    abortBroadcast();
            }
        }

        try {

            // The prefix selects the parser. Parse errors and callback errors are caught and
            // ignored, so the broadcast still completes.
            if (!vvmCommand.isEmpty() && vvmCommand.startsWith("//VVM:STATUS:")) {
                VVMSmsStatusResponse statusResponse = new VVMSmsStatusResponse(vvmCommand);
                ApplicationLogic.getInstance(context).onSmsStatusRecived(statusResponse);

            } else if (!vvmCommand.isEmpty() && vvmCommand.startsWith("//VVM:SYNC:")) {
                VVMSmsSync sync = new VVMSmsSync(vvmCommand);
                ApplicationLogic.getInstance(context).onSmsSyncRecived(sync);

            } else if (!vvmCommand.isEmpty() && vvmCommand.startsWith("VVM=")) {
                EIVvmSmsSouscription subscription = new EIVvmSmsSouscription(vvmCommand);
                ApplicationLogic.getInstance(context).onSmsSubscriptionReceived(subscription);

            }

        } catch (Exception x) {

        }

    }

}
