/*
 * Each getter and setter is a one-line call to retrieve or store with its own key, a Gson
 * TypeToken and a default. The default is returned both when the key was never written and when
 * the preferences are unavailable. Dates go through retrieveDate and storeDate, and counters go
 * through increment, which reads and then writes.
 */
package com.ei.vvm.core;

import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.vvm.client.EIVvmSmsSouscription;
import com.ei.vvm.client.VVMConfig;
import com.ei.vvm.client.VVMSmsStatusResponse;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;

/**
 * The application's persistent settings. Nothing is kept here: every value is read from and
 * written to SpidsterPreferences, so it survives a restart and is shared with a process that an
 * SMS or network receiver started. Dates are stored as milliseconds.
 */
public class ApplicationSettings {

    /**
     * Keys in the shared preferences; renaming one leaves the old value behind, and its getter
     * then returns the default.
     */
    private static final String AUTO_SYNC = "vvm_auto_sync";
    private static final String USE_TLS = "vvm_use_tls";
    private static final String DELETE_CONFIRM = "vvm_delete_confirm";
    private static final String AUTO_PLAY = "vvm_auto_play";
    private static final String ACCEPTED_EULA = "vvm_accepted_eula";
    private static final String STARTED_ONCE = "vvm_started_once";
    private static final String IS_NEW_ICCID = "vvm_is_new_iccid";
    private static final String IS_NEW_MSISDN = "vvm_is_new_msisdn";
    private static final String TUTORIAL_DONE = "vvm_tutorial_done";
    private static final String AVATAR_SET_ONCE = "vvm_avatar_set_once";
    private static final String MSISDN = "vvm_msisdn";
    private static final String ICCID = "vvm_iccid";
    private static final String AVATAR_URI = "vvm_avatar_uri";
    private static final String AVATAR_URI_CACHED = "vvm_avatar_uri_cached";
    private static final String DELETE_LIST = "vvm_delete_list";
    private static final String VVM_CONFIG = "vvm_config";
    private static final String SMS_STATUS_RESPONSE = "vvm_sms_status_response";
    private static final String SMS_SOUSCRIPTION = "vvm_sms_souscription";
    private static final String LAST_SYNC_DATE = "vvm_last_sync_date";
    private static final String LAST_SEND_SMS_STATUS_DATE = "vvm_last_send_sms_status_date";
    private static final String LAST_SEND_SMS_SUBSCRIPTION_DATE = "vvm_last_send_sms_subscription_date";
    private static final String LAST_SEND_SMS_ACTIVATION_DATE = "vvm_last_send_sms_activation_date";
    private static final String LAST_RECEIVED_SMS_STATUS_DATE = "vvm_last_received_sms_status_date";
    private static final String LAST_RECEIVED_SMS_SUBSCRIPTION_DATE = "vvm_last_received_sms_subscription_date";
    private static final String SEND_SMS_STATUS_COUNTER = "vvm_send_sms_status_counter";
    private static final String SEND_SMS_SUBSCRIPTION_COUNTER = "vvm_send_sms_subscription_counter";
    private static final String SEND_SMS_ACTIVATION_COUNTER = "vvm_send_sms_activation_counter";
    private static final String RECEIVED_SMS_STATUS_COUNTER = "vvm_received_sms_status_counter";
    private static final String RECEIVED_SMS_SUBSCRIPTION_COUNTER = "vvm_received_sms_subscription_counter";
    /**
     * Counters are stored as plain integers; they change only by one through increment or by a
     * direct setter.
     */
    private static final String RECEIVED_SMS_ACTIVATION_COUNTER = "vvm_received_sms_activation_counter";

    // Explicit types, because Gson cannot see the type variable of the untyped retrieveObject.
    private static final TypeToken<Boolean> BOOLEAN = new TypeToken<Boolean>() {};
    private static final TypeToken<String> STRING = new TypeToken<String>() {};
    private static final TypeToken<Long> LONG = new TypeToken<Long>() {};
    private static final TypeToken<Integer> INTEGER = new TypeToken<Integer>() {};
    /**
     * Java arrays are Serializable, so String[] fits the bound of retrieve.
     */
    private static final TypeToken<String[]> STRING_ARRAY = new TypeToken<String[]>() {};

    /**
     * Created lazily on the first getInstance call; the private constructor makes getInstance the
     * only way in.
     */
    private static ApplicationSettings instance;

    private ApplicationSettings() {}

    //SINGLETON PATTERN
    public static ApplicationSettings getInstance() {
        if (instance == null) {
            instance = new ApplicationSettings();
        }
        return instance;
    }

    /**
     * Generic over Serializable so that every typed getter shares one path; the TypeToken tells
     * SpidsterPreferences what to build from the stored JSON.
     */
    private static <T extends Serializable> T retrieve(String key, TypeToken<T> type, T defValue) {
        try {
            return SpidsterPreferences.getInstance().retrieveObject(key, type, defValue);
        } catch (NullPreferencesException e) {
            Log.e(e);
            // A missing preferences store is logged and treated like a key that was never written.
            return defValue;
        }
    }

