/*
 * Shows a grid of photos and videos to pick from and keeps the picks in an ordered list. Each cell
 * shows a thumbnail and, for type 2 items, a duration. A picked cell also shows a mark and its
 * 1-based place in the pick order. A tap on a cell's select area runs toggleSelect, which checks
 * the file, updates the list within maxSelect, rebinds the rows whose numbers may have changed and
 * then tells the OnSelectCallback. deselect, removeSelected, setSelectedList and refreshAllItems
 * let the owning screen change the picks from outside.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.imageloader.ImageLoadProcessInterface;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选着
 */
public class VideoPhotoVideoSelectAdapter extends RvBaseAdapter<MediaData> {

    /**
     * Order matters, because a row's shown number is its index here plus one. Lookups and removals
     * go through contains, indexOf and remove, so they follow MediaData's equals.
     */
    private List<MediaData> selectedList = new ArrayList<>();
    /**
     * Read in bindData; changing it does not rebind rows by itself.
     */
    private boolean selectVisible = true;
    /**
     * No limit by default. A value of 1 makes picking a single choice in which a new pick replaces
     * the old one.
     */
    private int maxSelect = Integer.MAX_VALUE;
    private OnSelectCallback selectCallback;

    public VideoPhotoVideoSelectAdapter(Context context, OnItemClickListener<MediaData> onItemClickListener) {
        super(context, onItemClickListener);
    }

    public void toggleSelect(MediaData mediaData) {
        // A file deleted since the list was built is refused with a hint, and the selection stays
        // as it was.
        if (!new File(mediaData.getPath()).exists()) {
            ToastUtils.show(R.string.file_delete_hint);
            return;
        }

        // The thumbnail loader's onFailed below clears isLoadSuccess, so an item whose image
        // failed to load cannot be picked.
        if (!mediaData.isLoadSuccess()) {
            ToastUtils.show(R.string.file_destroy_hint);
            return;
        }

        if (selectedList.contains(mediaData)) {
            selectedList.remove(mediaData);
            notifyItemChanged(getData().indexOf(mediaData));
        } else {
            // When the limit is reached and it is above 1, the tap adds nothing, yet the loop and
            // the callback below still run.
            if (selectedList.size() >= maxSelect) {
                // single selection: replace the current one
                if (maxSelect == 1) {
                    MediaData data = selectedList.remove(0);
                    int index = getData().indexOf(data);
                    if (index >= 0)
                        notifyItemChanged(getData().indexOf(data));
                    selectedList.add(mediaData);
                }
            } else {
                selectedList.add(mediaData);
            }
        }
        // Removing a pick shifts the numbers of the picks after it, so every remaining pick is
        // rebound. For example, removing the first of three turns 2 and 3 into 1 and 2.
        for (MediaData data : selectedList) {
            notifyItemChanged(getData().indexOf(data));
        }
        // Fires for both adding and removing, with the tapped item, and does not say which of the
        // two happened.
        if (selectCallback != null)
            selectCallback.onSelect(mediaData);
    }

    public void refreshAllItems() {
        for (MediaData data : selectedList) {
            notifyItemChanged(getData().indexOf(data));
        }
    }

    /**
     * Unlike toggleSelect, it makes no file checks and fires no callback.
     */
    public void deselect(MediaData mediaData) {
        if (selectedList.contains(mediaData)) {
            selectedList.remove(mediaData);
            notifyItemChanged(getData().indexOf(mediaData));
        }
        for (MediaData data : selectedList) {
            notifyItemChanged(getData().indexOf(data));
        }
    }

    /**
     * The removed item's own row is not notified here; only the remaining picks are rebound.
     */
    public void removeSelected(MediaData data) {
        selectedList.remove(data);
        for (MediaData d : selectedList) {
            notifyItemChanged(getData().indexOf(d));
        }
    }

    public void setSelectedList(List<MediaData> selectedList) {
        // Keeps the caller's list itself, so later changes made by either side are seen by both.
        this.selectedList = selectedList;
        refresh();
    }

    public List<MediaData> getSelectedList() {
        // Returns the live list, not a copy.
        return selectedList;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setSelectVisible(boolean selectVisible) {
        this.selectVisible = selectVisible;
    }

    public void setOnSelectCallback(OnSelectCallback callback) {
        this.selectCallback = callback;
    }

    @Override
    protected RvBaseHolder<MediaData> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<MediaData>(inflate(R.layout.item_vp_select, viewGroup)) {

            ImageView imageView;
            TextView timeView;
            TextView positionView;
            View selectMarkView;
            View selectAreaView;

            @Override
            public void initView() {
                imageView = findView(R.id.ivImage);
                timeView = findView(R.id.ivTime);
                positionView = findView(R.id.tvPosition);
                selectMarkView = findView(R.id.vSelect);
                selectAreaView = findView(R.id.rlSelect);
                addClickView(selectAreaView);
            }

            @Override
            public void bindData(MediaData mediaData, RvBaseAdapter adapter, int i) {

                // Hiding the select area also removes the only view that calls toggleSelect.
                selectAreaView.setVisibility(selectVisible ? View.VISIBLE : View.GONE);

                ImageLoader.with(imageView)
                        .timeout(40000L)
                        .listener(new ImageLoadProcessInterface() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailed() {
                                // Marks the holder's current item, so a later toggleSelect refuses
                                // it.
                                data.setLoadSuccess(false);
                            }

                            @Override
                            public void onComplete() {

                            }
                        })
                        .load(mediaData.getPath());

                // Type 2 items show a duration and other types hide it. A zero duration shows
                // "--:--"; any other value (ms) is turned into µs for formatting.
                if (mediaData.getType() == 2) {
                    if (mediaData.getDuration() == 0) {
                        timeView.setText("--:--");
                    } else {
                        timeView.setText(TimeUtils.formatTime(mediaData.getDuration() * 1000));
                    }
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
                if (selectedList.contains(mediaData)) {
                    positionView.setVisibility(View.VISIBLE);
                    // indexOf gives the 0-based place in pick order, so the second pick shows "2".
                    String showIndex = String.valueOf(selectedList.indexOf(mediaData) + 1);
                    positionView.setText(showIndex);
                    selectMarkView.setVisibility(View.VISIBLE);
                    LogUtils.debug("showIndex : " + showIndex + "  position=>" + i);
                } else {
                    positionView.setText("");
                    positionView.setVisibility(View.GONE);
                    selectMarkView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rlSelect) {
                    toggleSelect(data);
                }
            }
        };
    }

    public interface OnSelectCallback {
        void onSelect(MediaData m);
    }

}
