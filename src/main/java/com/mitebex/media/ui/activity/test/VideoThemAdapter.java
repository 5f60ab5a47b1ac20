/*
 * Recycler adapter for theme cards: each holder finds its cover image, sets its height to half the
 * item width and loads the cover link into it.
 */
package com.mitebex.media.ui.activity.test;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class VideoThemAdapter extends RvBaseAdapter<VideoThemResponse.DatasBean> {
    private int itemWidth;

    public VideoThemAdapter(Context context, OnItemClickListener<VideoThemResponse.DatasBean> onItemClickListener) {
        super(context, onItemClickListener);
        // Screen width less 30 dp, e.g. a 1080 px screen at 3x density gives 1080 - 90 = 990, so
        // covers are 495 px tall.
        itemWidth = ResourceUtils.getScreenWidth() - ResourceUtils.dp2px(30);
    }

    @Override
    protected RvBaseHolder<VideoThemResponse.DatasBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<VideoThemResponse.DatasBean>(inflate(R.layout.item_video_theme, parent)) {
            ImageView coverView;

            @Override
            public void bindData(VideoThemResponse.DatasBean data, RvBaseAdapter adapter, int position) {
                // The height is set on every bind, so recycled holders keep the same size; the
                // cast needs the image's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                params.height = itemWidth / 2;
                coverView.setLayoutParams(params);
                ImageLoader.with(coverView).load(data.coverUrl);
            }

            @Override
            public void initView() {
                coverView = findView(R.id.iv_theme);
            }
        };
    }
}
