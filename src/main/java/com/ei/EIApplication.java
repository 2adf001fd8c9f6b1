package com.ei;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.ei.controls.activities.EIActivity;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.util.Locale;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.EIOkHttpPostSender;
import org.xml.sax.InputSource;

/**
 * Extend this class to be sure that, as soon as the application is loaded, we catch any
 * uncaught exception thrown and we send the exception to the server side.
 * ACRA is used for the communication between client and server.
 */
@ReportsCrashes(
        formKey = "",
        customReportContent = {
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.BRAND,
                ReportField.BUILD,
                ReportField.CRASH_CONFIGURATION,
                ReportField.CUSTOM_DATA,
                ReportField.DEVICE_FEATURES,
                ReportField.DEVICE_ID,
                ReportField.DISPLAY,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.ENVIRONMENT,
                ReportField.FILE_PATH,
                ReportField.INITIAL_CONFIGURATION,
                ReportField.INSTALLATION_ID,
                ReportField.IS_SILENT,
                ReportField.PACKAGE_NAME,
                ReportField.PHONE_MODEL,
                ReportField.PRODUCT,
                ReportField.RADIOLOG,
                ReportField.REPORT_ID,
                ReportField.SETTINGS_SECURE,
                ReportField.SETTINGS_SYSTEM,
                ReportField.SHARED_PREFERENCES,
                ReportField.STACK_TRACE,
                ReportField.THREAD_DETAILS,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
        },
        mode = ReportingInteractionMode.SILENT
)
public abstract class EIApplication extends Application {
    //Manage the instance application class in all the application
    private static EIApplication eiApplication = null;

    private static boolean uiBlocked = false;
    private static Object uiBlockedObject = null;

    private static Locale locale = null;

    private EIActivity currentActivity;

    /**
     * Init the default uncaught exception handler to be sure that, on each uncaught exception, we send an ACRA report.
     */
    @Override
    public void onCreate() {
        // super.onCreate() runs before anything else the application sets up.
        super.onCreate();

        // Set first so getApplication() and getResourcesContext() work during the rest of startup.
        eiApplication = this;

        // Crash reporting is set up only when a URL is given. Cookies and locale below are set up
        // either way.
        if (getLogcrashURL() != null) {
            try {
                //Get the ACRA config
                ACRAConfiguration conf = ACRA.getNewDefaultConfig(this);
                //Set where the crash reports are sent.
                conf.setFormUri(getLogcrashURL());
                ACRA.setConfig(conf);

                //Init ACRA
                ACRA.init(this);

                // Drops ACRA's default senders so reports go only through the OkHttp sender below.
                ErrorReporter.getInstance().removeAllReportSenders();
                //Set the url for post request sender.
                ErrorReporter.getInstance().addReportSender(new EIOkHttpPostSender(getLogcrashURL(), getOkHttpClient()));

                //Add custom data to the report
                ACRA.getErrorReporter().putCustomData("-_APP_NAME_-", "-_" + getLogcrashAppName() + "("+ getPackageName() +")_-");
                ACRA.getErrorReporter().putCustomData("-_OS_-", "-_AN_-");
                ACRA.getErrorReporter().putCustomData("-_MANUFACTURER_-", "-_" + Build.MANUFACTURER + "_-");

                // Must come after ACRA.init(). The handler stores the current default handler,
                // ACRA's, when it is first created and forwards to it. If getUncaughtHandler()
                // were called earlier, that stored handler would not be ACRA's.
                Thread.setDefaultUncaughtExceptionHandler(getUncaughtHandler());

            } catch (Exception e) {
                // Any failure is only logged and startup continues, possibly with ACRA partly
                // configured.
                Log.e("Exception while initializing ACRA.");
                Log.e(e);
            }
        }

        // Run on every start, whether or not crash reporting was set up.
        CookieSyncManager.createInstance(this);

        //Get application locale from the application class
        locale = getApplicationLocale();
    }

    protected OkHttpClient getOkHttpClient(){
        // A throwaway WebService, built only to reuse its OkHttp client setup. Its overrides are
        // never used for requests here.
        WebService webService = new WebService(null, null) {
            @Override
            public boolean parseResponse(InputSource response) {
                return false;
            }

            @Override
            public boolean needsAuthentication() {
                return false;
            }

            @Override
            protected String getBaseUrl() {
                return null;
            }
        };
        return webService.getOkhttpClient();
    }

