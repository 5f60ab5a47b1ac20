/*
 * Passed to PermissionHelper.request, which calls it at most once per request.
 */
package com.syrifen.liblibrary.ui.permission;

/**
 * Answer to a permission request, on the main thread: true when every asked permission is
 * granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
