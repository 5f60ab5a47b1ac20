/*
 * Holds one row of an asset list, told apart by assetMode: a reference to an NvAsset, or a
 * drawable resource id for the "none" entry's picture.
 */
package com.nv.sdk.utils.assets;

/**
 * An entry of an asset list: an asset (mode 1) or the "none" entry with its own picture
 * (mode 0).
 */
public class AssetItem {
    private NvAsset asset;
    private int assetMode;
    /**
     * Picture resource id for the mode-0 entry.
     */
    private int imageRes;

    public AssetItem() {
    }

    public NvAsset getAsset() {
        return asset;
    }

    public void setAsset(NvAsset asset) {
        this.asset = asset;
    }

    public int getAssetMode() {
        return assetMode;
    }

    public void setAssetMode(int assetMode) {
        this.assetMode = assetMode;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
