// Stand-in for the native video engine's NvsAssetPackageManager (com.meicam.sdk): installs effect,
// transition, caption-style, sticker, theme and compound-caption packages from their files. A
// package's id is its file name up to the first '.'; once installed, the id is accepted by the
// calls that take a package of that type, also after a restart of the app (the installed packages
// are kept in the app's preferences). A package's content is only looked at for a sound.
package com.meicam.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_TYPE_THEME = 4;
    public static final int ASSET_PACKAGE_TYPE_COMPOUND_CAPTION = 7;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NOT_INSTALLED = 4;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IO = 13;

    public static final int ASSET_PACKAGE_STATUS_NOTINSTALLED = 0;
    public static final int ASSET_PACKAGE_STATUS_READY = 2;

    /** An installed package: its type and whether it holds a sound. */
    private static final class Installed {
        final int type;
        final boolean hasAudio;

        Installed(int type, boolean hasAudio) {
            this.type = type;
            this.hasAudio = hasAudio;
        }
    }

    private final Map<String, Installed> installed = new HashMap<>();
    private final SharedPreferences store;

    /** Loads the packages installed in earlier runs ("type,hasAudio" under each id). */
    NvsAssetPackageManager(Context context) {
        store = context.getSharedPreferences("nvs_asset_packages", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            String[] value = String.valueOf(entry.getValue()).split(",");
            installed.put(entry.getKey(), new Installed(Integer.parseInt(value[0]), Boolean.parseBoolean(value[1])));
        }
    }

    /** Installs the package file (a file path or "assets:/..."); its id goes into assetPackageId. */
    public int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int assetPackageType,
                                   boolean synchronous, StringBuilder assetPackageId) {
        // The licence file and the synchronous flag are ignored in this stub, and every install
        // finishes before the call returns; the engine checks a package against its licence file,
        // and with synchronous false it installs in the background and reports the result through
        // its callback.
        return install(assetPackageFilePath, assetPackageType, assetPackageId, false);
    }

    /** Installs the package file again over an installed one of the same id. */
    public int upgradeAssetPackage(String assetPackageFilePath, String licenseFilePath, int assetPackageType,
                                   boolean synchronous, StringBuilder assetPackageId) {
        return install(assetPackageFilePath, assetPackageType, assetPackageId, true);
    }

    public int getAssetPackageStatus(String assetPackageId, int assetPackageType) {
        return isInstalled(assetPackageId, assetPackageType) ? ASSET_PACKAGE_STATUS_READY : ASSET_PACKAGE_STATUS_NOTINSTALLED;
    }

    private int install(String path, int type, StringBuilder assetPackageId, boolean upgrade) {
        String name = path == null ? "" : new File(path).getName();
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (assetPackageId != null) {
            assetPackageId.setLength(0);
            assetPackageId.append(id);
        }
        int error;
        if (id.isEmpty()) {
            error = ASSET_PACKAGE_MANAGER_ERROR_NAME;
        } else if (!upgrade && installed.containsKey(id)) {
            error = ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        } else if (upgrade && !installed.containsKey(id)) {
            error = ASSET_PACKAGE_MANAGER_ERROR_NOT_INSTALLED;
        } else {
            error = ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
            try {
                boolean sound = holdsSound(path);
                installed.put(id, new Installed(type, sound));
                store.edit().putString(id, type + "," + sound).apply();
            } catch (IOException e) {
                error = ASSET_PACKAGE_MANAGER_ERROR_IO;
            }
        }
        return error;
    }

    /** Reads the package through; a zip entry in a sound format means the package has a sound. */
    private static boolean holdsSound(String path) throws IOException {
        boolean sound = false;
        try (InputStream in = NvsStreamingContext.openMedia(path); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName().toLowerCase();
                sound |= entryName.endsWith(".mp3") || entryName.endsWith(".m4a") || entryName.endsWith(".aac")
                        || entryName.endsWith(".wav");
            }
        }
        return sound;
    }

    private boolean isInstalled(String id, int type) {
        Installed p = id == null ? null : installed.get(id);
        return p != null && p.type == type;
    }

    /** Whether the running engine has the package installed with that type. */
    static boolean isReady(String id, int type) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        return context != null && context.getAssetPackageManager().isInstalled(id, type);
    }

    static boolean hasAudio(String id) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        Installed p = context == null || id == null ? null : context.getAssetPackageManager().installed.get(id);
        return p != null && p.hasAudio;
    }
}
