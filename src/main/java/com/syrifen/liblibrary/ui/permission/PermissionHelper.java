/*
 * Keeps a map from request codes to callbacks. request answers at once if nothing is missing;
 * otherwise it stores the callback under a fresh code and asks the system.
 * onRequestPermissionsResult looks the code up, removes it and reports whether every permission
 * was granted. Each helper is bound to the one activity it was built with.
 */
package com.syrifen.liblibrary.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.List;

/**
 * Asks an activity's runtime permissions. The activity passes its onRequestPermissionsResult
 * here (BaseActivity does).
 */
public class PermissionHelper {

    /** Request codes of this helper start here, clear of the app's own codes. */
    private static final int FIRST_REQUEST_CODE = 0x7100;

    private final Activity activity;
    /**
     * Callbacks still waiting for an answer, keyed by request code; each is removed once answered.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers at once when everything is granted; otherwise asks the user for the missing ones
     * and answers when the user has replied.
     */
    public void request(String[] permissions, PermissionCallback callback) {
        List<String> denied = PermissionsChecker.getDeniedPermissions(permissions);
        if (denied.isEmpty()) {
            callback.onResult(true);
            return;
        }
        // Each request gets its own code, so two requests in flight are answered separately: the
        // first uses FIRST_REQUEST_CODE, the next one more.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        // Only the denied permissions are asked for, so the answer covers those alone.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /** True if the result belonged to a request of this helper. */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return false;
        }
        pending.remove(requestCode);
        // An empty grantResults, which Android gives when the request was interrupted, counts as
        // not granted. Otherwise every entry must be PERMISSION_GRANTED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted);
        return true;
    }
}
