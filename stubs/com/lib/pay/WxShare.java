// Stand-in for the pay library's WeChat share (com.lib.pay), which can't be had: the WeChat SDK
// is not here, so every share reports that it failed.
package com.lib.pay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class WxShare {

    /**
     * scene: the WeChat target (0 = a chat).
     */
    public static void share(Context context, File file, int scene) {
        Log.w("WxShare", "WeChat share unavailable: " + file);
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }
}
