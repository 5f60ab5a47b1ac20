/*
 * Registers asset packages per type in ordered maps and installs them through the engine's package
 * manager. The app calls init once the engine runs, can name folders with setAssetPath, then
 * installs bundled and local packages with searchReservedAssets and searchLocalAssets.
 * addRemoteAssets and updateAssets merge a server listing; downloadAsset fetches a package into
 * the local folder, installs it and reports through the listener. Custom stickers are file copies
 * of a template package: a copy written in an earlier session installs directly, but a new copy
 * needs its template registered and installed first.
 */
package com.nv.sdk.utils.assets;

import android.content.Context;
import android.util.SparseArray;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.utils.assets.info.NvAssetResponseInfo;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the asset packages of each type (themes, filters, caption styles, stickers, transitions,
 * custom-sticker templates) and installs them in the engine: bundled ones from a folder of the
 * app's assets, local ones from the type's folder under the app's files, remote ones after a
 * download. A package file is named "uuid.extension".
 * <p>
 * It also keeps the user's custom stickers, newest first. Each one is installed as a copy of its
 * template package under its own uuid, showing its image.
 */
public class NvAssetManager {
    /**
     * The app's own type numbers: engineType maps them to the engine's, packageExtension to file
     * extensions, and any other number counts as an animated sticker.
     */
    public static final int ASSET_THEME = 1;
    public static final int ASSET_FILTER = 2;
    public static final int ASSET_CAPTION_STYLE = 3;
    public static final int ASSET_VIDEO_TRANSITION = 5;
    public static final int ASSET_CUSTOM_ANIMATED_STICKER = 12;

    private static final String ASSETS_PREFIX = "assets:/";
    private static final String CUSTOM_STICKER_DIR = "customsticker";
    private static final String CUSTOM_STICKER_FILE = "customStickers.json";
    /**
     * Made on the first getInstance call.
     */
    private static NvAssetManager instance;

    /**
     * Application context set by init; any method that touches files or the app's assets needs
     * init to have run first.
     */
    private Context context;
    /**
     * Assets per type, keyed by uuid; LinkedHashMap keeps the order of first registration, which
     * getUsableAssets returns.
     */
    private final SparseArray<LinkedHashMap<String, NvAsset>> assets = new SparseArray<>();
    /**
     * Folder names per type from setAssetPath.
     */
    private final SparseArray<String> assetPaths = new SparseArray<>();
    private ArrayList<NvCustomStickerInfo> customStickers = new ArrayList<>();
    private NvAssetManagerListener listener;

    private NvAssetManager() {
    }

    public static NvAssetManager getInstance() {
        if (instance == null) {
            instance = new NvAssetManager();
        }
        return instance;
    }

    /**
     * Gives the manager the app context and installs the saved custom stickers. The engine must
     * be running.
     */
    public void init(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
        File file = new File(this.context.getFilesDir(), CUSTOM_STICKER_FILE);
        // With no saved file the sticker list stays empty.
        if (!file.exists()) {
            return;
        }
        String json = FileUtils.readString(file);
        List<NvCustomStickerInfo> saved = json == null ? null : GsonUtils.jsonToList(json, NvCustomStickerInfo.class);
        // A null read or parse result leaves an empty list instead of null.
        customStickers = saved == null ? new ArrayList<NvCustomStickerInfo>() : new ArrayList<>(saved);
        // Each saved sticker's package copy is installed again for this engine session.
        for (NvCustomStickerInfo info : customStickers) {
            installCustomSticker(info);
        }
    }

    private static String packageExtension(int type) {
        switch (type) {
            case ASSET_THEME:
                return ".theme";
            case ASSET_FILTER:
                return ".videofx";
            case ASSET_CAPTION_STYLE:
                return ".captionstyle";
            case ASSET_VIDEO_TRANSITION:
                return ".videotransition";
            default:
                return ".animatedsticker";
        }
    }

    private static int engineType(int type) {
        switch (type) {
            case ASSET_THEME:
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_THEME;
            case ASSET_FILTER:
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX;
            case ASSET_CAPTION_STYLE:
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_CAPTIONSTYLE;
            case ASSET_VIDEO_TRANSITION:
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOTRANSITION;
            default:
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER;
        }
    }

    private static NvsAssetPackageManager packageManager() {
        return NvsStreamingContext.getInstance().getAssetPackageManager();
    }

