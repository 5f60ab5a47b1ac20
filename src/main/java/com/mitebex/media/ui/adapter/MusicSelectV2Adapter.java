/*
 * Lists music rows where a tap makes one track current and moves a single shared play view into
 * that row. A select button on each row reports that row's track to an outside listener. When
 * network access is required, taps are ignored while no network is available. Each click updates
 * selectedMusic and refresh pauses the play view; rebinding then puts the play view into the
 * current row's container and empties every other row's container.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.widget.cut.music.MusicVideoPlayView;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

/**
 * 音乐选择
 * 1. 列表显示播放控制
 */
public class MusicSelectV2Adapter extends RvBaseAdapter<MusicInfo> {

    /**
     * The current track, compared by reference against each bound row.
     */
    private MusicInfo selectedMusic;

    /**
     * One play view shared by the list, moved into whichever row holds the current track.
     */
    private MusicVideoPlayView playView;

    /**
     * When true, row taps need an available network. It is set through setNeedNetWork, which also
     * passes the flag to the play view.
     */
    private boolean needNetWork;
    private OnMusicInfoUseSelect useSelectListener;

    public MusicSelectV2Adapter(Context c) {
        // No item click listener is passed to the base; the track picked for use is reported
        // through useSelectListener instead.
        super(c, null);
        playView = new MusicVideoPlayView(c);
    }

    @Override
    protected void onItemClick(MusicInfo musicInfo, RvBaseHolder<MusicInfo> holder,
                               View itemView, RvBaseAdapter<MusicInfo> adapter) {
        // With the network requirement on and no network, the tap is dropped silently, leaving the
        // selection, the play view and the listener untouched.
        if (needNetWork) {
            if(!NetWorkUtils.isNetworkAvailable()) {
                return;
            }
        }
        // Re-tapping the current track returns before the listener is called.
        if (selectedMusic == musicInfo) {
            return;
        }
        selectedMusic = musicInfo;
        // refresh pauses the play view before the play view is given the new track.
        refresh();
        playView.setMusicInfo(selectedMusic);
        super.onItemClick(musicInfo, holder, itemView, adapter);
    }

    public void setNeedNetWork(boolean b) {
        this.needNetWork = b;
        playView.setNeadNetWork(b);
    }

    @Override
    public void refresh() {
        playView.pause();
        super.refresh();
    }

    public void setUseSelectListener(OnMusicInfoUseSelect useSelectListener) {
        this.useSelectListener = useSelectListener;
    }

    @Override
    protected RvBaseHolder<MusicInfo> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MusicInfo>(inflate(R.layout.item_music_select, parent)) {

            TextView titleText;
            TextView artistText;
            TextView timeText;
            TextView selectText;
            FrameLayout playContainer;

            @Override
            public void initView() {
                titleText = findView(R.id.tvMusicName);
                artistText = findView(R.id.tvPeopleName);
                timeText = findView(R.id.tvTime);
                selectText = findView(R.id.tv_select);
                playContainer = findView(R.id.fl_play);
                // Registers the select button so its clicks reach this holder's onClick.
                addOnClickListener(R.id.tv_select);
            }

            @Override
            public void bindData(MusicInfo musicInfo, RvBaseAdapter adapter, int position) {

                titleText.setText(musicInfo.getTitle());
                if (!Utils.isEmpty(musicInfo.getArtist())) {
                    artistText.setText(musicInfo.getArtist());
                } else {
                    // Tracks without an artist fall back to a string resource.
                    artistText.setText(R.string.unknown);
                }
                // Duration is divided by 1000 before formatting, e.g. 185000 becomes 185 seconds.
                timeText.setText(TimeUtils.secondsToText(musicInfo.getDuration() / 1000));

                if (selectedMusic == musicInfo) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtils.getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The play view may still sit in another row. It is removed there first
                    // because a view can have only one parent.
                    ViewGroup parent = (ViewGroup) playView.getParent();
                    playContainer.removeAllViews();
                    if (parent != null) {
                        parent.removeView(playView);
                    }
                    playContainer.addView(playView, layoutParams);
                } else {
                    playContainer.removeAllViews();
                }
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_select) {
                    if (useSelectListener != null) {
                        // Reports the track bound to this row. Nothing happens when no listener is
                        // set.
                        useSelectListener.musicInfoSelect(data);
                    }
                }
            }
        };
    }


    /**
     * Receives the track whose select button was tapped.
     */
    public interface OnMusicInfoUseSelect {

        void musicInfoSelect(MusicInfo musicInfo);
    }
}
