/*
 * Checks, opens and installs other apps through the PackageManager and system intents. Every start
 * adds FLAG_ACTIVITY_NEW_TASK, so any Context can be used, not only an activity.
 */
package com.syrifen.liblibrary.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syrifen.liblibrary.utils.LogUtils;

/**
 * Other installed apps.
 */
public class AppHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app's launcher screen. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null when the package is not installed or has no launcher activity;
        // nothing happens then.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts installing: an address (http..., a file or content uri) is opened with the system;
     * a package name opens its app-store page.
     */
    public static void installApp(Context context, String packageOrUrl) {
        Uri uri = packageOrUrl.contains(":") ? Uri.parse(packageOrUrl) : Uri.parse("market://details?id=" + packageOrUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the uri, so the call is logged instead of crashing.
            LogUtils.e("AppHelper.installApp: nothing opens " + uri);
        }
    }
}
