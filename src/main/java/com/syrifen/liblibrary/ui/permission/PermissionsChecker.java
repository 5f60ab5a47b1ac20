/*
 * Asks the package manager, through the context kept by LibUtils, about each permission in turn
 * and collects the ones not granted. LibUtils.init must have run first.
 */
package com.syrifen.liblibrary.ui.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.syrifen.liblibrary.utils.LibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions of the application.
 */
public class PermissionsChecker {

    /** The given permissions that are not granted, in their order. */
    public static List<String> getDeniedPermissions(String... permissions) {
        // An empty argument list gives an empty list, which callers read as everything granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(LibUtils.getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
