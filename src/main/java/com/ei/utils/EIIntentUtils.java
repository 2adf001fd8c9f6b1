package com.ei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

public class EIIntentUtils {

    /**
     * Fire an intent to send an SMS.
     *
     * @param activity The base activity
     * @param sms      The content of the sms
     * @return true if intent could be fired
     */
    public static boolean fireSMSIntent(Activity activity, String sms) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", sms);
        return fireIntent(activity, sendIntent);
    }

    /**
     * Fire an intent to send an email.
     *
     * @param activity - the calling activity
     * @param dest     - the receiving text or null if not needed
     * @param title    - the optional title of the message or null if not needed
     * @param text     - the optional content of the message or null if not needed
     * @return true if intent could be fired
     */
    public static boolean fireEmailIntent(Activity activity, String dest, String title, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is kept as given; it differs from the usual "text/plain".
        sendIntent.setType("plain/text");
        if (dest != null) {
            sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{dest});
        }
        if (title != null) {
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        }
        if (text != null) {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        }
        return fireIntent(activity, sendIntent);
    }

    /**
     * Fire an intent to view a web page.
     *
     * @param context The context
     * @param url     The url to view
     * @return true if intent could be fired
     */
    public static boolean fireWebIntent(Context context, String url) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(url));
        return fireIntent(context, sendIntent);
    }

    /**
     * Fire an intent to open the phone application with a phone number.
     *
     * @param context The context
     * @param tel     The phone number
     * @return true if intent could be fired
     */
    public static boolean fireDialerIntent(Context context, String tel) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("tel:" + tel));
        return fireIntent(context, sendIntent);
    }

    /**
     * Gets a phone intent.
     *
     * @param context The context
     * @param tel     The phone number
     * @return the intent opening the phone application with the number
     */
    public static Intent getDialerIntent(Activity context, String tel) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("tel:" + tel));
        return sendIntent;
    }

    /**
     * Fire an intent to open Gmaps centered on a point of interest.
     *
     * @param context   the activity
     * @param latitude  latitude in double
     * @param longitude longitude in double
     * @param poiName   The name of the point of inteset
     * @return true is an intent could be fired
     */
    public static boolean fireGMapsIntent(Context context, double latitude, double longitude, String poiName) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String latLon = latitude + "," + longitude;
        // The point is both the map center and the query, labeled with poiName, e.g.
        // "geo:48.8,2.3?q=48.8,2.3(Name)".
        sendIntent.setData(Uri.parse("geo:" + latLon + "?q=" + latLon + "(" + poiName + ")"));
        return fireIntent(context, sendIntent);
    }

    /**
     * Fire an intent to open Gmaps centered on a point of interest.
     *
     * @param context the activity
     * @param address the address of the place
     * @return true is an intent could be fired
     */
    public static boolean fireGMapsIntent(Context context, String address) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // Only spaces are replaced with "+"; other characters are not encoded.
        sendIntent.setData(Uri.parse("geo:0,0?q=" + address.replaceAll(" ", "+")));
        return fireIntent(context, sendIntent);
    }

    /**
     * Fire an intent to open the google play store with an app package name.
     *
     * @param context     the activity
     * @param packageName the package name
     * @return true is an intent could be fired
     */
    public static boolean firePlayStoreIntent(Context context, String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("market://details?id=" + packageName));
        return fireIntent(context, sendIntent);
    }

    /**
     * Fire an intent to open an app
     *
     * @param activity    the activity
     * @param packageName the package name
     * @return true is an intent could be fired
     */
    public static boolean fireAppIntent(Activity activity, String packageName) {
        // getLaunchIntentForPackage returns null for apps not installed; the null then fails
        // inside fireIntent and yields false.
        Intent sendIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        return fireIntent(activity, sendIntent);
    }

    /**
     * Fire an intent to open an app or to link to the google play store page
     *
     * @param activity    the activity
     * @param packageName the package name
     * @return true is an intent could be fired
     */
    public static boolean fireAppIntentOrLinkToStore(Activity activity, String packageName) {
        // Falls back to the store page only when the app cannot be launched.
        if (fireAppIntent(activity, packageName)) {
            return true;
        } else {
            return firePlayStoreIntent(activity, packageName);
        }
    }

    /**
     * Fire an intent
     *
     * @param context    the calling context
     * @param sendIntent the intent
     * @return true is an intent could be fired
     */
    public static boolean fireIntent(Context context, Intent sendIntent) {
        // Any exception, including a null intent, is logged and reported as false.
        boolean ok = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
            if (list.size() != 0) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(sendIntent);
                ok = true;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return ok;
    }

    /**
     * Fire an Intent and start it for result.
     *
     * @param activity    the calling context
     * @param sendIntent  the intent
     * @param requestCode the request code
     * @return true is an intent could be fired
     */
    public static boolean fireIntentForResult(Activity activity, Intent sendIntent, int requestCode) {
        boolean ok = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
            // Launches only when at least one activity resolves the intent; exceptions are
            // swallowed silently.
            if (list.size() != 0) {
                activity.startActivityForResult(sendIntent, requestCode);
                ok = true;
            }
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Fire an Intent and start it for result.
     *
     * @param fragment    the calling context
     * @param context     the calling context
     * @param sendIntent  the intent
     * @param requestCode the request code
     * @return true is an intent could be fired
     */
    public static boolean fireIntentForResult(Fragment fragment, Context context, Intent sendIntent, int requestCode) {
        boolean ok = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
            // The context is only used for resolving; the fragment receives the result.
            if (list.size() != 0) {
                fragment.startActivityForResult(sendIntent, requestCode);
                ok = true;
            }
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Prepares an intent to share content with other elected applications. The
     * list of applications will be shown.
     *
     * @param activity     the activity
     * @param chooserTitle The title of the dialog box
     * @param subject      The subject to share
     * @param text         The content of the sharing
     * @return true if the intent could be fired
     */
    public static boolean fireShareIntent(Activity activity, String chooserTitle, String subject, String text) {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Clears the shared activity from the task when the task is reset from the launcher.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        return fireIntentChooser(activity, chooserTitle, sendIntent);
    }

    /**
     * Fires an intent and shows the list of application of the phone elected to
     * treat the request
     *
     * @param activity     the activity
     * @param chooserTitle the title of the elected applications
     * @param sendIntent   the calling intent to be handled by the applications list
     * @return true if the intent could be fired
     */
    private static boolean fireIntentChooser(Activity activity, String chooserTitle, Intent sendIntent) {
        boolean ok = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
            if (list.size() != 0) {
                // Resolution is checked on the bare intent, but the chooser wrapping it is what
                // starts.
                activity.startActivity(Intent.createChooser(sendIntent, chooserTitle));
                ok = true;
            }
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Check that an Intent will actually do something on the phone.
     *
     * @param context    the caller
     * @param sendIntent the intent to check
     * @return true is an intent will work
     */
    public static boolean isIntentResolved(Context context, Intent sendIntent) {
        boolean ok = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
            if (list.size() != 0) {
                ok = true;
            }
        } catch (Exception e) {
        }
        return ok;
    }

}
