/*
 * Shows a list of text-style AssetItem entries, binding each cell's cover and download indicators
 * and highlighting one selected item. A click stores the clicked item as the selection and rebinds
 * every row before the base click handling runs. Each bind sets the highlight by comparing the
 * bound item with the stored selection, so only the current choice stays highlighted.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.nv.sdk.utils.assets.AssetItem;
import com.nv.sdk.utils.assets.NvAsset;

public class VideoTxtInputTypeAdapter extends RvBaseAdapter<AssetItem> {

    /**
     * Single selection, compared by reference in bindData, so an equal but distinct AssetItem
     * instance is not highlighted. Null means nothing is selected.
     */
    private AssetItem selectedAsset;

    public VideoTxtInputTypeAdapter(Context context, OnItemClickListener<AssetItem> onItemClickListener) {
        super(context, onItemClickListener);
    }

    public AssetItem getSelectedAsset() {
        return selectedAsset;
    }
    /**
     * Returns an empty string instead of null when nothing is selected or the selection has no
     * NvAsset.
     */
    public String getSelectedUuid(){
        if(selectedAsset!=null&&selectedAsset.getAsset()!=null){
            return selectedAsset.getAsset().uuid;
        }
        return "";
    }

    /**
     * Only stores the reference and does not refresh the list, so the highlight changes on the
     * next bind unless the caller refreshes.
     */
    public void setSelectedAsset(AssetItem assetItem) {
        this.selectedAsset = assetItem;
    }

    @Override
    protected void onItemClick(AssetItem assetItem, RvBaseHolder<AssetItem> rvBaseHolder, View itemView, RvBaseAdapter<AssetItem> adapter) {
        // The selection changes and all rows are rebound before the base handling, so anything it
        // triggers already sees the new item through getSelectedAsset.
        selectedAsset = assetItem;
        notifyDataSetChanged();
        super.onItemClick(assetItem, rvBaseHolder, itemView, adapter);
    }

    @Override
    protected RvBaseHolder<AssetItem> createHolder(ViewGroup viewGroup, int i) {
        return new RvBaseHolder<AssetItem>(inflate(R.layout.item_input_type,viewGroup)) {

            ImageView coverView;
            View themeView;
            View downView;
            ProgressBar progressBar;

            @Override
            public void initView() {
                coverView = findView(R.id.captionStyleAssetCover);
                themeView = findView(R.id.v_txt_theme);
                downView = findView(R.id.iv_down);
                progressBar = findView(R.id.pb_sticker);
            }

            @Override
            public void bindData(AssetItem assetItem, RvBaseAdapter rvBaseAdapter, int position) {
                NvAsset nvAsset = assetItem.getAsset();
                // Rows without an NvAsset keep whatever a previous bind left in the recycled
                // views, including the highlight, because setSelectState is skipped too.
                if(nvAsset==null){
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                int assetMode = assetItem.getAssetMode();
                // Mode 0 shows a bundled image resource at its natural size. Any other mode
                // stretches the cover to fill the cell and loads coverUrl.
                if (assetMode == 0) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    coverView.setLayoutParams(layoutParams);
                    coverView.setImageResource(assetItem.getImageRes());
                    progressBar.setVisibility(View.GONE);
                    downView.setVisibility(View.GONE);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    coverView.setLayoutParams(layoutParams);
                    ImageLoader.with(coverView).load(nvAsset.coverUrl);
                    // First setting for the download arrow: it shows only for an unusable asset
                    // that has a remote copy. The status chain below then sets it again.
                    if (!nvAsset.isUsable()) {
                        if (nvAsset.hasRemoteAsset()) {
                            downView.setVisibility(View.VISIBLE);
                        } else {
                            downView.setVisibility(View.GONE);
                        }
                    } else {
                        downView.setVisibility(View.GONE);
                    }
                    // Every branch below sets downView, so the download status decides its final
                    // visibility. Statuses 3 and 4 hide both controls, 2 shows progress, 5 shows
                    // the download arrow, and any other value shows it unless the asset is usable.
                    int downloadStatus = nvAsset.downloadStatus;
                    // Example: an unusable remote asset with status 2 first gets the arrow from
                    // the block above. This chain then hides the arrow and shows the progress bar
                    // at downloadProgress.
                    if (downloadStatus == 4 || downloadStatus == 3) {
                        progressBar.setVisibility(View.GONE);
                        downView.setVisibility(View.GONE);
                    } else if (downloadStatus == 2) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(nvAsset.downloadProgress);
                        downView.setVisibility(View.GONE);
                    } else if (downloadStatus == 5) {
                        progressBar.setVisibility(View.GONE);
                        downView.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        downView.setVisibility(nvAsset.isUsable() ? View.GONE : View.VISIBLE);
                    }
                }
                // Because every row is rebound on click, this also clears the highlight from the
                // previously selected row.
                setSelectState(selectedAsset==assetItem);
            }

            @Override
            public void setSelectState(boolean selected) {
                themeView.setVisibility(selected?View.VISIBLE:View.GONE);
            }
        };
    }
}
