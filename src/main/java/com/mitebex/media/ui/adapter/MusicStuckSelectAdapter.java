/*
 * Lists music rows where a tap makes one track current and moves a single shared seek view into
 * that row. The seek view is created with setFunsVisible(false). A select button on each row hands
 * that row's track to the callback given at construction. Each tap updates selectedMusic and
 * refresh pauses the seek view; rebinding then places the seek view in the current row and clears
 * the play container of every other row.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.widget.cut.music.MusicEditSelectSeekView;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

/**
 * 音乐选择
 * 1. 列表显示播放控制
 */
public class MusicStuckSelectAdapter extends RvBaseAdapter<MusicInfo> {

    private MusicInfo selectedMusic;
    /**
     * Receives tracks picked with a row's select button. It may be null, in which case those taps
     * do nothing.
     */
    private MusicStuckSelectCallback selectCallback;

    private MusicEditSelectSeekView seekView;

    public MusicStuckSelectAdapter(Context c, MusicStuckSelectCallback callback) {
        super(c, null);
        selectCallback = callback;
        seekView = new MusicEditSelectSeekView(c);
        seekView.setFunsVisible(false);
    }

    @Override
    protected void onItemClick(MusicInfo musicInfo, RvBaseHolder<MusicInfo> holder,
                               View itemView, RvBaseAdapter<MusicInfo> adapter) {
        // Re-tapping the current track returns before the base click handling runs.
        if (selectedMusic == musicInfo) {
            return;
        }
        selectedMusic = musicInfo;
        // refresh pauses the seek view before the seek view is given the new track.
        refresh();
        seekView.setMusicInfo(selectedMusic);
        super.onItemClick(musicInfo, holder, itemView, adapter);
    }

    @Override
    public void refresh() {
        seekView.pause();
        super.refresh();
    }

    @Override
    protected RvBaseHolder<MusicInfo> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MusicInfo>(inflate(R.layout.item_music_stuck_select, parent)) {

            TextView titleText;
            FrameLayout playContainer;
            ImageView selectIcon;
            TextView nameText;

            @Override
            public void initView() {
                titleText = findView(R.id.tv_title);
                playContainer = findView(R.id.fl_play);
                selectIcon = findView(R.id.iv_select);
                nameText = findView(R.id.tv_name);
                // The select button gets this holder as its click listener, so its taps arrive in
                // onClick below.
                findView(R.id.tvSelect).setOnClickListener(this);
            }

            @Override
            public void bindData(MusicInfo musicInfo, RvBaseAdapter adapter, int position) {

                titleText.setText(musicInfo.getTitle());

                // Duration is divided by 1000 before formatting, e.g. 90000 becomes 90 seconds.
                String dur = TimeUtils.secondsToText(musicInfo.getDuration() / 1000);
                if (!Utils.isEmpty(musicInfo.getArtist())) {
                    nameText.setText(musicInfo.getArtist() + "  " + dur);
                } else {
                    // Tracks without an artist show a fixed fallback label before the duration.
                    nameText.setText("未知" + "  " + dur);
                }

                if (selectedMusic == musicInfo) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtils.getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The seek view is detached from its previous row first, since a view can have
                    // only one parent.
                    ViewGroup parent = (ViewGroup) seekView.getParent();
                    playContainer.removeAllViews();
                    if (parent != null) {
                        parent.removeView(seekView);
                    }
                    playContainer.addView(seekView, layoutParams);
                } else {
                    playContainer.removeAllViews();
                }

            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvSelect) {
                    if (selectCallback != null) {
                        // Passes the track bound to this row, not the current track, so a row can
                        // be picked without tapping it first.
                        selectCallback.onMusicSelected(data);
                    }
                }
            }
        };
    }


    /**
     * Callback for a row's select button.
     */
    public interface MusicStuckSelectCallback {

        void onMusicSelected(MusicInfo musicInfo);
    }
}
