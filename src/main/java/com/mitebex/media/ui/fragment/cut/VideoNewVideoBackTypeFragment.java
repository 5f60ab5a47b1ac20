/*
 * Lets the user pick a background for the clip under the playhead: none, a picked photo or video,
 * or one of the bundled asset images. Taps on the 5-column grid and results from the picker screen
 * both end in setBackInfo. setBackInfo rewrites the clip's back info, pushes it into the shared
 * timeline and re-seeks so the preview redraws. initData and hidFunsFragment switch the activity's
 * back-overlay view on and off around the fragment's lifetime.
 */
package com.mitebex.media.ui.fragment.cut;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.BackImgBean;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.adapter.VideoNewBackImgAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_new_video_back_type)
public class VideoNewVideoBackTypeFragment extends BaseVideoFragment {

    /**
     * Two entries built from the ints 1 and 2 come first, then twenty asset images, 22 entries in
     * all. Each asset image is given in two path forms. The click handler branches on type 1, 2
     * and 3.
     */
    private List<BackImgBean> initRvData() {
        List<BackImgBean> data = new ArrayList<>();

        data.add(new BackImgBean(1));
        data.add(new BackImgBean(2));
        for (int i = 1; i <= 20; i++) {
            data.add(new BackImgBean("file:///android_asset/back/" + i + ".jpg", "assets:/back/" + i + ".jpg"));
        }
        return data;
    }

    /**
     * 设置背景信息
     */
    private void setBackInfo(String filePath, ClipInfo clipInfo) {
        // The toast is skipped when clearing the background, since an empty path leaves nothing to
        // drag.
        if (!TextUtils.isEmpty(filePath)) {
            ToastUtils.show("双指可拖动缩放背景");
        }

        //清空旧背景特效
        clipInfo.getBackInfo().getVideoFxInfos().clear();

        clipInfo.getBackInfo().setFilePath(filePath);

        // Both scales end up equal to this one value, because the next line reads back the scaleY
        // just written, and that value is 1 or non-negative, so it can never be -2. Example: a
        // scaleX of -1.5 sets both to 1.5, and a scaleX of -2 sets both to 1.
        clipInfo.getBackInfo().setScaleY(clipInfo.getBackInfo().getScaleX() == -2 ? 1 : Math.abs(clipInfo.getBackInfo().getScaleX()));
        clipInfo.getBackInfo().setScaleX(clipInfo.getBackInfo().getScaleY() == -2 ? 1 : Math.abs(clipInfo.getBackInfo().getScaleY()));
        clipInfo.getBackInfo().setRotateAngle(0);

        // The timeline is updated before width and height are reset and measured below. The update
        // therefore sees the values held before this call.
        TimelineUtil2.updateBackInfo(mTimeline, clipInfo.getBackInfo());

        clipInfo.getBackInfo().setWidth(0);
        clipInfo.getBackInfo().setHeight(0);

        // Zero width and height remain when the path is empty or the file info or dimension is
        // unavailable.
        if (!TextUtils.isEmpty(filePath)) {
            NvsAVFileInfo nvsAVFileInfo = mStreamingContext.getAVFileInfo(filePath);
            if (nvsAVFileInfo != null) {
                NvsSize nvsSize = nvsAVFileInfo.getVideoStreamDimension(0);
                int videoStreamRotation = nvsAVFileInfo.getVideoStreamRotation(0);

                if (nvsSize != null) {
                    //获取到分辨率
                    if (videoStreamRotation == 0 || videoStreamRotation == 2) {
                        clipInfo.getBackInfo().setWidth(nvsSize.width);
                        clipInfo.getBackInfo().setHeight(nvsSize.height);
                    } else {
                        clipInfo.getBackInfo().setWidth(nvsSize.height);
                        clipInfo.getBackInfo().setHeight(nvsSize.width);
                    }
                }
            }
        }
        // Re-seeking both the overlay and the timeline makes the preview show the new background
        // at the current position.
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        seekTimeline(getTimelineCurrentPosition(), 0);
    }

    /**
     * Undoes initData: detaches the overlay's clip, clears reversed and hides the scale UI before
     * the base class hides the fragment.
     */
    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> fragmentTag) {
        mActivity.getBuiltVideoBack().setClip(null);
        mActivity.getBuiltVideoBack().setReversed(false);
        showScale(false);
        super.hidFunsFragment(fragmentTag);
    }

    @Override
    protected void initData() {
        // The overlay gets the timeline before seekClip, because seekClip looks up the clip at the
        // current time.
        mActivity.getBuiltVideoBack().setTimeline(mTimeline);
        mActivity.getBuiltVideoBack().onModeChanged(0);
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        mActivity.getBuiltVideoBack().setReversed(true);
        showScale(true);
    }

    @Override
    protected void initView() {
        RecyclerView rvBackType = findViewById(R.id.rvBackType);
        rvBackType.setLayoutManager(new GridLayoutManager(mContext, 5));

        RvBaseAdapter<BackImgBean> adapter = new VideoNewBackImgAdapter(mContext, new OnItemClickListener<BackImgBean>() {
            @Override
            public void itemClick(BackImgBean item, int position, View child, RvBaseAdapter adapter) {

                // Uses the clip under the playhead at tap time; the tap is ignored when no clip is
                // there.
                ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                if (clipInfo == null) {
                    return;
                }
                if (item.type == 3) {
                    setBackInfo(item.filePath, clipInfo);
                } else if (item.type == 1) {
                    setBackInfo("", clipInfo);
                } else if (item.type == 2) {
                    // Playback is stopped before the picker screen opens. The request code must
                    // match the one checked in onActivityResult.
                    stopEngine();
                    UiHelper.with(VideoNewVideoBackTypeFragment.this).putExtra("maxSelectCount", 1).putExtra("mediaType", 3).putExtra("visitMethod", 2501).setRequestCode(RESULT_BACK_TYPE_CODE).startActivity(VideoPhotoVideoSelectActivity.class);
                }
            }
        });
        rvBackType.setAdapter(adapter);
        adapter.setData(initRvData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == RESULT_BACK_TYPE_CODE) {
            String path = data.getStringExtra("path");
            // Looks the clip up again by current position rather than keeping one from the tap, so
            // it follows wherever the playhead is when the result arrives.
            ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
            if (clipInfo == null) {
                return;
            }
            setBackInfo(path, clipInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // Keeps the overlay on the clip under the playhead as time moves.
        mActivity.getBuiltVideoBack().seekClip(timeInfo.currentTime, false);
    }
}
