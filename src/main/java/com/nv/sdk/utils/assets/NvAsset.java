/*
 * Holds the state NvAssetManager keeps for each package. Listing and download fields are public
 * for the UI; install and remote fields are package-private, so only classes in this package set
 * them. isUsable and hasRemoteAsset answer from those fields.
 */
package com.nv.sdk.utils.assets;

/**
 * One asset package known to NvAssetManager: installed from the app's bundle or a local folder,
 * or listed remotely and downloadable.
 */
public class NvAsset {
    // Aspect-ratio flags of aspectRatio (the project's makeRatio values).
    public static final int AspectRatio_16v9 = 1;
    /**
     * Each ratio is its own bit, so one mask can name several; AspectRatio_All is 1|2|4|8|16|32 =
     * 63.
     */
    public static final int AspectRatio_1v1 = 2;
    public static final int AspectRatio_9v16 = 4;
    public static final int AspectRatio_3v4 = 8;
    public static final int AspectRatio_4v3 = 16;
    public static final int AspectRatio_2v3 = 32;
    public static final int AspectRatio_All = 63;
    /** Every aspect-ratio flag, in order. */
    public static int[] RatioArray = {AspectRatio_16v9, AspectRatio_1v1, AspectRatio_9v16, AspectRatio_3v4,
            AspectRatio_4v3, AspectRatio_2v3};

    // Values of downloadStatus.
    public static final int DownloadStatusNone = 0;
    public static final int DownloadStatusInProgress = 2;
    public static final int DownloadStatusFinished = 4;
    public static final int DownloadStatusFailed = 5;

    public String uuid;
    public String name;
    public String coverUrl;
    /**
     * Every ratio until a listing supplies the supported mask.
     */
    public int aspectRatio = AspectRatio_All;
    public int isVipOnly;
    public int downloadStatus = DownloadStatusNone;
    /** 0 to 100. */
    public int downloadProgress;
    /** Asset type, one of NvAssetManager's. */
    int assetType;
    /**
     * 0 until a listing gives a category.
     */
    int categoryId;
    /** The installed package file ("assets:/..." or a file), null when not installed. */
    String packagePath;
    /**
     * Version of the installed package: install keeps the higher of old and new, and bundled and
     * local files count as 1. It is 0 until something is installed.
     */
    int version;
    String remotePackageUrl;
    /**
     * Version offered by the listing; a download installs it, and updateAssets compares version
     * with it.
     */
    int remoteVersion;

    public NvAsset() {
    }

    /**
     * Installed and ready for the engine.
     */
    public boolean isUsable() {
        return packagePath != null;
    }

    /**
     * A package can be downloaded for it.
     */
    public boolean hasRemoteAsset() {
        // An empty url counts as no remote package.
        return remotePackageUrl != null && !remotePackageUrl.isEmpty();
    }
}
