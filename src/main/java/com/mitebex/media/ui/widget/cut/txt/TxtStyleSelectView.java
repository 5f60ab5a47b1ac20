/*
 * Shows a three-column grid of caption styles and passes the chosen style's uuid to the bound
 * BuidNewTxtIml. getTxtStartType searches the reserved caption-style assets in the "txt/type"
 * asset folder and keeps the usable ones that have a non-empty uuid. It points each cover at a
 * bundled PNG named by its uuid and puts a "none" entry with an empty uuid first. setTxtImpl must
 * be called before the user taps an item, since the click handler uses txtImpl without a null
 * check.
 */
package com.mitebex.media.ui.widget.cut.txt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mitebex.media.R;
import com.mitebex.media.ui.adapter.VideoTxtInputTypeAdapter;
import com.mitebex.media.ui.funs.built.BuidNewTxtIml;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.nv.sdk.utils.assets.AssetItem;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.ArrayList;
import java.util.List;

public class TxtStyleSelectView extends FrameLayout {

    /**
     * Grid adapter holding the AssetItem list built by getTxtStartType.
     */
    private VideoTxtInputTypeAdapter adapter;
    /**
     * Target of style changes; stays null until setTxtImpl.
     */
    private BuidNewTxtIml txtImpl;

    public TxtStyleSelectView(@NonNull Context context) {
        this(context, null);
    }

    public TxtStyleSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxtStyleSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_txt_style_select, this, true);

        RecyclerView recyclerView = findViewById(R.id.rvStyle);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        adapter = new VideoTxtInputTypeAdapter(context, new OnItemClickListener<AssetItem>() {
            @Override
            public void itemClick(AssetItem entity, int position, View holder, RvBaseAdapter adapter) {
                // mode 0 is the "none" entry
                if (entity.getAssetMode() == 0 || entity.getAsset().isUsable()) {
                    // The none entry sends its empty uuid; other entries are sent only when their
                    // asset reports usable, and taps on unusable styles are ignored.
                    txtImpl.changeStyle(entity.getAsset().uuid, false);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.setData(getTxtStartType());
    }

    /**
     * Static, so the list can be built without a view; each call searches again and returns a new
     * list.
     */
    public static List<AssetItem> getTxtStartType() {
        NvAssetManager nvAssetManager = NvAssetManager.getInstance();
        nvAssetManager.searchReservedAssets(NvAssetManager.ASSET_CAPTION_STYLE, "txt/type");
        List<NvAsset> assets = nvAssetManager.getUsableAssets(NvAssetManager.ASSET_CAPTION_STYLE, NvAsset.AspectRatio_All, 0);
        List<AssetItem> items = new ArrayList<>();
        for (NvAsset asset : assets) {
            // Assets without a uuid are skipped, since the uuid names both the cover file and the
            // style sent to changeStyle.
            if (asset == null || TextUtils.isEmpty(asset.uuid))
                continue;
            asset.coverUrl = "file:///android_asset/txt/type/" + asset.uuid + ".png";
            AssetItem assetItem = new AssetItem();
            assetItem.setAsset(asset);
            // Mode 1 marks a real style; the click handler checks usability for these.
            assetItem.setAssetMode(1);
            items.add(assetItem);
        }

        // The none entry gets a fresh NvAsset with an empty uuid and a drawable icon instead of a
        // cover URL. Adding it at index 0 places it first in every returned list.
        AssetItem none = new AssetItem();
        NvAsset asset = new NvAsset();
        asset.name = ResourceUtils.getString(R.string.none);
        asset.uuid = "";
        none.setImageRes(R.mipmap.ic_clip_filter_no);
        none.setAssetMode(0);
        none.setAsset(asset);
        items.add(0, none);

        return items;
    }

    public void setTxtImpl(BuidNewTxtIml txtImpl) {
        this.txtImpl = txtImpl;
    }
}
