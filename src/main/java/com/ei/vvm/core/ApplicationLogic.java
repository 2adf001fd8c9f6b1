/*
 * Decides which setup stage the voicemail app is in, drives the SMS exchanges that configure it,
 * and runs message synchronization against the mailbox server. One process-wide instance reads and
 * writes persisted settings: outgoing SMS record send times and counters, and incoming SMS replies
 * store the config, status and subscription that getCurrentApplicationStatus and getLoaderNextStep
 * later read. syncMessages starts an asynchronous VVMClient run with this object as listener. The
 * callbacks then update the pending delete list, read flags, last-sync date and notifications.
 * syncInProgress blocks a second run until a callback clears it. A SIM change detected by
 * evaluateIsNewIccid wipes all configuration through cleanConfigurationAndSmsData.
 */
package com.ei.vvm.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ei.vvm.R;
import com.ei.vvm.client.EISouscriptionState;
import com.ei.vvm.client.EIVvmSmsSouscription;
import com.ei.vvm.client.VVMClient;
import com.ei.vvm.client.VVMConfig;
import com.ei.vvm.client.VVMMessage;
import com.ei.vvm.client.VVMSmsStatusResponse;
import com.ei.vvm.client.VVMSmsSync;
import com.ei.vvm.client.VVMStatus;
import com.ei.vvm.client.VVMSyncEvents;
import com.ei.vvm.client.interfaces.VVMClientTaskCompletedListener;
import com.ei.vvm.client.interfaces.VVMClientTaskResponse;
import com.ei.vvm.controls.activities.FirstLaunchActivity;
import com.ei.vvm.enums.ApplicationStatus;
import com.ei.vvm.helpers.DateHelper;
import com.ei.vvm.helpers.FileHelper;
import com.ei.vvm.helpers.ImageHelper;
import com.ei.vvm.helpers.IntentsHelper;
import com.ei.vvm.helpers.NetworkHelper;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.helpers.TelephonyHelper;
import com.ei.vvm.sms.SmsSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Implements the client listener, so the three onVvmClient callbacks below receive the outcome of
 * each run started by syncMessages.
 */
public class ApplicationLogic implements VVMClientTaskCompletedListener {

    /**
     * Five minutes in milliseconds (5 × 60 × 1000); the minimum gap automaticSync keeps between
     * syncs unless told to bypass it.
     */
    public final static long FIVE_MINUTES = 300000;
    /**
     * Epoch date used as the "never" value for stored dates; the time elapsed since it is so large
     * that every waiting-time check passes at once.
     */
    private final static Date zero = new Date(0);
    /**
     * Set when a sync could not run (no network, or a throwable from a sync triggered by SMS);
     * cleared only when a completed run reports deleted uids.
     */
    public static Boolean IsSyncNeeded = false;
    /**
     * Shared static settings, assigned in the constructor and used by every method here.
     */
    private static ApplicationSettings applicationSettings;
    private static ApplicationParameters applicationParameters;
    private static MessageManager messageManager;

    /**
     * Created lazily by getInstance; the context given to the first call is kept for the life of
     * the process.
     */
    private static ApplicationLogic instance = null;
    private final Context context;

    /**
     * True from the moment an async run starts until one of the listener callbacks clears it;
     * while true, syncMessages starts nothing.
     */
    private boolean syncInProgress = false;
    private boolean shouldOpenSlidingMenu = false;

    /**
     * Set from outside through setMessageManagerReady; syncMessages refuses to start only while
     * this is false and the message manager reports it is working.
     */
    private boolean messageManagerReady = false;

    /**
     * Formatted phone number cached by getPrettyMsisdn; null means it must be rebuilt.
     */
    private String prettyMsisdn;

    private ApplicationLogic(Context context) {
        this.context = context;
        applicationSettings = ApplicationSettings.getInstance();
        applicationParameters = ApplicationParameters.getInstance(context);
    }

