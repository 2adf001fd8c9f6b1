/*
 * Reads boolean feature and debug switches from string resources, keeping one shared instance. The
 * first getInstance call stores its Context; later calls return that same instance and ignore
 * their argument. Each getter reads its resource once, on first call, and caches the result in its
 * Boolean field, where null means not read yet. A switch is on only when its resource text is
 * exactly "true".
 */
package com.ei.vvm.core;

import android.content.Context;

import com.ei.vvm.R;

public class ApplicationParameters {

    /**
     * Each flag stays null until its getter first runs; after that it holds the cached value for
     * the life of the instance.
     */
    private Boolean enableNavigationDrawerAvatar, enabledTutorial, enabledFAQ, enabledGooglePlayStore, enabledEITSubscription, bDisplayDebugEnvironment, bDisplayDebugSyncSMSNotification, bDisplayDebugTLS, bShouldDeleteVoicemailSMS;
    /**
     * Created by the first getInstance call and never replaced, so its context is the one passed
     * on that first call.
     */
    private static ApplicationParameters instance;
    private Context context;

    private ApplicationParameters(){}
    /**
     * The getters read their resources through this context, so it must be set before any getter
     * runs.
     */
    private ApplicationParameters(Context appContext) {context = appContext;}

    //SINGLETON PATTERN
    protected static ApplicationParameters getInstance(Context appContext) {
        // Only the null check guards creation; once set, the instance is reused for every later
        // call.
        if (instance == null) {
            instance = new ApplicationParameters(appContext);
        }
        return instance;
    }

    protected Boolean isNavigationDrawerAvatarEnabled() {
        if(enableNavigationDrawerAvatar == null) {
            // equals is exact and case-sensitive, so "True", " true" or any other text gives
            // false.
            enableNavigationDrawerAvatar = context.getString(R.string.enable_navigation_drawer_avatar).equals("true") ? true: false;
        }
        return enableNavigationDrawerAvatar;
    }

    protected Boolean isTutorialEnabled() {
        if(enabledTutorial == null) {
            // Same parse as the other switches: only the exact text "true" enables it.
            enabledTutorial = context.getString(R.string.enable_tutorial).equals("true") ? true: false;
        }
        return enabledTutorial;
    }

    protected Boolean isFAQEnabled() {
        if(enabledFAQ == null) {
            enabledFAQ = context.getString(R.string.enable_faq).equals("true") ? true: false;
        }
        return enabledFAQ;
    }

    protected Boolean isGooglePlayStoreEnabled() {
        if(enabledGooglePlayStore == null) {
            enabledGooglePlayStore = context.getString(R.string.enable_google_play_store).equals("true") ? true: false;
        }
        return enabledGooglePlayStore;
    }

    protected Boolean isEITSubscriptionEnabled() {
        if(enabledEITSubscription == null) {
            enabledEITSubscription = context.getString(R.string.enable_eit_subscription).equals("true") ? true: false;
        }
        return enabledEITSubscription;
    }

    protected Boolean displayDebugEnvironment() {
        if(bDisplayDebugEnvironment == null) {
            // The debug switches are parsed like the feature switches and cached the same way.
            bDisplayDebugEnvironment = context.getString(R.string.debug_display_environment).equals("true") ? true: false;
        }
        return bDisplayDebugEnvironment;
    }

    protected Boolean displayDebugSyncSMSNotification() {
        if(bDisplayDebugSyncSMSNotification == null) {
            bDisplayDebugSyncSMSNotification = context.getString(R.string.debug_display_sync_sms_notification).equals("true") ? true: false;
        }
        return bDisplayDebugSyncSMSNotification;
    }

    protected Boolean displayDebugTLS() {
        if(bDisplayDebugTLS == null) {
            bDisplayDebugTLS = context.getString(R.string.debug_display_tls).equals("true") ? true: false;
        }
        return bDisplayDebugTLS;
    }
    
    protected Boolean shouldDeleteVoicemailSMS() {
        if(bShouldDeleteVoicemailSMS == null) {
            // Read once like the others, so a changed resource value is not seen until a new
            // instance exists.
            bShouldDeleteVoicemailSMS = context.getString(R.string.sms_voicemail_delete).equals("true") ? true: false;
        }
        return bShouldDeleteVoicemailSMS;
    }

}