    /**
     * Takes Object because values range from booleans to configuration objects; the TypeToken
     * recovers the type when the value is read.
     */
    private static void store(String key, Object value) {
        try {
            // A null is stored as JSON null, which reads back as the default.
            SpidsterPreferences.getInstance().storeObject(key, value);
        } catch (NullPreferencesException e) {
            // The write is lost when the preferences are unavailable, and the next read returns
            // the default.
            Log.e(e);
        }
    }

    private static Date retrieveDate(String key) {
        // A date that was never written reads as time 0 (the epoch), not null, so callers
        // comparing against it see a very old date.
        return new Date(retrieve(key, LONG, 0L));
    }

    private static void storeDate(String key, Date date) {
        // The date must not be null, because getTime is called on it directly.
        store(key, date.getTime());
    }

    private static void increment(String key) {
        // A counter that was never written reads as 0, so the first call stores 1; a stored 4
        // becomes 5.
        store(key, retrieve(key, INTEGER, 0) + 1);
    }

    public boolean getAutoSync() {
        // Defaults to on, as delete confirmation does; the other flags default to off until they
        // are set.
        return retrieve(AUTO_SYNC, BOOLEAN, true);
    }

    public void setAutoSync(boolean autoSync) {
        // The primitive is autoboxed to Boolean on its way to store.
        store(AUTO_SYNC, autoSync);
    }

    public boolean getUseTls() {
        return retrieve(USE_TLS, BOOLEAN, false);
    }

    public void setUseTls(boolean useTls) {
        store(USE_TLS, useTls);
    }

    public boolean getDeleteConfirm() {
        return retrieve(DELETE_CONFIRM, BOOLEAN, true);
    }

    public void setDeleteConfirm(boolean deleteConfirm) {
        store(DELETE_CONFIRM, deleteConfirm);
    }

    public boolean getAutoPlay() {
        return retrieve(AUTO_PLAY, BOOLEAN, false);
    }

    public void setAutoPlay(boolean autoPlay) {
        store(AUTO_PLAY, autoPlay);
    }

    public boolean getAcceptedEULA() {
        // Both flags stay false until written, so a fresh install reads as not accepted and not
        // started.
        return retrieve(ACCEPTED_EULA, BOOLEAN, false);
    }

    public void setAcceptedEULA(boolean acceptedEULA) {
        store(ACCEPTED_EULA, acceptedEULA);
    }

    public boolean getStartedOnce() {
        return retrieve(STARTED_ONCE, BOOLEAN, false);
    }

    public void setStartedOnce(boolean startedOnce) {
        store(STARTED_ONCE, startedOnce);
    }

    public boolean getIsNewIccid() {
        return retrieve(IS_NEW_ICCID, BOOLEAN, false);
    }

    public void setIsNewIccid(boolean isNewIccid) {
        store(IS_NEW_ICCID, isNewIccid);
    }

    public boolean getIsNewMsisdn() {
        return retrieve(IS_NEW_MSISDN, BOOLEAN, false);
    }

    public void setIsNewMsisdn(boolean isNewMsisdn) {
        store(IS_NEW_MSISDN, isNewMsisdn);
    }

    public boolean getTutorialDone() {
        return retrieve(TUTORIAL_DONE, BOOLEAN, false);
    }

    public void setTutorialDone(boolean tutorialDone) {
        store(TUTORIAL_DONE, tutorialDone);
    }

    public boolean getAvatarSetOnce() {
        return retrieve(AVATAR_SET_ONCE, BOOLEAN, false);
    }

    public void setAvatarSetOnce(boolean avatarSetOnce) {
        store(AVATAR_SET_ONCE, avatarSetOnce);
    }

    public String getMsisdn() {
        // Strings default to the empty string, so callers get "" rather than null for a key that
        // was never written.
        return retrieve(MSISDN, STRING, "");
    }

    public void setMsisdn(String msisdn) {
        // A null stored here reads back as the empty default, as described on store.
        store(MSISDN, msisdn);
    }

    public String getIccid() {
        return retrieve(ICCID, STRING, "");
    }

    public void setIccid(String iccid) {
        store(ICCID, iccid);
    }

    public String getAvatarUri() {
        return retrieve(AVATAR_URI, STRING, "");
    }

    public void setAvatarUri(String avatarUri) {
        store(AVATAR_URI, avatarUri);
    }

    public String getAvatarUriCached() {
        return retrieve(AVATAR_URI_CACHED, STRING, "");
    }

    public void setAvatarUriCached(String avatarUriCached) {
        store(AVATAR_URI_CACHED, avatarUriCached);
    }

    /**
     * Original UIDs deleted here and still to be deleted on the server.
     */
    public String[] getDeleteList() {
        // A key that was never written reads as a new empty array, so callers can iterate without
        // a null check.
        return retrieve(DELETE_LIST, STRING_ARRAY, new String[0]);
    }

    public void setDeleteList(String[] deleteList) {
        // Replaces the whole list; to add one UID, a caller reads the array, extends it and writes
        // it back.
        store(DELETE_LIST, deleteList);
    }

