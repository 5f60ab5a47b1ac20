/*
 * Shows the user's custom stickers as square thumbnails loaded from each sticker's imagePath with
 * rounded corners. Each thumbnail's edge is a fifth of the screen width less 60dp. The size is
 * computed once when the adapter is built and is applied to each image view as it is bound. Clicks
 * go to the listener given to the base adapter.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.nv.sdk.utils.assets.NvAssetManager;

/**
 * 自定义贴纸
 */
public class VideoStickerHistoryAdapter extends RvBaseAdapter<NvAssetManager.NvCustomStickerInfo> {
    /**
     * Screen width minus the base60dp dimen, in pixels; each thumbnail's edge is this divided by
     * five.
     */
    private int itemSize;

    public VideoStickerHistoryAdapter(Context context, OnItemClickListener<NvAssetManager.NvCustomStickerInfo> onItemClickListener) {
        super(context, onItemClickListener);
        itemSize = ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.base60dp);
    }

    @Override
    protected RvBaseHolder<NvAssetManager.NvCustomStickerInfo> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<NvAssetManager.NvCustomStickerInfo>(inflate(R.layout.item_video_sticker_history, viewGroup)) {
            ImageView historyView;

            @Override
            public void initView() {
                historyView = findView(R.id.ivHistory);
            }

            @Override
            public void bindData(NvAssetManager.NvCustomStickerInfo stickerInfo, RvBaseAdapter adapter, int i) {
                // Width and height get the same value so that each cell is square.
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) historyView.getLayoutParams();
                imageParams.width = itemSize / 5;
                imageParams.height = itemSize / 5;
                historyView.setLayoutParams(imageParams);
                // Corner radius 5, half the radius used by the background grid.
                ImageLoader.with(historyView).radius(5).load(stickerInfo.imagePath);
            }
        };
    }
}
