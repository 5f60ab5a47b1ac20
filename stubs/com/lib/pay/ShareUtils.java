// Stand-in for the pay library's ShareUtils (com.lib.pay), which can't be had. Sharing sends an
// Android share intent (ACTION_SEND with the file's uri and mime type) through the chooser.
package com.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

public class ShareUtils {

    /**
     * The mime type is taken from the file name, any type when it is unknown.
     */
    public static void shareFile(Context context, File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        shareFile(context, file, mimeType == null ? "*/*" : mimeType);
    }

    public static void shareFile(Activity activity, File file, boolean isVideo) {
        shareFile(activity, file, isVideo ? "video/*" : "audio/*");
    }

    public static void shareAudio(Context context, File file) {
        shareFile(context, file, "audio/*");
    }

    public static void shareFile(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Started from outside an activity, the chooser needs a task of its own.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
