/*
 * Shows MediaData items in a three-column grid for picking, with the selection kept in the
 * adapter. The host supplies items through setAdapterList, the current selection through
 * setSelectMedia and a limit through setMaxSelectCount. The last two are also kept in fields so
 * that initView passes them to the adapter when it is created, whereas setAdapterList calls made
 * before initView are dropped. Tapping an item opens VideoSelectPreviewActivity with a WorkModel
 * under request code 10, and an OK result carrying a position selects that item if it is not
 * selected yet. Selection changes reach a MediaFraggmentCallback when the host's
 * FragmentIniCallback implements that interface.
 */
package com.mitebex.media.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.WorkModel;
import com.mitebex.media.ui.activity.cut.VideoSelectPreviewActivity;
import com.mitebex.media.ui.adapter.VideoPhotoVideoSelectAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.ui.fmt.FragmentIniCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.util.List;

@BindLayout(R.layout.fragment_video_select)
public class MediaSelectFragment extends BaseFragment implements OnItemClickListener<MediaData> {

    private VideoPhotoVideoSelectAdapter videoPhotoSelectAdapter;
    private MediaFraggmentCallback mediaFraggmentCallback;
    /**
     * Stays Integer.MAX_VALUE until setMaxSelectCount is called; kept here so initView can pass it
     * to an adapter created later.
     */
    private int maxSelectCount = Integer.MAX_VALUE;

    @Override
    protected void initView() {
        RecyclerView rvAllVideoPhoto = findViewById(R.id.rvAllVideoPhoto);
        rvAllVideoPhoto.setLayoutManager(new GridLayoutManager(mContext, 3));
        videoPhotoSelectAdapter = new VideoPhotoVideoSelectAdapter(mContext, MediaSelectFragment.this);
        // Selections made in the grid itself are reported through this callback, and selections
        // confirmed in the preview are reported from onActivityResult.
        videoPhotoSelectAdapter.setOnSelectCallback(new VideoPhotoVideoSelectAdapter.OnSelectCallback() {
            @Override
            public void onSelect(MediaData mediaData) {
                LogUtils.debug("onSelect ==> " + mediaData.getPath());
                if (mediaFraggmentCallback != null) {
                    mediaFraggmentCallback.onSelectionChanged();
                }
            }
        });
        // selectMedia is still null here unless setSelectMedia was called before initView.
        videoPhotoSelectAdapter.setSelectedList(selectMedia);
        videoPhotoSelectAdapter.setMaxSelect(maxSelectCount);
        rvAllVideoPhoto.setAdapter(videoPhotoSelectAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as leaving the preview with back, changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        //处理预览页面
        switch (requestCode) {
            case 10:
                // Returns without change when the extra is missing (-1) or lies past the list,
                // e.g. position 5 with 5 items.
                int position = data.getIntExtra("position", -1);
                if (position == -1) return;
                if (position >= videoPhotoSelectAdapter.getData().size()) return;
                MediaData mediaData = videoPhotoSelectAdapter.getData().get(position);
                // The preview can only add a selection: toggleSelect runs only for an item not yet
                // selected, so confirming a selected item keeps it selected, and the callback is
                // notified in either case.
                if (!videoPhotoSelectAdapter.getSelectedList().contains(mediaData)) {
                    videoPhotoSelectAdapter.toggleSelect(mediaData);
                }
                if (mediaFraggmentCallback != null) {
                    mediaFraggmentCallback.onSelectionChanged();
                }
                break;
        }
    }

    public void refreshAdapter() {
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.refresh();
        }
    }

    public void setAdapterList(List<MediaData> mediaDataList) {
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.setData(mediaDataList);
        }
    }

    @Override
    public void setFragmentIniCallback(FragmentIniCallback fragmentIniCallback) {
        // Hosts that do not implement MediaFraggmentCallback receive no selection notices, but are
        // still handed to the base class.
        if (fragmentIniCallback instanceof MediaFraggmentCallback) {
            mediaFraggmentCallback = (MediaFraggmentCallback) fragmentIniCallback;
        }
        super.setFragmentIniCallback(fragmentIniCallback);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.setMaxSelect(maxSelectCount);
        }
    }

    private List<MediaData> selectMedia;

    public void setSelectMedia(List<MediaData> selectMedia) {
        this.selectMedia = selectMedia;
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.setSelectedList(selectMedia);
        }
    }

    @Override
    public void itemClick(MediaData mediaData, int position, View view, RvBaseAdapter rvBaseAdapter) {
        WorkModel workModel = new WorkModel();
        workModel.path = mediaData.getPath();
        workModel.widht = mediaData.getWidth();
        workModel.height = mediaData.getHeight();
        workModel.isToSelectPosition = position;
        workModel.isPhoto = mediaData.getType() == 3;
        // The preview receives whether the item is already selected and, if so, its index in the
        // selection, e.g. 1 for the second item picked; for an unselected item
        // isToCurrentSelectPosition keeps the WorkModel default.
        boolean hasSelect = videoPhotoSelectAdapter.getSelectedList().contains(mediaData);
        workModel.isToSelectContent = hasSelect;//保存当前是否是选择的
        if (hasSelect) {
            //获取当前的选中的位置，
            workModel.isToCurrentSelectPosition = videoPhotoSelectAdapter.getSelectedList().indexOf(mediaData);
        }
        // Request code 10 is the one onActivityResult handles; the preview reports the item's grid
        // position back in the "position" extra.
        UiHelper.with(this)
                .putExtra("workMediadata", workModel)
                .setRequestCode(10)
                .startActivity(VideoSelectPreviewActivity.class);
    }


    /**
     * onSelectionChanged carries no data, so the host reads the current selection from the adapter
     * state it shares.
     */
    public interface MediaFraggmentCallback extends FragmentIniCallback {
        void onSelectionChanged();
    }
}
