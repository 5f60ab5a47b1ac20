/*
 * Shows the user's saved custom stickers from NvAssetManager in a five-column grid and applies one
 * to the video when it is tapped, by handing a parameter map to the activity's shared
 * built-sticker object. initView builds the grid and its adapter and initData fills it, so
 * initView must run first. Starting playback hides the sticker panel and clears its selection, and
 * the OK button hides this panel.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.ui.adapter.VideoStickerHistoryAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.fragment_new_video_sticker_his)
public class VideoNewVideoStickerHistoryFragment extends BaseVideoFragment {

    private VideoStickerHistoryAdapter historyAdapter;

    @Override
    protected void initView() {
        RecyclerView rvStickerHis = findViewById(R.id.rvStickerHis);
        rvStickerHis.setLayoutManager(new GridLayoutManager(mContext, 5));
        historyAdapter = new VideoStickerHistoryAdapter(mContext, new OnItemClickListener<NvAssetManager.NvCustomStickerInfo>() {
            @Override
            public void itemClick(NvAssetManager.NvCustomStickerInfo nvCustomStickerInfo, int position, View v, RvBaseAdapter adapter) {
                // The map carries the sticker's uuid under "uuid_key", its custom path under
                // "key_custom_path" and the number 2 under "type_key".
                Map<String, Object> map = new HashMap<>();
                map.put("uuid_key", nvCustomStickerInfo.uuid);
                map.put("type_key", 2);
                map.put("key_custom_path", nvCustomStickerInfo.customPath);
                mActivity.getBuiltSticker().applyParams(map);
            }
        });
        rvStickerHis.setAdapter(historyAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayStart() {
        mActivity.getBuiltSticker().setPanelVisible(false);
        mActivity.getBuiltSticker().clearSelection();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }

    @Override
    protected void initData() {
        // The list is loaded only here, so the grid shows the stickers known when initData runs.
        List<NvAssetManager.NvCustomStickerInfo> nvCustomStickers = NvAssetManager.getInstance().getCustomStickers();
        historyAdapter.setData(nvCustomStickers);
    }
}
