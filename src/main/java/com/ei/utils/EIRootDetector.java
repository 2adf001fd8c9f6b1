/*
 * Looks for signs that the device is rooted by running a fixed series of checks and returning a
 * description of the first one that matches, or null when none match. The checks run in this
 * order: known su binary paths, then RootTools.isRootAvailable. Only when that reports false do
 * the rest run: installed packages from a list, a busybox command with exit status 0, writable
 * system folders, and a readable or writable /data. Because of file access, package lookups and a
 * blocking process wait, it is meant for a worker thread.
 */
package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ei.EIApplication;
import com.ei.roottools.RootTools;

import java.io.File;
import java.io.IOException;

public final class EIRootDetector {

    private static final String[] ROOT_PACKAGE = new String[]{"com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.zachspong" +
            ".temprootremovejb", "com.amphoras.hidemyroot"};

    private static final String[] SU_FILEPATH = new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup",
            "/system/xbin/mu"};

    /**
     * Each folder here that exists and can be written by the app counts as a root sign.
     */
    private static final String[] NOT_WRITABLE_FOLDER = new String[]{"/", "system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev",};

    /**
     * Each folder here that exists and can be either read or written by the app counts as a root
     * sign.
     */
    private static final String[] NOR_WRITABLE_NOR_READABLE_FOLDER = new String[]{"/data"};

    @Nullable
    @WorkerThread
    public static String detectRoot() {
        // Check known path
        for (String filepath : SU_FILEPATH) {
            File file = new File(filepath);
            if (file.exists()) {
                Log.e("su found here: " + filepath);
                return "su found here: " + filepath;
            }
        }
        // Check Root access
        if (RootTools.isRootAvailable()) {
            return "RootTools -> isRootAvailable";
        } else {
            // Check client
            for (String packageName : ROOT_PACKAGE) {
                // Uses the application's resources context, so EIApplication must be set up before
                // this runs.
                if (findPackage(EIApplication.getResourcesContext(), packageName)) {
                    Log.e("found package: " + packageName);
                    return "found package: " + packageName;
                }
            }
            // Check busybox
            if (executeCommand("busybox")) {
                Log.e("busybox found");
                return "busybox found";
            }

            // Check for not writable folder
            for (String path : NOT_WRITABLE_FOLDER) {
                File file = new File(path);
                if (file.exists() && file.canWrite()) {
                    Log.e("folder " + path + " is writable");
                    return "folder " + path + " is writable";
                }
            }

            // Check for restricted folder (not writable but not readable)
            for (String path : NOR_WRITABLE_NOR_READABLE_FOLDER) {
                File file = new File(path);
                if (file.exists() && (file.canRead() || file.canWrite())) {
                    Log.e("folder " + path + " is readable or writable");
                    return "folder " + path + " is readable or writable";
                }
            }
        }
        return null;
    }

    /**
     * Runs the given command array and returns true only if the process exits with status 0; a
     * failure to start it, such as a missing binary, returns false.
     */
    private static boolean executeCommand(String... commands) {
        Process process;
        try {
            process = Runtime.getRuntime().exec(commands);
        } catch (IOException e) {
            Log.w(e);
            return false;
        }
        try {
            // Blocks until the process ends; the finally block destroys the process on every path,
            // including interruption.
            return process.waitFor() == 0;
        } catch (InterruptedException e) {
            return false;
        } finally {
            process.destroy();
        }
    }

    /**
     * Check for package name
     *
     * @param context
     * @param packageName
     * @return true if the package is installed
     */
    private static boolean findPackage(Context context, String packageName) {
        boolean app_installed = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException when the package is not installed, so reaching the next
            // line means it is present.
            packageManager.getApplicationInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
