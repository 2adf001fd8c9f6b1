package com.ei.vvm.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.ei.vvm.R;
import com.icegreen.greenmail.store.StoredMessage;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.mail.Flags;

import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the operator's SMS side of visual voicemail. It reads the data SMS the app sent
 * (recorded by Robolectric's SmsManager shadow) and answers as the operator would, from its account
 * state and the mailbox of a {@link VoicemailPlatform}: STATUS with a "//VVM:STATUS:" reply (st=U
 * while the number has no subscription, P until activated, then R), the activation text activates,
 * the subscription text gets a "VVM=" reply, and a voicemail deposited on an activated account is
 * announced with a "//VVM:SYNC:ev=NM" notice. Numbers, port and texts are the app's own resources.
 * Replies reach the app as the phone delivers them: an SMS-DELIVER PDU in an ordered SMS_RECEIVED
 * (text) or DATA_SMS_RECEIVED (data) broadcast, which requires RECEIVE_SMS of its receivers; the
 * main looper is then run. The data broadcast carries no sms:// URI: Robolectric registers the
 * manifest's receivers with their actions only, and such a filter refuses an intent with data.
 */
public class Operator {

    private final Context context;
    private final VoicemailPlatform platform;
    private Date subscribedSince = new Date();
    private boolean subscriptionAllowed = true;
    private boolean activated;

    /** A subscribed, not yet activated account on {@code platform}; forgets SMS the app sent before. */
    public Operator(Context context, VoicemailPlatform platform) {
        this.context = context.getApplicationContext();
        this.platform = platform;
        for (SmsManager manager : smsManagers()) {
            shadowOf(manager).clearLastSentDataMessageParams();
        }
    }

    /** Sets when the number subscribed to the service; null: not subscribed (STATUS answers st=U). */
    public void setSubscribedSince(Date since) {
        subscribedSince = since;
    }

    /** Whether a subscription request from this number is accepted (otherwise VVM=DENIED). */
    public void setSubscriptionAllowed(boolean allowed) {
        subscriptionAllowed = allowed;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Answers each data SMS the app sent to the operator's numbers since the last call.
     *
     * @return the texts answered, in the order handled
     */
    public List<String> answerSentSms() {
        List<String> answered = new ArrayList<>();
        for (SmsManager manager : smsManagers()) {
            ShadowSmsManager shadow = shadowOf(manager);
            // The shadow keeps only the last data SMS per manager, so when two are sent between
            // calls only the later one is answered.
            ShadowSmsManager.DataMessageParams sent = shadow.getLastSentDataMessageParams();
            shadow.clearLastSentDataMessageParams();
            if (sent == null) {
                continue;
            }
            String to = sent.getDestinationAddress();
            String text = new String(sent.getData(), StandardCharsets.UTF_8);
            if (!to.equals(string(R.string.sms_vvm_number)) && !to.equals(string(R.string.sms_subscribe_number))) {
                continue;
            }
            if (text.equals(string(R.string.sms_subscribe_text))) {
                deliverText(to, "VVM=" + subscribe());
            } else if (text.equals(string(R.string.sms_activation_text))) {
                activated |= subscribedSince != null;
                deliverData(to, status());
            } else if (text.equals(string(R.string.sms_status_text))) {
                deliverData(to, status());
            } else {
                continue;
            }
            answered.add(text);
        }
        return answered;
    }

    /**
     * Deposits a voicemail on the platform and, if the account is activated, sends the SYNC notice.
     *
     * @return the voicemail's Message-ID
     */
    public String deposit(String caller, Date date, int durationSeconds, byte[] amr) throws Exception {
        String messageId = platform.deposit(caller, date, durationSeconds, amr);
        if (activated) {
            long uid = 0;
            int unseen = 0;
            for (StoredMessage stored : platform.inbox()) {
                if (messageId.equals(stored.getMimeMessage().getMessageID())) {
                    uid = stored.getUid();
                }
                if (!stored.isSet(Flags.Flag.SEEN) && !stored.isSet(Flags.Flag.DELETED)) {
                    unseen++;
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm Z", Locale.ROOT);
            deliverData(string(R.string.sms_vvm_number), "//VVM:SYNC:ev=NM;id=" + uid + ";c=" + unseen + ";t=v"
                    + (caller == null ? "" : ";s=" + caller) + ";dt=" + format.format(date) + ";l=" + durationSeconds);
        }
        return messageId;
    }

    /** Delivers a text SMS from {@code from} to the app. */
    public void deliverText(String from, String body) {
        deliver(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, SmsPdu.text(from, body, new Date()));
    }

    /** Delivers a data SMS from {@code from} to the app's VVM port. */
    public void deliverData(String from, String payload) {
        int port = Integer.parseInt(string(R.string.sms_vvm_port));
        deliver(Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION,
                SmsPdu.data(from, port, payload.getBytes(StandardCharsets.UTF_8), new Date()));
    }

    private void deliver(String action, byte[] pdu) {
        Intent intent = new Intent(action);
        intent.putExtra("pdus", new byte[][] {pdu});
        intent.putExtra("format", "3gpp");
        context.sendOrderedBroadcast(intent, Manifest.permission.RECEIVE_SMS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        if (subscribedSince == null) {
            return "//VVM:STATUS:st=U;rc=3";
        }
        return "//VVM:STATUS:st=" + (activated ? "R" : "P") + ";rc=0;srv=" + platform.getHost() + ";ipt="
                + platform.getPort() + ";u=" + platform.getLogin() + ";pw=" + platform.getPassword();
    }

    /** The subscription outcome; the date is UTC wall-clock time, as the app reads it. */
    private String subscribe() {
        if (!subscriptionAllowed) {
            return "DENIED";
        }
        if (subscribedSince == null) {
            subscribedSince = new Date();
            return "OK";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "PRESENT;" + format.format(subscribedSince);
    }

    /** The default SmsManager, the SIM's, and those of the active subscriptions. */
    private Set<SmsManager> smsManagers() {
        Set<SmsManager> managers = new LinkedHashSet<>();
        managers.add(SmsManager.getDefault());
        managers.add(SmsManager.getSmsManagerForSubscriptionId(Sim.SUBSCRIPTION_ID));
        List<SubscriptionInfo> active = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
        if (active != null) {
            for (SubscriptionInfo info : active) {
                managers.add(SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId()));
            }
        }
        return managers;
    }

    private String string(int id) {
        return context.getString(id);
    }
}
