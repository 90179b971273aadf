package com.ralmerel.chkobba125.tool;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ClearCache {

    /**
     * Deletes what lies under the app's cache folder, folders included, that is older than
     * numDays days; 0 clears it all. The cache folder itself stays.
     */
    public static void clearCache(Context context, int numDays) {
        clearFolder(context.getCacheDir(), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(numDays));
    }

    private static void clearFolder(File folder, long olderThan) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Read before clearing a folder: deleting its files makes it look new.
            boolean old = child.lastModified() <= olderThan;
            if (child.isDirectory()) {
                clearFolder(child, olderThan);
            }
            if (old) {
                child.delete();
            }
        }
    }
}
