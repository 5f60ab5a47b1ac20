/*
 * Loads the theme list from a local text file on a pool thread, keeps it in a static field and
 * hands it back through a callback posted with HanderUtils. Before the callback runs, the list is
 * flattened into asset infos, deduplicated by id and registered with the asset manager after a
 * local asset search. loadThemeIfPermitted skips reading the file when any required permission is
 * denied, but it still delivers whatever response is already held, which may be null.
 */
package com.mitebex.media.ui.activity.test;

import android.text.TextUtils;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.ui.permission.PermissionsChecker;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.nv.sdk.utils.assets.info.NvAssetResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoThemHelper {

    /**
     * Shared by all calls and set only when the file has content, so a later empty read keeps the
     * previous response.
     */
    private static VideoThemResponse response;


    /**
     * Walks each group's datas and keeps entries that have both links; on a repeated id the first
     * entry wins, e.g. ids a, b, a yield two infos.
     */
    private static ArrayList<NvAssetResponseInfo.NvAssetInfo> buildAssetInfos(VideoThemResponse response) {
        List<String> ids = new ArrayList<>();
        ArrayList<NvAssetResponseInfo.NvAssetInfo> assetInfos = new ArrayList<>();
        NvAssetResponseInfo.NvAssetInfo assetInfo;
        try {
            for (VideoThemResponse.DataBean bean : response.datas) {
                if (bean.datas == null) {
                    continue;
                }
                for (VideoThemResponse.DatasBean themeBean : bean.datas) {
                    // An entry without its package or cover address is skipped, not the list.
                    if (themeBean.packageUrl == null || themeBean.coverUrl == null) {
                        continue;
                    }

                    // Rewrites the host prefix of both links in the shared bean itself, before the
                    // duplicate check, so the response handed to the callback carries the
                    // rewritten links too.
                    themeBean.packageUrl = themeBean.packageUrl.replace("https://meishesdk.meishe-app.com", "https://cdn.example");
                    themeBean.coverUrl = themeBean.coverUrl.replace("https://meishesdk.meishe-app.com", "https://cdn.example");

                    if (ids.contains(themeBean.id)) {
                        continue;
                    }
                    //keep an id list to filter the same theme
                    ids.add(themeBean.id);
                    assetInfo = new NvAssetResponseInfo.NvAssetInfo();
                    assetInfo.setCategory(themeBean.category);
                    assetInfo.setTags(themeBean.tags);
                    assetInfo.setPackageSize(themeBean.packageSize);
                    assetInfo.setId(themeBean.id);
                    assetInfo.setMinAppVersion(themeBean.minAppVersion);
                    assetInfo.setPackageUrl(themeBean.packageUrl);
                    assetInfo.setVersion(themeBean.version);
                    assetInfo.setCoverUrl(themeBean.coverUrl);
                    assetInfo.setSupportedAspectRatio(themeBean.supportedAspectRatio);
                    assetInfo.setName(themeBean.name);
                    assetInfo.setDesc(themeBean.desc);
                    assetInfo.setIsVipOnly(themeBean.isVip);
                    assetInfos.add(assetInfo);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null response, drops the whole list.
            assetInfos.clear();
        }
        return assetInfos;
    }

    /**
     * Does nothing for a null callback, so the asset manager is only updated when someone listens;
     * the assets are registered before onThemeLoaded runs.
     */
    private static void deliverTheme(final ThemResponseCallback callback) {
        if (callback != null) {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {

                    ArrayList<NvAssetResponseInfo.NvAssetInfo> assetInfos = buildAssetInfos(response);

                    NvAssetManager assetManager = NvAssetManager.getInstance();
                    // The local search runs first, then the remote assets are added and updated,
                    // all three with the same type value.
                    assetManager.searchLocalAssets(1);
                    assetManager.addRemoteAssets(assetInfos, 1);
                    assetManager.updateAssets(assetInfos, 1);
                    callback.onThemeLoaded(response);
                }
            });
        }
    }

    /**
     * Reads the file off the calling thread; an empty or null read delivers the current response
     * unchanged.
     */
    public static void loadTheme(final ThemResponseCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                String data = FileUtils.readText("theme");
                if (TextUtils.isEmpty(data)) {
                    deliverTheme(callback);
                    return;
                }

                // Overwrites the shared response before delivery, so getResponse returns this
                // result afterwards.
                response = GsonUtils.fromJson(data, VideoThemResponse.class);
                deliverTheme(callback);
            }
        });
    }

    public static VideoThemResponse getResponse() {
        return response;
    }

    public static void loadThemeIfPermitted(final ThemResponseCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<String> list = PermissionsChecker.getDeniedPermissions(PermissionUtils.getRequiredPermissions());
                // Any denied permission means the file is not read; the callback still gets the
                // held response.
                if (!list.isEmpty()) {
                    deliverTheme(callback);
                } else {
                    loadTheme(callback);
                }
            }
        });
    }

    /**
     * Called once per load with the held response, which is null if nothing has been parsed yet.
     */
    public interface ThemResponseCallback {
        void onThemeLoaded(VideoThemResponse response);
    }
}