    /**
     * Null until a status SMS has brought a configuration.
     */
    public VVMConfig getVvmConfig() {
        // An anonymous TypeToken subclass is built on each call; the result is null when nothing
        // was stored, so callers must check.
        return retrieve(VVM_CONFIG, new TypeToken<VVMConfig>() {}, null);
    }

    public void setVvmConfig(VVMConfig vvmConfig) {
        store(VVM_CONFIG, vvmConfig);
    }

    public VVMSmsStatusResponse getVVMSmsStatusResponse() {
        // Null when never written, like the configuration.
        return retrieve(SMS_STATUS_RESPONSE, new TypeToken<VVMSmsStatusResponse>() {}, null);
    }

    public void setVVMSmsStatusResponse(VVMSmsStatusResponse vvmSmsStatusResponse) {
        store(SMS_STATUS_RESPONSE, vvmSmsStatusResponse);
    }

    /**
     * Never null: with no answer stored, the subscription is in its uninitialized state.
     */
    public EIVvmSmsSouscription getEIVvmSmsSouscription() {
        // The default is a fresh object on each read of an unwritten key, so changes to it persist
        // only after setEIVvmSmsSouscription is called.
        return retrieve(SMS_SOUSCRIPTION, new TypeToken<EIVvmSmsSouscription>() {}, new EIVvmSmsSouscription());
    }

    public void setEIVvmSmsSouscription(EIVvmSmsSouscription eiVvmSmsSouscription) {
        store(SMS_SOUSCRIPTION, eiVvmSmsSouscription);
    }

    public Date getLastSyncDate() {
        return retrieveDate(LAST_SYNC_DATE);
    }

    public void setLastSyncDate(Date lastSyncDate) {
        // Only the millisecond value of the date is kept.
        storeDate(LAST_SYNC_DATE, lastSyncDate);
    }

    public Date getLastSendSmsStatusDate() {
        // Each of these dates reads as time 0 until its setter first runs, so an elapsed-time
        // check against it sees a very long gap.
        return retrieveDate(LAST_SEND_SMS_STATUS_DATE);
    }

    public void setLastSendSmsStatusDate(Date date) {
        storeDate(LAST_SEND_SMS_STATUS_DATE, date);
    }

    public Date getLastSendSmsSubscriptionDate() {
        return retrieveDate(LAST_SEND_SMS_SUBSCRIPTION_DATE);
    }

    public void setLastSendSmsSubscriptionDate(Date date) {
        storeDate(LAST_SEND_SMS_SUBSCRIPTION_DATE, date);
    }

    public Date getLastSendSmsActivationDate() {
        return retrieveDate(LAST_SEND_SMS_ACTIVATION_DATE);
    }

    public void setLastSendSmsActivationDate(Date date) {
        storeDate(LAST_SEND_SMS_ACTIVATION_DATE, date);
    }

    public void setLastReceivedSmsStatusDate(Date date) {
        storeDate(LAST_RECEIVED_SMS_STATUS_DATE, date);
    }

    public void setLastReceivedSmsSubscriptionDate(Date date) {
        storeDate(LAST_RECEIVED_SMS_SUBSCRIPTION_DATE, date);
    }

    public Integer getSendSmsStatusCounter() {
        // Returns a boxed Integer that defaults to 0.
        return retrieve(SEND_SMS_STATUS_COUNTER, INTEGER, 0);
    }

    public void setSendSmsStatusCounter(int counter) {
        // Overwrites the count; incrementSendStatusCounter then continues from this value.
        store(SEND_SMS_STATUS_COUNTER, counter);
    }

    public void incrementSendStatusCounter() {
        increment(SEND_SMS_STATUS_COUNTER);
    }

    public void setSendSmsSubscriptionCounter(int counter) {
        store(SEND_SMS_SUBSCRIPTION_COUNTER, counter);
    }

    public void incrementSendSmsSubscriptionCounter() {
        increment(SEND_SMS_SUBSCRIPTION_COUNTER);
    }

    public void setSendSmsActivationCounter(int counter) {
        // The setter and the increment share one key, so setting 0 and then incrementing stores 1.
        store(SEND_SMS_ACTIVATION_COUNTER, counter);
    }

    public void incrementSendSmsActivationCounter() {
        increment(SEND_SMS_ACTIVATION_COUNTER);
    }

    public void setReceivedSmsStatusCounter(int counter) {
        store(RECEIVED_SMS_STATUS_COUNTER, counter);
    }

    public void incrementReceivedSmsStatusCounter() {
        // The same read-then-write step as the send counters, under the received-status key.
        increment(RECEIVED_SMS_STATUS_COUNTER);
    }

    public void setReceivedSmsSubscriptionCounter(int counter) {
        store(RECEIVED_SMS_SUBSCRIPTION_COUNTER, counter);
    }

    public void incrementReceivedSmsSubscriptionCounter() {
        increment(RECEIVED_SMS_SUBSCRIPTION_COUNTER);
    }

    public void setReceivedSmsActivationCounter(int counter) {
        // Writes the received activation count directly, under its own key, separate from the send
        // activation counter.
        store(RECEIVED_SMS_ACTIVATION_COUNTER, counter);
    }
}
