// Stand-in for the Play expansion-file downloader library's helpers (the Play download service is
// not to be had here): where the expansion files of the app live.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    /**
     * "main.<versionCode>.<package>.obb", or "patch." for the patch file.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * The file in the context's OBB folder.
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }
}