    private LinkedHashMap<String, NvAsset> assetsOf(int type) {
        LinkedHashMap<String, NvAsset> map = assets.get(type);
        if (map == null) {
            map = new LinkedHashMap<>();
            assets.put(type, map);
        }
        return map;
    }

    /**
     * A new uuid gets a placeholder named by its uuid until a listing names it. Repeated calls
     * return the same object, so later callers update it in place.
     */
    private NvAsset obtainAsset(int type, String uuid) {
        NvAsset asset = assetsOf(type).get(uuid);
        if (asset == null) {
            asset = new NvAsset();
            asset.uuid = uuid;
            asset.name = uuid;
            asset.assetType = type;
            assetsOf(type).put(uuid, asset);
        }
        return asset;
    }

    /**
     * Installs (or, when already installed, upgrades) the package file for the asset; true when
     * the engine has it.
     */
    private boolean install(NvAsset asset, String packagePath, int version) {
        NvsAssetPackageManager manager = packageManager();
        int type = engineType(asset.assetType);
        int error;
        // A package that is already ready is upgraded only when the new version is higher;
        // otherwise nothing happens and the call still succeeds, recording the path.
        if (manager.getAssetPackageStatus(asset.uuid, type) == NvsAssetPackageManager.ASSET_PACKAGE_STATUS_READY) {
            error = version > asset.version
                    ? manager.upgradeAssetPackage(packagePath, null, type, true, new StringBuilder())
                    : NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
        } else {
            // Not ready yet, so this is a fresh install; true asks for a synchronous install, so
            // the result is known on return, and null passes no license file.
            error = manager.installAssetPackage(packagePath, null, type, true, new StringBuilder());
        }
        if (error != NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR) {
            return false;
        }
        asset.packagePath = packagePath;
        // Example: installed version 3 and a local file passed as 1 keeps 3; a download of remote
        // version 4 gives 4.
        asset.version = Math.max(version, asset.version);
        // Bundled and local installs are marked finished too, so lists show them as downloaded.
        asset.downloadStatus = NvAsset.DownloadStatusFinished;
        return true;
    }

    /**
     * The local folder of the type under the app's files; "asset" + type unless setAssetPath
     * named one.
     */
    private File localDir(int type) {
        String path = assetPaths.get(type);
        // Example: with no name set, type 2 uses files/asset2.
        return new File(context.getFilesDir(), path != null ? path : "asset" + type);
    }

    /**
     * Names the local folder, under the app's files, that keeps packages of the type.
     */
    public void setAssetPath(int type, String assetDir) {
        assetPaths.put(type, assetDir);
    }

