/*
 * Binds media items into a grid. Each item's thumbnail is the frame at time 0 loaded from its
 * path, and a duration label shows only on items whose type is 2. When the adapter is first
 * attached to a RecyclerView, it derives an item width from the screen width, the grid's span
 * count and a fixed gap.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.media.MediaData;

public class MusicVideoSelectAdapter extends RvBaseAdapter<MediaData> {


    /**
     * Zero until the first attachment; later attachments keep the first computed value.
     */
    private int itemWidth;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (itemWidth == 0) {
            // The RecyclerView must use a GridLayoutManager, otherwise this cast throws
            // ClassCastException.
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            int spanCount = lm.getSpanCount();
            // Takes the screen width minus one gap for each space between columns, divides by the
            // span count with integer division, then halves the result. For example, 1080 px, 3
            // spans and a 12 px gap give (1080 - 24) / 3 = 352, and 352 * 0.5 = 176.
            itemWidth = (int) ((recyclerView.getResources().getDisplayMetrics().widthPixels -
                    recyclerView.getResources().getDimensionPixelSize(R.dimen.base4dp) * (spanCount - 1)) / spanCount * 0.5f);
        }
    }

    public MusicVideoSelectAdapter(Context c, OnItemClickListener<MediaData> onItemClickListener) {
        super(c, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<MediaData> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MediaData>(inflate(R.layout.item_music_video_select, parent)) {

            ImageView imageView;
            TextView timeText;

            @Override
            public void initView() {
                imageView = findView(R.id.ivImage);
                timeText = findView(R.id.ivTime);
            }

            @Override
            public void bindData(MediaData mediaData, RvBaseAdapter adapter, int position) {
                ImageLoader.with(imageView).frame(0L).load(mediaData.getPath());
                if (mediaData.getType() == 2) {
                    // The duration is multiplied by 1000 before formatting. Other types hide the
                    // label, so recycled rows don't keep an old one.
                    timeText.setText(TimeUtils.formatTime(mediaData.getDuration() * 1000));
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }

            }
        };
    }
}
