/*
 * Data holders for one server listing of asset packages, kept as the server gives them.
 * NvAssetManager reads the id, name, category, version, VIP flag, package and cover urls and
 * supported ratios through the getters; desc, tags, packageSize and minAppVersion only have
 * setters.
 */
package com.nv.sdk.utils.assets.info;

/**
 * Assets listed by a server.
 */
public class NvAssetResponseInfo {

    /**
     * One listed asset package.
     */
    public static class NvAssetInfo {
        /**
         * Becomes the uuid under which NvAssetManager registers the asset.
         */
        private String id;
        private String name;
        private String desc;
        private String tags;
        /**
         * getUsableAssets treats a request for 0 as every category, so a listed 0 only shows in
         * that wildcard request.
         */
        private int category;
        /**
         * Stored as NvAsset.remoteVersion; a value above the installed version makes updateAssets
         * mark the asset downloadable again.
         */
        private int version;
        private int packageSize;
        /**
         * Copied as is into NvAsset.isVipOnly.
         */
        private int isVipOnly;
        private String minAppVersion;
        /**
         * Null or empty means the asset cannot be downloaded.
         */
        private String packageUrl;
        private String coverUrl;
        /**
         * Bit mask of NvAsset's AspectRatio flags; a 0 mask matches no request in getUsableAssets.
         */
        private int supportedAspectRatio;

        public NvAssetInfo() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCategory() {
            return category;
        }

        public int getVersion() {
            return version;
        }

        public int getIsVipOnly() {
            return isVipOnly;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getSupportedAspectRatio() {
            return supportedAspectRatio;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setPackageSize(int packageSize) {
            this.packageSize = packageSize;
        }

        public void setIsVipOnly(int isVipOnly) {
            this.isVipOnly = isVipOnly;
        }

        public void setMinAppVersion(String minAppVersion) {
            this.minAppVersion = minAppVersion;
        }

        public void setPackageUrl(String packageUrl) {
            this.packageUrl = packageUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setSupportedAspectRatio(int supportedAspectRatio) {
            this.supportedAspectRatio = supportedAspectRatio;
        }
    }
}
