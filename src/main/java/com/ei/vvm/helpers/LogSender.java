/*
 * Sends an info or warning event through ACRA as a silent report, tagging it with description,
 * level and data as custom fields. Both methods follow the same order: put the fields, send the
 * report, then remove the fields.
 */
package com.ei.vvm.helpers;

import org.acra.ACRA;

/**
 * A Class used to make log sending through ACRA easier
 */
public class LogSender {

    public static void i(String description, String data) {
        // Custom data belongs to the shared reporter, so it has to be set before the report is
        // sent for it to be attached.
        ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", description);
        ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_INFO_-");
        ACRA.getErrorReporter().putCustomData("-_DATA_-", data);
        // handleSilentException sends a report without showing a crash dialog or stopping the app.
        ACRA.getErrorReporter().handleSilentException(new Throwable(description));
        // Removing the keys afterwards keeps these fields out of later, unrelated reports.
        ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
        ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
        ACRA.getErrorReporter().removeCustomData("-_DATA_-");
    }

    public static void w(String description, String data) {
        ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", description);
        ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_WARNING_-");
        ACRA.getErrorReporter().putCustomData("-_DATA_-", data);
        ACRA.getErrorReporter().handleSilentException(new Throwable(description));
        ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
        ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
        ACRA.getErrorReporter().removeCustomData("-_DATA_-");
    }
}