    /**
     * Installs the packages of the type found in its local folder.
     */
    public void searchLocalAssets(int type) {
        File dir = localDir(type);
        String[] names = dir.list();
        // list() gives null when the folder is missing or unreadable; then nothing is installed.
        if (names == null) {
            return;
        }
        // Sorting fixes the registration order, so the map follows file names.
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(packageExtension(type))) {
                // The uuid is the name up to its first dot: "abc.videofx" gives "abc".
                NvAsset asset = obtainAsset(type, name.substring(0, name.indexOf('.')));
                // Local files count as version 1, so an asset already installed from the bundle is
                // only upgraded when its version is below 1.
                install(asset, new File(dir, name).getAbsolutePath(), 1);
            }
        }
    }

    /**
     * Installs the packages of the type bundled in the given folder of the app's assets.
     */
    public void searchReservedAssets(int type, String bundlePath) {
        String[] names;
        try {
            names = context.getAssets().list(bundlePath);
        } catch (IOException e) {
            // A folder that cannot be listed ends the search with nothing installed.
            return;
        }
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(packageExtension(type))) {
                NvAsset asset = obtainAsset(type, name.substring(0, name.indexOf('.')));
                // Bundled packages install only when nothing is installed yet, so a package
                // installed earlier from the local folder or a download is kept.
                if (!asset.isUsable()) {
                    // The engine reads bundled packages through the "assets:/" prefix, which
                    // openPackage also handles.
                    install(asset, ASSETS_PREFIX + bundlePath + "/" + name, 1);
                }
            }
        }
    }

    /**
     * The asset of that uuid and type, null when unknown.
     */
    public NvAsset findAsset(String uuid, int type) {
        // A null uuid returns null at once; any lookup also creates an empty map for a type not
        // seen before.
        return uuid == null ? null : assetsOf(type).get(uuid);
    }

    /**
     * Installed assets of the type that support one of the aspect ratios in aspectRatioMask; a
     * categoryId of 0 takes every category.
     */
    public List<NvAsset> getUsableAssets(int type, int aspectRatioMask, int categoryId) {
        List<NvAsset> list = new ArrayList<>();
        for (NvAsset asset : assetsOf(type).values()) {
            // Bitwise mask test: an asset with mask 2|4 matches a request of 4 (9:16) but not 1
            // (16:9).
            if (asset.isUsable() && (asset.aspectRatio & aspectRatioMask) != 0
                    && (categoryId == 0 || asset.categoryId == categoryId)) {
                list.add(asset);
            }
        }
        return list;
    }

    /**
     * Records the listed assets as downloadable.
     */
    public void addRemoteAssets(ArrayList<NvAssetResponseInfo.NvAssetInfo> infos, int type) {
        // Existing entries, such as installed bundled ones, keep their install state and gain the
        // listing's fields; new uuids are added as not installed.
        for (NvAssetResponseInfo.NvAssetInfo info : infos) {
            NvAsset asset = obtainAsset(type, info.getId());
            asset.name = info.getName();
            asset.coverUrl = info.getCoverUrl();
            asset.aspectRatio = info.getSupportedAspectRatio();
            asset.isVipOnly = info.getIsVipOnly();
            asset.categoryId = info.getCategory();
            asset.remotePackageUrl = info.getPackageUrl();
            asset.remoteVersion = info.getVersion();
        }
    }

    /**
     * Sets the download state of the listed assets: finished when the installed package is
     * current, none when it is missing or older than the listed version.
     */
    public void updateAssets(ArrayList<NvAssetResponseInfo.NvAssetInfo> infos, int type) {
        for (NvAssetResponseInfo.NvAssetInfo info : infos) {
            NvAsset asset = findAsset(info.getId(), type);
            if (asset != null) {
                // Compares with the remoteVersion that addRemoteAssets stored, so that call must
                // run first for the same listing. Example: installed 2 and listed 3 gives none, so
                // the asset can be downloaded again.
                boolean current = asset.isUsable() && asset.version >= asset.remoteVersion;
                asset.downloadStatus = current ? NvAsset.DownloadStatusFinished : NvAsset.DownloadStatusNone;
            }
        }
    }

    /**
     * Downloads the asset's package into the type's local folder and installs it. Progress and
     * the result go to the listener, from a worker thread or the main thread.
     */
    public void downloadAsset(final int type, final String uuid) {
        final NvAsset asset = findAsset(uuid, type);
        // Unknown assets and assets with no package url fail at once, on the caller's thread.
        if (asset == null || !asset.hasRemoteAsset()) {
            if (listener != null) {
                listener.onDonwloadAssetFailed(uuid);
            }
            return;
        }
        // State is set before the download starts, so lists can show progress at once.
        asset.downloadStatus = NvAsset.DownloadStatusInProgress;
        asset.downloadProgress = 0;
        final File dir = localDir(type);
        final File target = new File(dir, uuid + packageExtension(type));
        // The download goes into a "part_" file that is renamed only on completion, so the target
        // name is given only to a finished file.
        final File part = new File(dir, "part_" + target.getName());
        new OkDownLoad().download("asset", part.getPath(), asset.remotePackageUrl, new OkDownLoad.OkDownCallback2() {
            @Override
            public void onDownloadComplete(String savePath, String key) {
                // renameTo returns false when it fails, which is reported as a failed download.
                finishOnMain(asset, target, part.renameTo(target));
            }

            @Override
            public void onDownloadProgress(int progress, String key) {
                // Progress is stored and reported on the download's callback thread, unlike
                // completion, which is posted through HanderUtils.
                asset.downloadProgress = progress;
                if (listener != null) {
                    listener.onDownloadAssetProgress(uuid, progress);
                }
            }

            @Override
            public void onDownloadCanceled(String key) {
                // A cancelled download ends as a failure.
                finishOnMain(asset, target, false);
            }

            @Override
            public void onDownloadStart(String key) {
            }
        });
    }

    private void finishOnMain(final NvAsset asset, final File target, final boolean downloaded) {
        // Install and the result callbacks run where HanderUtils posts them, not on the download
        // thread.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                finishDownload(asset, target, downloaded);
            }
        });
    }

    private void finishDownload(NvAsset asset, File packageFile, boolean downloaded) {
        // Read before install sets packagePath, to tell an upgrade from a first install.
        boolean upgrade = asset.isUsable();
        // A cancel, a failed rename or a failed install all mark the asset failed; any downloaded
        // file is left in place.
        if (!downloaded || !install(asset, packageFile.getAbsolutePath(), asset.remoteVersion)) {
            asset.downloadStatus = NvAsset.DownloadStatusFailed;
            if (listener != null) {
                listener.onDonwloadAssetFailed(asset.uuid);
            }
            return;
        }
        asset.downloadProgress = 100;
        if (listener == null) {
            return;
        }
        // An upgrade and a first install get different calls, each followed by the success call.
        if (upgrade) {
            listener.onFinishAssetPackageUpgrading(asset.uuid);
        } else {
            listener.onFinishAssetPackageInstallation(asset.uuid);
        }
        listener.onDonwloadAssetSuccess(asset.uuid);
    }

    public void setManagerListener(NvAssetManagerListener listener) {
        this.listener = listener;
    }

    /**
     * The custom stickers, newest first.
     */
    public ArrayList<NvCustomStickerInfo> getCustomStickers() {
        // Returns the live list, not a copy; changes stay in memory until saveCustomStickerInfo
        // writes them.
        return customStickers;
    }

    /**
     * Adds a custom sticker in front of the list. It shows its image and is installed as a copy
     * of its template under its own uuid.
     */
    public void appendCustomStickerInfo(NvCustomStickerInfo info) {
        info.customPath = info.imagePath;
        installCustomSticker(info);
        // The list changes only in memory here; saveCustomStickerInfo must be called to keep it.
        customStickers.add(0, info);
    }

    /**
     * Writes the custom sticker list to the app's files.
     */
    public void saveCustomStickerInfo() {
        // Writes the whole list as JSON, replacing the file init reads.
        FileUtils.writeString(GsonUtils.toJson(customStickers), new File(context.getFilesDir(), CUSTOM_STICKER_FILE));
    }

    private void installCustomSticker(NvCustomStickerInfo info) {
        File dir = new File(context.getFilesDir(), CUSTOM_STICKER_DIR);
        // The copy is named by the sticker's own uuid, so each sticker is a separate package file.
        File copy = new File(dir, info.uuid + packageExtension(ASSET_CUSTOM_ANIMATED_STICKER));
        NvAsset template = findAsset(info.templateUuid, ASSET_CUSTOM_ANIMATED_STICKER);
        // A copy from an earlier session is reused; a new copy needs its template registered and
        // installed, else nothing is installed.
        if (!copy.exists() && template != null && template.isUsable()) {
            dir.mkdirs();
            try (InputStream in = openPackage(template.packagePath); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                // The loop ends at end of stream (-1) and also on a 0-byte read.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A partial copy is deleted, so a later call tries again rather than installing a
                // broken file.
                copy.delete();
            }
        }
        if (copy.exists()) {
            // Installs synchronously with no license file, as install() does.
            packageManager().installAssetPackage(copy.getAbsolutePath(), null,
                    engineType(ASSET_CUSTOM_ANIMATED_STICKER), true, new StringBuilder());
        }
    }

    private InputStream openPackage(String path) throws IOException {
        // Bundled paths carry the engine's "assets:/" prefix; it is stripped to open them through
        // the app's AssetManager.
        if (path.startsWith(ASSETS_PREFIX)) {
            return context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
        }
        return new FileInputStream(path);
    }

    /**
     * Reports downloads and installs. Calls may come from a worker thread.
     */
    public interface NvAssetManagerListener {
        void onRemoteAssetsChanged(boolean success);

        void onGetRemoteAssetsFailed();

        /**
         * Sent for unknown or urlless assets, cancelled downloads, failed renames and failed
         * installs.
         */
        void onDonwloadAssetFailed(String assetId);

        void onDonwloadAssetSuccess(String assetUuid);

        void onDownloadAssetProgress(String assetId, int progress);

        /**
         * After a first install from a download, followed by onDonwloadAssetSuccess.
         */
        void onFinishAssetPackageInstallation(String assetPackageUuid);

        void onFinishAssetPackageUpgrading(String assetPackageUuid);
    }

    /**
     * A sticker the user made from an image: its own uuid, the image, and the template package
     * it is built on. customPath is the image the sticker shows.
     */
    public static class NvCustomStickerInfo {
        /**
         * Names the package copy, so it must be unique among stickers.
         */
        public String uuid;
        public String imagePath;
        public String templateUuid;
        public int order;
        public String customPath;
    }
}
