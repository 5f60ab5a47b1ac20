/*
 * Reports whether the device has a connected network, using the library's application context, and
 * optionally tells the user with a toast when it does not.
 */
package com.syrifen.liblibrary.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

/**
 * Network state. Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetWorkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) LibUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable; only a connected one counts.
        return info != null && info.isConnected();
    }

    /** Same as isNetworkAvailable, and tells the user with a toast when there is no network. */
    public static boolean checkNetwork() {
        boolean available = isNetworkAvailable();
        if (!available) {
            ToastUtils.show(R.string.lib_network_unavailable);
        }
        return available;
    }
}
