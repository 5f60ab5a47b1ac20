/*
 * Draws the row of effect-music categories and marks one as current with a selected title and a
 * visible underline. The current row is held as a plain index. A click stores the row's index
 * before the base class reports the click, so the listener already sees the new selection. Every
 * change calls refresh() so that rows rebind against the new index.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.VideoMusicSpecialModel;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

/**
 * 特效音乐TitleAdapter
 */
public class VideoMusicSpecialTitleAdapter extends RvBaseAdapter<VideoMusicSpecialModel> {
    /**
     * Starts at 0, so the first category is marked until another is chosen. It is a position, not
     * an item reference, so it does not follow an item if the list changes.
     */
    private int selectedIndex;

    @Override
    protected void onItemClick(VideoMusicSpecialModel data, RvBaseHolder<VideoMusicSpecialModel> holder, View view, RvBaseAdapter<VideoMusicSpecialModel> adapter) {
        setSelectedIndex(holder.getItemIndex());
        super.onItemClick(data, holder, view, adapter);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        refresh();
    }

    public VideoMusicSpecialTitleAdapter(Context context, OnItemClickListener<VideoMusicSpecialModel> onItemClickListener) {
        super(context, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<VideoMusicSpecialModel> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<VideoMusicSpecialModel>(inflate(R.layout.item_video_music_special_title, viewGroup)) {
            TextView titleView;
            View lineView;

            @Override
            public void initView() {
                titleView = findView(R.id.tvTitle);
                lineView = findView(R.id.vLine);
            }

            @Override
            public void bindData(VideoMusicSpecialModel videoMusicSpecialModel, RvBaseAdapter adapter, int i) {
                titleView.setText(videoMusicSpecialModel.name);
                if (selectedIndex == i) {
                    lineView.setVisibility(View.VISIBLE);
                    titleView.setSelected(true);
                } else {
                    // INVISIBLE rather than GONE keeps the underline's space, so the titles do not
                    // shift when the selection moves.
                    lineView.setVisibility(View.INVISIBLE);
                    titleView.setSelected(false);
                }
            }
        };
    }
}
