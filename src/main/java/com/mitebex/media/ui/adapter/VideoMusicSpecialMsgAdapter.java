/*
 * Lists one category's effect music tracks as rows with a name, a formatted length and a "use"
 * button. Each row is bound from a DataBean. Tapping the button forwards that row's item to the
 * VideoMusicSpecialCallback set through setCallback. Other item clicks go to the
 * OnItemClickListener given to the base adapter. The callback can be set at any time, since it is
 * read on each click.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.VideoMusicSpecialModel;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

/**
 * 特效音乐MsgAdapter
 */
public class VideoMusicSpecialMsgAdapter extends RvBaseAdapter<VideoMusicSpecialModel.DataBean> {
    /**
     * Optional; while it is null, taps on the use button do nothing.
     */
    private VideoMusicSpecialCallback callback;

    public VideoMusicSpecialMsgAdapter(Context context, OnItemClickListener<VideoMusicSpecialModel.DataBean> onItemClickListener) {
        super(context, onItemClickListener);
    }

    public void setCallback(VideoMusicSpecialCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RvBaseHolder<VideoMusicSpecialModel.DataBean> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<VideoMusicSpecialModel.DataBean>(inflate(R.layout.item_video_music_special_msg, viewGroup)) {

            TextView selectView;
            TextView nameView;
            TextView timeView;

            @Override
            public void initView() {
                selectView = findView(R.id.tvSelect);
                nameView = findView(R.id.tvMusicName);
                timeView = findView(R.id.tvMusicTime);
                // Registers the button so that its taps reach onClick below.
                addClickView(selectView);
            }

            @Override
            public void bindData(VideoMusicSpecialModel.DataBean dataBean, RvBaseAdapter adapter, int i) {
                nameView.setText(dataBean.name);
                // Every row shows the button in the same selected "use" state, and nothing in the
                // item changes it.
                selectView.setSelected(true);
                selectView.setText(R.string.clip_use);
                selectView.setVisibility(View.VISIBLE);
                // time is in milliseconds; formatTime takes microseconds, so 65400 shows "01:05".
                timeView.setText(TimeUtils.formatTime(dataBean.time * 1000L));
            }

            @Override
            public void onClick(View v) {
                // The id check makes sure that only a tap on the button leads to a selection.
                if (v.getId() == R.id.tvSelect) {
                    if (callback != null)
                        callback.onSelect(data);
                }
            }
        };
    }

    public interface VideoMusicSpecialCallback {
        void onSelect(VideoMusicSpecialModel.DataBean dataBean);
    }

}