    /**
     * Later calls return the same object and ignore their context argument.
     */
    public static ApplicationLogic getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationLogic(context);
        }
        return instance;
    }

    /**
     * Returns true only if a run was actually started; refusals are explained to the user with a
     * toast.
     */
    public boolean manualSync() {
        return syncMessages(true);
    }

    /**
     * Does nothing when auto sync is off. Otherwise, unless bypassTimer is set, it skips runs too
     * close to the last one. Example: last sync at 12:00:00 and now 12:03:00 gives 180000 ms,
     * which is under 300000, so nothing happens.
     */
    public void automaticSync(boolean bypassTimer) {
        if (applicationSettings.getAutoSync() == false) {
            return;
        } else {
            if (bypassTimer == false) {
                Date now = new Date();
                Date lastSync = applicationSettings.getLastSyncDate();

                if (now.getTime() - lastSync.getTime() < ApplicationLogic.FIVE_MINUTES) {
                    return;
                }
            }

            syncMessages(false);
        }
    }

    /**
     * Checks run in order: no run in progress, message manager usable, network present, config
     * stored. explainKO only controls whether the refusal toasts are shown.
     */
    private boolean syncMessages(boolean explainKO) {
        boolean syncStarted = false;

        if (syncInProgress == false) {
            // The run is refused only when both conditions hold; an idle manager lets the sync go
            // ahead even if it was never flagged ready.
            if (messageManagerReady == false && getMessageManager().isWorking()) {
                if (explainKO) {
                    Toast.makeText(this.context, this.context.getString(R.string.toast_sync_abort_message_manager_not_ready_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without network the request is remembered through IsSyncNeeded so it can be
                // retried later.
                if (!NetworkHelper.isNetworkAvailable(context)) {
                    ApplicationLogic.IsSyncNeeded = true;
                    if (explainKO) {
                        Toast.makeText(this.context, this.context.getString(R.string.toast_sync_abort_no_network_text), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    VVMConfig config = applicationSettings.getVvmConfig();

                    if (config == null) {
                        if (explainKO) {
                            Toast.makeText(this.context, this.context.getString(R.string.toast_sync_abort_no_config_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // This toast is shown for automatic runs too, not just manual ones.
                        Toast.makeText(this.context, this.context.getString(R.string.toast_sync_text), Toast.LENGTH_SHORT).show();
                        // The flag is raised before the async call, so a call arriving while the
                        // run is underway returns false.
                        syncInProgress = true;
                        // Sends the local message uids, the uids already read and the pending
                        // delete list; the response hands back deleted uids, uids to mark as read
                        // and new messages, all handled in onVvmClientTaskCompletion.
                        VVMClient.executeAsync(
                                config,
                                applicationSettings.getUseTls(),
                                getMessageManager().getAllOriginalUids(),
                                getMessageManager().getAllReadOriginalUids(),
                                applicationSettings.getDeleteList(),
                                this, null);
                        // The sync notification shown here is hidden again by the completion and
                        // connection-failure callbacks.
                        NotificationHelper.displaySync(this.context);
                        IntentsHelper.sendMessagesHaveBeenSynced(this.context);
                        syncStarted = true;
                    }
                }
            }
        }

        return syncStarted;
    }

    /**
     * Removes messages locally at once and queues their server-side uids for deletion on the next
     * sync.
     */
    public void deleteMessages(String[] hashedUids) {
        // The records are fetched before the local delete so their original uids can still be read
        // afterwards.
        MessageData[] md = getMessageManager().getMessages(hashedUids);
        getMessageManager().deleteMessages(context, hashedUids);
        IntentsHelper.sendMessagesHaveBeenSynced(this.context);

        // Without a config only the local copies are removed; nothing is queued for the server.
        VVMConfig cfg = applicationSettings.getVvmConfig();
        if (cfg != null) {
            String[] originalUids = new String[md.length];

            for (int i = 0; i < md.length; i++) {
                originalUids[i] = md[i].getOriginalUid();
            }
            String[] todelete = applicationSettings.getDeleteList();

            // Merges into the existing queue without duplicates. Example: queue [a, b] and deleted
            // [b, c] gives [a, b, c].
            if (todelete.length == 0) {
                applicationSettings.setDeleteList(originalUids);
            } else {
                ArrayList<String> to_delete_list = new ArrayList<String>();
                Collections.addAll(to_delete_list, todelete);
                for (String o : originalUids) {
                    if (to_delete_list.contains(o) == false) {
                        to_delete_list.add(o);
                    }
                }
                applicationSettings.setDeleteList(to_delete_list.toArray(new String[to_delete_list.size()]));
            }

            // Not bypassing the timer means the deletion reaches the server now only if auto sync
            // is on and five minutes have passed; otherwise it waits in the queue.
            automaticSync(false);
        }
    }

    public void deleteAllMessagesOfOtherMsisdn() {
        getMessageManager().deleteAllMessagesOfOtherMsisdn(context, applicationSettings.getMsisdn());
    }

    public MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(this.context);
        }

        return messageManager;
    }

    public String getMsisdn() {
        return applicationSettings.getMsisdn();
    }

    /**
     * A ten-digit number starting with 0 is split into pairs. Example: "0612345678" becomes "06 12
     * 34 56 78 ", with a trailing space, because every pair gets a space appended. Any other
     * number is returned unchanged.
     */
    public String getPrettyMsisdn() {
        // The cache is cleared when a status reply stores a number.
        if (prettyMsisdn == null) {
            prettyMsisdn = getMsisdn();
            if (prettyMsisdn.length() == 10 && prettyMsisdn.startsWith("0")) {
                prettyMsisdn = prettyMsisdn.replaceAll("([0-9]{2})", "$1 ");
            }
        }

        return prettyMsisdn;
    }

    public boolean getDeleteConfirm() {
        return applicationSettings.getDeleteConfirm();
    }

    public boolean getAutoSync() {
        return applicationSettings.getAutoSync();
    }

    public boolean getUseTls() {
        return applicationSettings.getUseTls();
    }

    public boolean getIfSyncInProgress() {
        return this.syncInProgress;
    }

    /**
     * The SIM identity stored and compared by evaluateIsNewIccid is this pseudo id of the valid
     * SIM.
     */
    private String getCurrentIccid() {
        return TelephonyHelper.getValidSim(context).pseudoUuid;
    }

    public boolean getAutoPlay() {
        return applicationSettings.getAutoPlay();
    }

    public boolean isNavigationDrawerAvatarEnabled() {
        return applicationParameters.isNavigationDrawerAvatarEnabled();
    }

    public boolean isTutorialEnabled() {
        return applicationParameters.isTutorialEnabled();
    }

    public boolean isFAQEnabled() {
        return applicationParameters.isFAQEnabled();
    }

    public boolean isGooglePlayStoreEnabled() {
        return applicationParameters.isGooglePlayStoreEnabled();
    }

    public boolean isEITSubscriptionEnabled() {
        return applicationParameters.isEITSubscriptionEnabled();
    }

    public boolean displayDebugEnvironement() {
        return applicationParameters.displayDebugEnvironment();
    }

    public boolean displayDebugTLS() {
        return applicationParameters.displayDebugTLS();
    }

    public boolean shouldDeleteVoicemailSMS() {
        return applicationParameters.shouldDeleteVoicemailSMS();
    }

    public boolean displayDebugSyncSMSNotification() {
        return applicationParameters.displayDebugSyncSMSNotification();
    }

    /**
     * Resetting to the epoch makes the next automaticSync pass its five-minute check.
     */
    public void clearLastSync() {
        applicationSettings.setLastSyncDate(ApplicationLogic.zero);
    }

    /**
     * Returns the seconds left before a status SMS may be sent again; zero or negative means it
     * may be sent now. The wait comes from a string resource, with 60000 ms if that does not
     * parse. Example: 60000 ms wait and a send 20000 ms ago gives (60000 − 20000) / 1000 = 40.
     */
    public int getDelayBeforeNextSmsStatusSend() {
        Date now = new Date();
        Date lastStatusSent = applicationSettings.getLastSendSmsStatusDate();
        long result = 60000;

        String ResultStr = context.getString(R.string.sms_vvm_waiting_time);

        VVMSmsStatusResponse statusResponse = applicationSettings.getVVMSmsStatusResponse();
        VVMStatus status = statusResponse != null ? statusResponse.getVvmStatus() : null;
        EISouscriptionState eiSouscriptionState = applicationSettings.getEIVvmSmsSouscription().getEiSouscriptionState();

        // While the status is Unknown and the subscription is OK or PRESENT, the longer
        // subscription wait applies to status SMS instead.
        if (status == VVMStatus.Unknown && (eiSouscriptionState == EISouscriptionState.OK || eiSouscriptionState == EISouscriptionState.PRESENT)) {
            ResultStr = context.getString(R.string.sms_subscribe_waiting_time);
        }
        // A non-numeric resource leaves the default in place; the exception is swallowed.
        try {
            result = Long.parseLong(ResultStr);
        } catch (Exception e) {

        }

        // After a reset to the epoch the elapsed time is huge, so the result is strongly negative
        // and the SMS is allowed.
        long diff = now.getTime() - lastStatusSent.getTime();
        return (int) ((result - diff) / 1000);
    }

    /**
     * Same computation for the subscription SMS, with a default wait of 600000 ms (ten minutes).
     */
    public int getDelayBeforeNextSmsSouscription() {
        Date now = new Date();
        Date lastSubscriptionSent = applicationSettings.getLastSendSmsSubscriptionDate();
        long result = 600000;

        String ResultStr = context.getString(R.string.sms_subscribe_waiting_time);

        try {
            result = Long.parseLong(ResultStr);
        } catch (Exception e) {

        }

        long diff = now.getTime() - lastSubscriptionSent.getTime();
        return (int) ((result - diff) / 1000);
    }


    /**
     * Same computation for the activation SMS, with a default wait of 60000 ms and the status-SMS
     * resource.
     */
    public int getDelayBeforeNextSmsActivation() {
        Date now = new Date();
        Date lastActivationSent = applicationSettings.getLastSendSmsActivationDate();
        long result = 60000;


        String ResultStr = context.getString(R.string.sms_vvm_waiting_time);
        try {
            result = Long.parseLong(ResultStr);
        } catch (Exception e) {

        }

        long diff = now.getTime() - lastActivationSent.getTime();
        return (int) ((result - diff) / 1000);
    }

    public void setDeleteConfirm(boolean deleteConfirm) {
        applicationSettings.setDeleteConfirm(deleteConfirm);
    }

    public void setMessageManagerReady(boolean messageManagerReady) {
        this.messageManagerReady = messageManagerReady;
    }

    public void setAutoSync(boolean autoSync) {
        applicationSettings.setAutoSync(autoSync);
    }

    public void setUseTls(boolean UseTls) {
        applicationSettings.setUseTls(UseTls);
    }

    public void setAutoPlay(boolean autoPlay) {
        applicationSettings.setAutoPlay(autoPlay);
    }

    public void setEULAAccepted(boolean eulaAccepted) {
        applicationSettings.setAcceptedEULA(eulaAccepted);
    }

    public void clearIsNewMsisdn() {
        applicationSettings.setIsNewMsisdn(false);
    }

    public void clearIsNewSim() {
        applicationSettings.setIsNewIccid(false);
    }

    public boolean getTutorialDone() {
        return applicationSettings.getTutorialDone();
    }

    /**
     * The synced broadcast is sent before the flag is stored.
     */
    public void setTutorialDone() {
        IntentsHelper.sendMessagesHaveBeenSynced(context);
        applicationSettings.setTutorialDone(true);
    }

    /**
     * An empty stored value, which cleanConfigurationAndSmsData writes, is treated as no avatar
     * and returns null.
     */
    public Uri getAvatarUri() {
        String avatarUri = applicationSettings.getAvatarUri();

        if (avatarUri == null || avatarUri.isEmpty()) {
            return null;
        } else {
            return Uri.parse(avatarUri);
        }
    }

    /**
     * Only a non-null uri is stored; storing one also records that an avatar was set at least
     * once.
     */
    public void setAvatarUri(Uri uri) {
        if (uri != null) {
            applicationSettings.setAvatarSetOnce(true);
            applicationSettings.setAvatarUri(uri.toString());
        }
    }

    public boolean getAvatarSetOnce() {
        return applicationSettings.getAvatarSetOnce();
    }

    public Uri getAvatarUriCached() {
        String avatarUriCached = applicationSettings.getAvatarUriCached();

        if (avatarUriCached == null || avatarUriCached.isEmpty()) {
            return null;
        } else {
            return Uri.parse(avatarUriCached);
        }
    }

    /**
     * Returns the private cached bitmap path when the avatar cache check succeeds, and null
     * otherwise. Below Android 11 the source file must still exist first.
     */
    public Uri getAvatarUriToDisplay() {
        Uri uri = null;
        Uri actual = getAvatarUri();

        if (actual != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !FileHelper.checkIfFileExists(context, actual)) {
                setAvatarUri(null);
            } else {
                if (ImageHelper.checkImageCacheForAvatar(context, actual)) {
                    uri = Uri.parse(FileHelper.getFilePathInPrivate(context, "cache.bmp"));
                }
            }
        }
        return uri;
    }

    public boolean getShouldOpenSlidingMenu() {
        return shouldOpenSlidingMenu;
    }

    public void setShouldOpenSlidingMenu(boolean shouldOpenSlidingMenu) {
        this.shouldOpenSlidingMenu = shouldOpenSlidingMenu;
    }

    public void setAvatarUriCached(Uri avatarUriCached) {
        if (avatarUriCached != null) {
            applicationSettings.setAvatarUriCached(avatarUriCached.toString());
        }
    }

    /**
     * 1 means the setup flow must run, 0 means the app can open normally. The checks short-circuit
     * left to right, so the SIM comparison and its wipe run only once the EULA is accepted.
     */
    public int getLoaderNextStep() {
        // evaluateIsNewIccid has side effects: on a SIM change it wipes the configuration.
        // getVvmConfig is null before the first status SMS and after that wipe: no config is unusable.
        return applicationSettings.getAcceptedEULA() == false || evaluateIsNewIccid() || applicationSettings.getVvmConfig() == null || applicationSettings.getVvmConfig().isUsable() == false ? 1 : 0;
    }

    /**
     * The checks are ordered: EULA, permissions, SIM operator, SIM change, first start, new SIM,
     * then the stored status reply. The subscription branch can send a status SMS itself, so
     * calling this is not free of side effects.
     */
    public ApplicationStatus getCurrentApplicationStatus() {

        if (applicationSettings.getAcceptedEULA() == false) {
            return ApplicationStatus.EULANotAccepted;
        }

        if (ArePermissionsAccepted() == false) {
            return ApplicationStatus.PermissionsNotAccepted;
        }

        if (TelephonyHelper.getValidSim(context).isValid == false) {
            return ApplicationStatus.SimIsWrongOperator;
        }

        // Called for its side effect: it updates the started-once and new-SIM flags read just
        // below.
        evaluateIsNewIccid();


        if (applicationSettings.getStartedOnce() == false) {
            return ApplicationStatus.FirstStart;
        }

        if (applicationSettings.getIsNewIccid()) {
            return ApplicationStatus.NewSim;
        }

        // No status reply yet: pending until the waiting time since the last send has run out.
        if (applicationSettings.getVVMSmsStatusResponse() == null) {
            if (getDelayBeforeNextSmsStatusSend() > 0) {
                return ApplicationStatus.PendingSmsStatus;
            } else {
                return ApplicationStatus.CanSendSmsStatus;
            }
        }


        VVMStatus status = applicationSettings.getVVMSmsStatusResponse().getVvmStatus();

        // A missing or NotInitialized status is handled like having no reply.
        if (status == null || status == VVMStatus.NotInitialized) {
            if (getDelayBeforeNextSmsStatusSend() > 0) {
                return ApplicationStatus.PendingSmsStatus;
            } else {
                return ApplicationStatus.CanSendSmsStatus;
            }
        } else if (status == VVMStatus.Blocked) {
            return ApplicationStatus.VVMBlocked;
        } else if (status == VVMStatus.Error) {
            return ApplicationStatus.VVMError;
        } else if (status == VVMStatus.Unknown) {

            // Without the subscription feature, an Unknown status cannot be resolved by
            // subscribing.
            if (isEITSubscriptionEnabled() == false) {
                return ApplicationStatus.UnknownMsisdn;
            }

            EISouscriptionState eiSouscriptionState = applicationSettings.getEIVvmSmsSouscription().getEiSouscriptionState();

            // No subscription reply stored yet: the next step is the subscription SMS, gated by
            // its own waiting time.
            if (eiSouscriptionState == EISouscriptionState.UNINITALIZED) {
                if (getDelayBeforeNextSmsSouscription() > 0) {
                    return ApplicationStatus.PendingSmsEitSubscription;
                } else {
                    return ApplicationStatus.CanSendSmsEitSubscription;
                }
            }

            switch (eiSouscriptionState) {
                case OK:
                {
                    break;
                }
                case DENIED: {
                    return ApplicationStatus.EitNotAllowedMsisdn;
                }
                case UNKNOWN: {
                    return ApplicationStatus.UnknownMsisdn;
                }
                case ERROR: {
                    return ApplicationStatus.EitSubscriptionError;
                }
                // PRESENT counts as success only within the timeout since the subscription date.
                // Example: with the 1200000 ms (20 minute) default, a subscription 25 minutes old
                // gives 1500000 > 1200000, so it is an error.
                case PRESENT: {
                    if (applicationSettings.getEIVvmSmsSouscription().hasSoucriptionDate() == false) {
                        return ApplicationStatus.EitSubscriptionError;
                    }

                    Date dateSouscritption =  applicationSettings.getEIVvmSmsSouscription().getSouscriptiondate();
                    long now = DateHelper.getNowToUtc().getTime();
                    long diff = now - dateSouscritption.getTime();

                    long timeout = 1200000;
                    String timeoutStr = context.getString(R.string.sms_subscribe_waiting_time);

                    try {
                        timeout = Long.parseLong(timeoutStr);
                    } catch (Exception e) {
                    }

                    if (diff > timeout) {
                        return ApplicationStatus.EitSubscriptionError;
                    }

                    break;
                }
                // Any other subscription state sends the user back to the status SMS step.
                default:
                {
                    return ApplicationStatus.CanSendSmsStatus;
                }
            }

            // E&I Subscription is OK

            Integer statusCounter = applicationSettings.getSendSmsStatusCounter();

            // The status counter is reset to 0 when a subscription reply arrives. At 0 a status
            // SMS is sent now; at 1 one more is sent once the wait has passed; at 2 or more the
            // state becomes VVMError. sendSmsStatus raises the counter, so each call moves
            // forward.
            if (statusCounter == 0) {
                sendSmsStatus();
                return ApplicationStatus.PendingSmsEitSubscription;
            }
            else {
                if (statusCounter > 0 && statusCounter < 2) {
                    if (getDelayBeforeNextSmsStatusSend() > 0) {
                        return ApplicationStatus.PendingSmsEitSubscription;
                    } else {
                        sendSmsStatus();
                        return ApplicationStatus.PendingSmsEitSubscription;
                    }
                }
            }

            return ApplicationStatus.VVMError;
        } else {
            // Ready or New: a changed phone number, detected when the status reply was stored,
            // gets its own state.
            if (status == VVMStatus.New || status == VVMStatus.Ready) {
                if (applicationSettings.getIsNewMsisdn()) {
                    return ApplicationStatus.NewMsisdnReady;
                } else {
                    return ApplicationStatus.Ready;
                }
            } else {
                // Provisioned means an activation SMS is the next step, gated by the activation
                // wait.
                if (status == VVMStatus.Provisioned) {
                    if (getDelayBeforeNextSmsActivation() > 0) {
                        return ApplicationStatus.PendingSmsActivation;
                    } else {
                        return ApplicationStatus.CanSendSmsActivation;
                    }
                }
            }
        }

        // Reached for any status not matched above.
        return ApplicationStatus.UnknownState;
    }

    /**
     * All six permissions must be granted; one missing makes the app report
     * PermissionsNotAccepted.
     */
    private boolean ArePermissionsAccepted() {
        int permissionPhoneState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        int permissionReceiveSMS = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_SMS);
        int permissionSendSMS = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.SEND_SMS);
        int permissionReadContacts = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS);
        int permissionReadExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean permissionPhoneStateGranted = (permissionPhoneState == PackageManager.PERMISSION_GRANTED);
        boolean permissionReceiveSMSGranted = (permissionReceiveSMS == PackageManager.PERMISSION_GRANTED);
        boolean permissionSendSMSGranted = (permissionSendSMS == PackageManager.PERMISSION_GRANTED);
        boolean permissionReadContactsGranted = (permissionReadContacts == PackageManager.PERMISSION_GRANTED);
        boolean permissionReadExternalStorageGranted = (permissionReadExternalStorage == PackageManager.PERMISSION_GRANTED);
        boolean permissionWriteExternalStorageGranted = (permissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED);

        return permissionPhoneStateGranted && permissionReceiveSMSGranted &&
                permissionSendSMSGranted && permissionReadContactsGranted &&
                permissionReadExternalStorageGranted && permissionWriteExternalStorageGranted;
    }

    /**
     * Returns true when the stored SIM id differs from the current one, and wipes configuration in
     * that case. An empty stored id is a first install: the app is set back to first start and not
     * flagged as a new SIM. A different non-empty id is flagged as a new SIM. The wipe stores the
     * current id, so the next call returns false.
     */
    private boolean evaluateIsNewIccid() {
        boolean Result = false;

        String previousIccid = applicationSettings.getIccid();
        String currentIccid = getCurrentIccid();

        if (previousIccid.equals(currentIccid) == false) {
            if (previousIccid.isEmpty()) {
                cleanConfigurationAndSmsData();
                applicationSettings.setStartedOnce(false);
                applicationSettings.setIsNewIccid(false);
            } else {
                cleanConfigurationAndSmsData();
                applicationSettings.setStartedOnce(true);
                applicationSettings.setIsNewIccid(true);
            }
            Result = true;
        }

        return Result;
    }

    /**
     * A failed login makes the stored config worthless, so everything is wiped and the
     * first-launch screen is opened. The new-task flag is needed to start an activity from a
     * context that may not be an activity.
     */
    @Override
    public void onVvmClientAuthFailedException(VVMClientTaskResponse vvmClientTaskResponse, Object state) {
        syncInProgress = false;
        cleanConfigurationAndSmsData();
        Intent intent = new Intent(context, FirstLaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The failure still records a sync date, so automatic retries keep the five-minute gap.
     */
    @Override
    public void onVvmClientConnectionFailedException(VVMClientTaskResponse VVMClientTaskResponse, Object state) {
        syncInProgress = false;
        IntentsHelper.sendConnectionFailed(context);
        NotificationHelper.hideSync(context);
        IntentsHelper.sendMessagesHaveBeenSynced(context);
        applicationSettings.setLastSyncDate(new Date());
    }

    /**
     * Removes the uids the server deleted from the pending queue. Example: queue [a, b, c] and
     * deleted [a, c] leaves [b].
     */
    @Override
    public void onVvmClientTaskCompletion(VVMClientTaskResponse vvmClientTaskResponse, Object state) {
        if (vvmClientTaskResponse.getUidsToDelete().length > 0) {
            String[] todelete = applicationSettings.getDeleteList();
            String[] hasBeenDeleted = vvmClientTaskResponse.getUidsToDelete();
            ArrayList<String> hasBeenDeletedList = new ArrayList<String>();
            Collections.addAll(hasBeenDeletedList, hasBeenDeleted);

            ArrayList<String> remainingToDelete = new ArrayList<String>();

            for (String d : todelete) {
                if (hasBeenDeletedList.contains(d) == false) {
                    remainingToDelete.add(d);
                }
            }


            applicationSettings.setDeleteList(remainingToDelete.toArray(new String[remainingToDelete.size()]));
            IsSyncNeeded = false;
        }

        // The server returns original uids; each is mapped to its hashed uid before the local read
        // flag is set.
        String[] toMarkAsRead = vvmClientTaskResponse.getUidsToMarkAsRead();

        if (toMarkAsRead.length > 0) {
            for (String uid : toMarkAsRead) {
                this.getMessageManager().setHasBeenRead(context, this.getMessageManager().getHashedUid(uid), true);
            }
        }

        // With no new messages the run ends here; the synced broadcast is sent only if read flags
        // changed.
        if (vvmClientTaskResponse.getVvmMessages().length == 0) {
            syncInProgress = false;
            applicationSettings.setLastSyncDate(new Date());
            NotificationHelper.hideSync(context);
            IntentsHelper.sendSyncFinished(context);
            if (toMarkAsRead.length > 0) {
                IntentsHelper.sendMessagesHaveBeenSynced(context);
            }
        } else {
            // New messages are stored first and the run marked finished; then only messages the
            // server reports as unseen produce a notification listing their senders.
            this.getMessageManager().processNewMessages(context, vvmClientTaskResponse.getVvmMessages());
            applicationSettings.setLastSyncDate(new Date());
            syncInProgress = false;
            NotificationHelper.hideSync(context);
            IntentsHelper.sendMessagesHaveBeenSynced(context);

            ArrayList<String> originalUidsList = new ArrayList<String>();
            for (VVMMessage m : vvmClientTaskResponse.getVvmMessages()) {
                if (m.isSeen() == false) {
                    originalUidsList.add(m.getUid());
                }
            }

            if (originalUidsList.size() != 0) {
                String[] originalUids = originalUidsList.toArray(new String[originalUidsList.size()]);
                String[] hashedUids = getMessageManager().getHashedUidsFromOriginal(originalUids);
                String[] senders = getMessageManager().getMessagesSenders(context, hashedUids);

                NotificationHelper.displayMessagesHaveBeenSynced(this.context, senders);
            }
        }
    }

    /**
     * Config and reply are stored for every status; only Ready or New also records the phone
     * number, the current SIM id and the started-once flag. Storing the SIM id here makes
     * evaluateIsNewIccid see no change later.
     */
    public void onSmsStatusRecived(VVMSmsStatusResponse vvmSmsStatusResponse) {

        NotificationHelper.displayDebug(context, "Debug", "onSmsStatusRecived");

        applicationSettings.setLastReceivedSmsStatusDate(new Date());
        applicationSettings.setVvmConfig(vvmSmsStatusResponse.getVvmConfig());
        applicationSettings.setVVMSmsStatusResponse(vvmSmsStatusResponse);
        applicationSettings.incrementReceivedSmsStatusCounter();

        String oldMsisdn = applicationSettings.getMsisdn();
        String newMsidsn = vvmSmsStatusResponse.getLogin();

        VVMStatus status = vvmSmsStatusResponse.getVvmStatus();

        if (status == VVMStatus.Ready || status == VVMStatus.New) {
            NotificationHelper.displayDebug(context, "Debug", "Ready");

            applicationSettings.setStartedOnce(true);
            NotificationHelper.displayActivationSuccess(this.context);
            // A number counts as new only when a non-empty previous number differs from the one
            // received.
            if (oldMsisdn.isEmpty() || oldMsisdn.equals(newMsidsn)) {
                applicationSettings.setIsNewMsisdn(false);
            } else {
                applicationSettings.setIsNewMsisdn(true);
            }
            applicationSettings.setMsisdn(newMsidsn);
            prettyMsisdn = null;
            applicationSettings.setIccid(getCurrentIccid());
        } else {
            NotificationHelper.displayDebug(context, "Debug", "Not Ready");
        }

        IntentsHelper.sendSmsStatusHaveBeenReceived(context);
    }

    /**
     * Only new-message and mailbox-update events trigger a sync, and it bypasses the timer.
     * Without network, or if the sync throws, the request is kept in IsSyncNeeded.
     */
    public void onSmsSyncRecived(VVMSmsSync vvmSmsSync) {

        NotificationHelper.displaySmsSyncReceived(context);

        if(vvmSmsSync.getEventtype() == VVMSyncEvents.NewMessage || vvmSmsSync.getEventtype() == VVMSyncEvents.MailboxUpdate) {

            if(NetworkHelper.isNetworkAvailable(context)) {

                try {
                    Sync(true);
                } catch (Throwable e) {
                    IsSyncNeeded = true;
                }
            }
            else {
                IsSyncNeeded = true;
            }
        }
    }

    /**
     * Clearing the last sync date first lets the throttle pass even when force is false; auto sync
     * being off still blocks the run.
     */
    public void Sync (Boolean force) {
        clearLastSync();
        automaticSync(force);
    }

    /**
     * Resetting the status counter to 0 makes getCurrentApplicationStatus send a fresh status SMS
     * after the subscription succeeds.
     */
    public void onSmsSubscriptionReceived(EIVvmSmsSouscription vvmSmsSouscription) {
        applicationSettings.setEIVvmSmsSouscription(vvmSmsSouscription);
        applicationSettings.setLastReceivedSmsSubscriptionDate(new Date());
        applicationSettings.incrementReceivedSmsSubscriptionCounter();
        applicationSettings.setSendSmsStatusCounter(0);

        IntentsHelper.sendSmsSubscriptionHaveBeenReceived(context);
    }

    /**
     * The send time feeds getDelayBeforeNextSmsStatusSend, and the counter is read by the
     * subscription branch of getCurrentApplicationStatus; the received date is reset to mark the
     * reply as still awaited.
     */
    public void sendSmsStatus() {
        if (applicationSettings.getStartedOnce() == false) {
            applicationSettings.setStartedOnce(true);
        }
        applicationSettings.setLastSendSmsStatusDate(new Date());
        applicationSettings.setLastReceivedSmsStatusDate(ApplicationLogic.zero);
        applicationSettings.incrementSendStatusCounter();
        SmsSender.sendSmsStatus(context);
    }

    /**
     * Clears the stored subscription reply and records the send time, so status checks use the
     * subscription wait until a new reply arrives.
     */
    public void sendSmsSubscription() {
        applicationSettings.setLastSendSmsSubscriptionDate(new Date());
        applicationSettings.setLastReceivedSmsSubscriptionDate(ApplicationLogic.zero);
        applicationSettings.setEIVvmSmsSouscription(null);
        applicationSettings.incrementSendSmsSubscriptionCounter();
        SmsSender.sendSmsSubscription(context);
    }

    /**
     * Dropping the config makes getLoaderNextStep ask for setup until a new status reply brings
     * one; the status reply itself is dropped only when the subscription feature is on.
     */
    public void sendSmsActivation() {
        applicationSettings.setLastSendSmsActivationDate(new Date());
        applicationSettings.setLastReceivedSmsStatusDate(ApplicationLogic.zero);

        if (isEITSubscriptionEnabled()) {
            applicationSettings.setVVMSmsStatusResponse(null);
        }

        applicationSettings.setVvmConfig(null);
        applicationSettings.incrementSendSmsActivationCounter();
        SmsSender.sendSmsActivation(context);
    }

    /**
     * Stores the current SIM id first, then sets every send and receive date to the epoch so all
     * waiting times pass at once. It also zeroes all counters, drops config and replies, and
     * resets tutorial and avatar. The started-once and new-SIM flags are left to the caller.
     */
    public void cleanConfigurationAndSmsData() {
        applicationSettings.setIccid(getCurrentIccid());
        applicationSettings.setLastSendSmsActivationDate(ApplicationLogic.zero);
        applicationSettings.setLastSendSmsStatusDate(ApplicationLogic.zero);
        applicationSettings.setLastSendSmsSubscriptionDate(ApplicationLogic.zero);
        applicationSettings.setLastReceivedSmsStatusDate(ApplicationLogic.zero);
        applicationSettings.setLastReceivedSmsSubscriptionDate(ApplicationLogic.zero);
        applicationSettings.setReceivedSmsActivationCounter(0);
        applicationSettings.setReceivedSmsStatusCounter(0);
        applicationSettings.setReceivedSmsSubscriptionCounter(0);
        applicationSettings.setSendSmsActivationCounter(0);
        applicationSettings.setSendSmsStatusCounter(0);
        applicationSettings.setSendSmsSubscriptionCounter(0);
        applicationSettings.setLastSyncDate(ApplicationLogic.zero);
        applicationSettings.setVvmConfig(null);
        applicationSettings.setEIVvmSmsSouscription(null);
        applicationSettings.setVVMSmsStatusResponse(null);
        applicationSettings.setTutorialDone(false);
        applicationSettings.setAvatarUri("");
        applicationSettings.setAvatarSetOnce(false);

    }

    /**
     * Resets just the status exchange: with the send date at the epoch and no reply, the status
     * check falls back to CanSendSmsStatus once the earlier checks pass.
     */
    public void clearSendSmsStatus() {
        applicationSettings.setLastSendSmsStatusDate(ApplicationLogic.zero);
        applicationSettings.setLastReceivedSmsStatusDate(ApplicationLogic.zero);
        applicationSettings.setReceivedSmsStatusCounter(0);
        applicationSettings.setSendSmsStatusCounter(0);
        applicationSettings.setVVMSmsStatusResponse(null);
    }
}