    // Not called from onCreate(); subclasses opt in. It uses ACRA's reporter, so it assumes ACRA
    // was set up, which needs a non-null crash URL.
    protected void initANRReporter() {
        final ANRWatchDog anrWatchDog = new ANRWatchDog().setANRListener(new ANRWatchDog.ANRListener(){
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR: send ANR report");
                //Add the message to the data sent by ERROR_REPORTER
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + error.getMessage() +"_-");
                //We have handled the exception as a silent report
                ACRA.getErrorReporter().handleSilentException(error);
                //Remove the added data
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            }
        });
        anrWatchDog.start();
    }

    /**
     * Get the application data
     * @return EIApplication
     */
    public static EIApplication getApplication() {
        return eiApplication;
    }

    public static Context getResourcesContext() {
        return eiApplication;
    }

    public static boolean isUiBlocked() {return uiBlocked;}

    public static Object getUiBlockedObject() {return uiBlockedObject;}

    /**
     * Block the UI of the application.
     * @param object The identifier of the object which block the view.
     * @param activity This param is not mandatory.
     *  It's used when we don't need to wait onResume of the activity to init the views.
     */
    public static void blockUI(Object object, EIActivity activity) {
        // A single slot: a second blockUI replaces the first blocker, and calls do not nest.
        uiBlockedObject = object;
        uiBlocked = true;
        if (activity != null) {
            activity.blockUI();
        }
    }

    /**
     * Free the UI of the application.
     * @param activity This param is not mandatory.
     *  It's used when we don't need to wait onResume of the activity to init the views.
     */
    public static void freeUI(EIActivity activity) {
        // The blocking object is not compared, so any caller can free the UI. When the UI is not
        // blocked, this does nothing.
        if (uiBlocked) {
            uiBlockedObject = null;
            uiBlocked = false;
            if (activity != null) {
                activity.freeUI();
            }
        }
    }

    /**
     * Used to init the app session by creating preferences and cleaning the caches.
     */
    public void initSession() {
        createPreferences();
        cleanCaches();
    }

    public static final Locale getLocale() {
        // Falls back to the device default before onCreate() sets the locale, or when
        // getApplicationLocale() returns null.
        return locale == null ? Locale.getDefault() : locale;
    }

    public EIActivity getCurrentActivity() {
        return currentActivity;
    }

    public void registerCurrentActivity(EIActivity current) {
        currentActivity = current;
    }

    public void unregisterCurrentActivity(EIActivity current) {
        // Only clears when the caller is still the registered activity. This way a newer activity
        // registered before the old one unregisters is kept.
        if (currentActivity == current) {
            currentActivity = null;
        }
    }

    public abstract String getLogcrashUsername();
    public abstract String getLogcrashURL();
    public abstract String getLogcrashAppName();
    protected abstract void createPreferences();
    protected abstract void cleanCaches();
    protected abstract Locale getApplicationLocale();

    //Global app manager for handling uncaught exception error.
    protected EIUncaughtExceptionHandler eiUncaughtExceptionHandler = null;

    protected EIUncaughtExceptionHandler getUncaughtHandler() {
        if (eiUncaughtExceptionHandler == null) {
            eiUncaughtExceptionHandler = new EIUncaughtExceptionHandler();
        }
        return eiUncaughtExceptionHandler;
    }

    protected class EIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured once, when the handler is constructed.
         */
        private final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        public EIUncaughtExceptionHandler() {
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            try {
                // Adds the exception class and message to the report, then hands off to the stored
                // handler.
                Log.e(exception);
                //Add the message to the data sent by ERROR_REPORTER
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + exception.getClass().getCanonicalName() + " : " + exception.getMessage() +"_-");
                //Call the previous default handler (ACRA's)
                defaultUEH.uncaughtException(thread, exception);
                //Remove the added data
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            } catch (Exception ex) {
                // Catches failures inside handling so the handler itself does not throw. If the
                // stored handler throws, the description key is left in place.
                Log.e(ex);
            }
        }
    }
}
