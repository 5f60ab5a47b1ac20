/*
 * Lists music rows that work in two modes. Outside edit mode a tap makes one track current and
 * moves the single shared seek view into that row; in edit mode taps tick and untick tracks in a
 * multi-selection list, and the seek view is taken out of the list. Each click updates the
 * selection fields, then refresh pauses the seek view. Rebinding then decides for each row whether
 * it hosts the seek view and whether its select icon shows and is checked. setEditMode clears both
 * selections, so every mode switch starts empty.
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
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐编辑选择
 * 1. 列表显示播放控制
 */
public class MusciEditSelectAdapter extends RvBaseAdapter<MusicInfo> {

    /**
     * The single current track in normal mode, compared by reference. It is null in edit mode and
     * after any mode switch, so no row then hosts the seek view.
     */
    private MusicInfo selectedMusic;

    private boolean editMode = false;

    /**
     * Tracks ticked in edit mode. Membership uses MusicInfo.equals through contains and remove.
     */
    private List<MusicInfo> selectedList = new ArrayList<>();

    /**
     * One seek view shared by the whole list, moved into whichever row shows the current track.
     */
    protected MusicEditSelectSeekView seekView;

    public MusciEditSelectAdapter(Context c, OnItemClickListener<MusicInfo> onItemClickListener) {
        super(c, onItemClickListener);
        seekView = new MusicEditSelectSeekView(c);
        // A rename reported by the seek view triggers refresh, so rows rebind with the changed
        // file details.
        seekView.setSelectViewCallback(new MusicEditSelectSeekView.MusicEditSelectViewCallback() {
            @Override
            public void onFileRenamed() {
                refresh();
            }
        });
        editMode = false;
    }

    @Override
    protected void onItemClick(MusicInfo musicInfo, RvBaseHolder<MusicInfo> holder,
                               View itemView, RvBaseAdapter<MusicInfo> adapter) {
        // In edit mode a tap toggles: tapping a ticked track again leaves it unticked.
        if (editMode) {
            if (selectedList.contains(musicInfo)) {
                selectedList.remove(musicInfo);
            } else {
                selectedList.add(musicInfo);
            }
            refresh();
        } else {
            // Re-tapping the current track returns early, so the listener is not told again.
            if (selectedMusic == musicInfo) {
                return;
            }
            selectedMusic = musicInfo;
            // refresh, which pauses the seek view, runs before the new track is handed to the seek
            // view.
            refresh();
            seekView.setMusicInfo(selectedMusic);
        }
        super.onItemClick(musicInfo, holder, itemView, adapter);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedList.clear();
        if (this.editMode) {
            // Entering edit mode detaches the seek view from its row, so no player stays inside
            // the multi-select list.
            ViewGroup parent = (ViewGroup) seekView.getParent();
            if (parent != null) {
                parent.removeView(seekView);
            }
            seekView.pause();
        }
        selectedMusic = null;
        refresh();
    }

    @Override
    public void refresh() {
        seekView.pause();
        super.refresh();
    }

    /**
     * Returns the live list rather than a copy, so later toggles and the clearing in setEditMode
     * show through it.
     */
    public List<MusicInfo> getSelectedList() {
        return selectedList;
    }

    @Override
    protected RvBaseHolder<MusicInfo> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MusicInfo>(inflate(R.layout.item_music_edit_select, parent)) {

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
            }

            @Override
            public void bindData(MusicInfo musicInfo, RvBaseAdapter adapter, int position) {

                titleText.setText(musicInfo.getTitle());

                // Duration is divided by 1000 before formatting, e.g. 185000 becomes 185 seconds.
                String dur = TimeUtils.secondsToText(musicInfo.getDuration() / 1000);
                if (!Utils.isEmpty(musicInfo.getArtist())) {
                    nameText.setText(musicInfo.getArtist() + "  " + dur);
                } else {
                    // Tracks with no artist show a fixed fallback label before the duration.
                    nameText.setText("未知" + "  " + dur);
                }

                if (selectedMusic == musicInfo) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtils.getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                    // A view can have only one parent, so the seek view is removed from its
                    // previous row before it is added here; otherwise addView would throw.
                    ViewGroup parent = (ViewGroup) seekView.getParent();
                    playContainer.removeAllViews();
                    if (parent != null) {
                        parent.removeView(seekView);
                    }
                    playContainer.addView(seekView, layoutParams);
                } else {
                    // Recycled rows that no longer show the current track drop any seek view they
                    // held.
                    playContainer.removeAllViews();
                }

                if (editMode) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
                selectIcon.setSelected(selectedList.contains(musicInfo));

            }
        };
    }
}
