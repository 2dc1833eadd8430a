/*
 * Reports whether a file named su exists in a fixed set of directories or in any directory on
 * PATH, returning true at the first one found and false otherwise.
 */
package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RootChecker {

    private static final String[] suPaths = {
        "/sbin/",
        "/system/bin/",
        "/system/xbin/",
        "/data/local/xbin/",
        "/data/local/bin/",
        "/system/sd/xbin/",
        "/system/bin/failsafe/",
        "/data/local/"
    };

    public final boolean isRooted() {
        try {
            for (String path : suPaths) {
                // Every fixed path ends with a slash, so "su" is appended directly.
                if (fileExists(path + "su")) {
                    Log.d("LOGNCRASH", path + "su was found!");
                    return true;
                }
            }

            List<String> paths = null;

            String environmentPath = System.getenv("PATH");
            // If PATH is unset, getenv returns null and split throws; the catch then returns
            // false.
            String[] arrayArrayPath = environmentPath.split(":");
            paths = Arrays.asList(arrayArrayPath);

            if (paths != null) {
                for (String path : paths) {
                    // PATH entries have no trailing slash, so "/su" is appended.
                    if (fileExists(path + "/su")) {
                        Log.d("LOGNCRASH", path + "/su" + " was found!");
                        return true;
                    }
                }
            }

        }
        catch (Exception e) {
            Log.d("LOGNCRASH", "su find error occur : " + e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Any exception, such as a SecurityException, is logged and the file is treated as absent.
     */
    private static boolean fileExists(String filename) {
        try {
            File f = new File(filename);
            return f.exists();
        }
        catch (Exception e) {
            Log.e("LOGNCRASH", "An error occured while checking " + filename, e);
        }
        return false;
    }
}
