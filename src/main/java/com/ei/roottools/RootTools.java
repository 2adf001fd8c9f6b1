package com.ei.roottools;

import java.io.File;

/**
 * Tells whether the device gives root access.
 */
public class RootTools {

    /**
     * Directories where root tools install su, searched besides those of the PATH.
     */
    private static final String[] SU_DIRECTORIES = new String[]{"/sbin", "/system/bin", "/system/xbin", "/system/sbin",
            "/vendor/bin", "/su/bin", "/data/local", "/data/local/bin", "/data/local/xbin", "/system/sd/xbin",
            "/system/bin/failsafe"};

    /**
     * Looks for the su binary in the PATH directories and the usual system directories.
     *
     * @return true if su is found
     */
    public static boolean isRootAvailable() {
        final String path = System.getenv("PATH");
        if (path != null) {
            for (String directory : path.split(File.pathSeparator)) {
                if (!directory.isEmpty() && new File(directory, "su").exists()) {
                    return true;
                }
            }
        }
        for (String directory : SU_DIRECTORIES) {
            if (new File(directory, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
