// Stand-in for the cloud-storage library's OssManager (com.aliy.oss), which can't be had. It
// downloads an object key from a base address on this machine, never from an outside host: the
// system property "oss.base" holds a folder path or a URL (such as http://127.0.0.1:8080), and
// defaults to the folder stubs/oss under the working directory.
package com.aliy.oss;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class OssManager {

    public static final String BASE_ADDRESS_PROPERTY = "oss.base";
    public static final String DEFAULT_BASE_ADDRESS = "stubs/oss";

    private static OssManager instance;

    public static synchronized OssManager getInstance() {
        if (instance == null) {
            instance = new OssManager();
        }
        return instance;
    }

    /**
     * The library builds its storage client here. The stand-in has no client to build: the base
     * address is read at each download.
     */
    public void init(Application application) {
    }

    /**
     * Copies the object stored under objectKey into dest on a thread of its own, reporting
     * progress as it goes, then success or failure.
     */
    public void download(final String objectKey, final File dest, final OssCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = System.getProperty(BASE_ADDRESS_PROPERTY, DEFAULT_BASE_ADDRESS);
                String address = base + "/" + objectKey;
                try {
                    URL url = base.contains("://") ? new URL(address) : new File(base, objectKey).toURI().toURL();
                    address = url.toString();
                    URLConnection connection = url.openConnection();
                    long total = connection.getContentLengthLong();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            callback.onProgress(current, total);
                        }
                    }
                    callback.onSuccess(address, dest.getAbsolutePath());
                } catch (IOException e) {
                    callback.onFailure(address);
                }
            }
        }).start();
    }
}
