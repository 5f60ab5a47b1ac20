/*
 * Sets the clip under the playhead to have no background, or its own video as background, and
 * blurs that background with an adjustable Gaussian blur. setBackInfo rewrites the back info,
 * pushes it into the shared timeline, then always appends one blur effect through initMh. The seek
 * bar then edits that blur's radius. The overlay view is enabled in initData and released in
 * hidFunsFragment, as in the sibling background fragment.
 */
package com.mitebex.media.ui.fragment.cut;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.nv.sdk.timeline.TimelineUtil2;

@BindLayout(R.layout.fragment_new_video_back_video)
public class VideoNewVideoBackVideoFragment extends BaseVideoFragment {
    /**
     * Blur radius control; its progress is used directly as the radius.
     */
    private SeekBar sbBck;
    /**
     * Row holding the blur seek bar, shown only when the clip's own video is the background.
     */
    private View llBackSeek;

    /**
     * Builds one regional Gaussian blur with radius 1 over the region from -1,-1 to 1,1. It is
     * built into the timeline for the given clip, then recorded in that clip's effect list so the
     * seek bar can find it.
     */
    private void initMh(ClipInfo clipInfo) {

        VideoFxInfo videoFxInfo = new VideoFxInfo();
        videoFxInfo.setFxName("Gaussian Blur");
        videoFxInfo.getFxParam().put("Radius", 1f);
        videoFxInfo.setRegional(true);
        videoFxInfo.setRegion(new float[]{
                -1, -1,
                1, -1,
                1, 1,
                -1, 1
        });

        TimelineUtil2.buildVideoFx(mTimeline, clipInfo, videoFxInfo);
        clipInfo.getVideoFxInfos().add(videoFxInfo);

        // Matches the bar to the radius of 1. A programmatic change reports fromUser as false, so
        // the listener does not rebuild the effect.
        sbBck.setProgress(1);
    }

    /**
     * 设置背景信息
     */
    private void setBackInfo(String filePath, ClipInfo clipInfo) {
        if (!TextUtils.isEmpty(filePath)) {
            ToastUtils.show("双指可拖动缩放背景");
        }

        //清空旧背景特效
        clipInfo.getBackInfo().getVideoFxInfos().clear();

        clipInfo.getBackInfo().setFilePath(filePath);
        // With no path the scales are normalized as in the type fragment, leaving both equal to
        // the absolute scaleX, or 1 when it is -2. With a path the background copies the clip's
        // scale and rotation so it lines up with the clip.
        if (TextUtils.isEmpty(filePath)) {
            clipInfo.getBackInfo().setScaleY(clipInfo.getBackInfo().getScaleX() == -2 ? 1 : Math.abs(clipInfo.getBackInfo().getScaleX()));
            clipInfo.getBackInfo().setScaleX(clipInfo.getBackInfo().getScaleY() == -2 ? 1 : Math.abs(clipInfo.getBackInfo().getScaleY()));
            clipInfo.getBackInfo().setRotateAngle(0);
        } else {
            clipInfo.getBackInfo().setScaleX(clipInfo.getScaleX());
            clipInfo.getBackInfo().setScaleY(clipInfo.getScaleY());
            clipInfo.getBackInfo().setRotateAngle(clipInfo.getRotateAngle());
        }

        // Runs before the old width and height are reset below, so the update sees the values held
        // before this call.
        TimelineUtil2.updateBackInfo(mTimeline, clipInfo.getBackInfo());

        clipInfo.getBackInfo().setWidth(0);
        clipInfo.getBackInfo().setHeight(0);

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
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        // Called on every path, including empty. The clear above makes this blur the only effect
        // in the back info.
        initMh(clipInfo.getBackInfo());
        seekTimeline(getTimelineCurrentPosition(), 0);
    }

    /**
     * Undoes initData before the base class hides the fragment.
     */
    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> fragmentTag) {
        mActivity.getBuiltVideoBack().setClip(null);
        mActivity.getBuiltVideoBack().setReversed(false);
        showScale(false);
        super.hidFunsFragment(fragmentTag);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.flVideo);
        setOnClickListener(R.id.flNo);
        setOnClickListener(R.id.ivFilterTableOk);

        // Reads sbBck, so it relies on initView having assigned it first.
        sbBck.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic progress changes such as the one in initMh.
                if (fromUser) {
                    ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                    if (clipInfo == null) {
                        return;
                    }
                    // No blur exists until a background has been set, so there is nothing to
                    // adjust yet.
                    if (clipInfo.getBackInfo().getVideoFxInfos().isEmpty()) {
                        return;
                    }
                    // Only the first effect is edited, which is the blur that setBackInfo leaves
                    // as the sole entry. Example: progress 30 sets the radius to 30f, rebuilds the
                    // effect and re-seeks to redraw.
                    VideoFxInfo videoFxInfo = clipInfo.getBackInfo().getVideoFxInfos().get(0);
                    if (TextUtils.equals("Gaussian Blur", videoFxInfo.getFxName())) {
                        videoFxInfo.getFxParam().put("Radius", progress * 1F);
                        TimelineUtil2.buildVideoFx(mTimeline, clipInfo.getBackInfo(), videoFxInfo);
                        seekTimeline(getTimelineCurrentPosition(), 0);
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        // The timeline must be attached before seekClip can find the clip at the current time.
        mActivity.getBuiltVideoBack().setTimeline(mTimeline);
        mActivity.getBuiltVideoBack().onModeChanged(0);
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        mActivity.getBuiltVideoBack().setReversed(true);
        showScale(true);
    }

    @Override
    protected void initView() {
        llBackSeek = findViewById(R.id.llBackSeek);
        sbBck = findViewById(R.id.sbBck);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flNo:
                ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                if (clipInfo == null) {
                    return;
                }
                // Clears the background and hides the blur control. setBackInfo still adds a blur
                // to the back info.
                setBackInfo("", clipInfo);
                llBackSeek.setVisibility(View.GONE);
                break;
            case R.id.flVideo:
                clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                if (clipInfo == null) {
                    return;
                }
                // Uses the clip's own file as its background, so the clip's blurred copy fills the
                // frame behind it.
                setBackInfo(clipInfo.getFilePath(), clipInfo);
                llBackSeek.setVisibility(View.VISIBLE);
                break;
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;
        }
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // Keeps the overlay bound to the clip under the playhead during playback or scrubbing.
        mActivity.getBuiltVideoBack().seekClip(timeInfo.currentTime, false);
    }
}
