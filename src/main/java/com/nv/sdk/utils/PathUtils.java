/*
 * Builds folder paths under one root in the app's external files area. init must run before any
 * getter, because each getter resolves its folder against the static root that init sets.
 */
package com.nv.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders the engine layer writes to, under one root folder in the app's external files area.
 */
public class PathUtils {

    /**
     * Null until init runs.
     */
    private static File rootDir;

    /**
     * Sets the root folder, named rootDirName, in the app's external files area.
     */
    public static void init(Context context, String rootDirName) {
        rootDir = new File(context.getExternalFilesDir(null), rootDirName);
    }

    /**
     * The folder for voice recordings, created when missing.
     */
    public static String getRecordDir() {
        File dir = new File(rootDir, "Record");
        // mkdirs also makes missing parents; its result is ignored, so the path comes back whether
        // the folder was made or already existed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
