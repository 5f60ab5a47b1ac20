/*
 * Trims one clip of the timeline. initData reads "selectPosition" and "notNeadBack", then builds
 * mTimeline from an untrimmed clone of that clip, so the whole source shows in CutFineView. It
 * then shows the current trims as a span, divided by the clip's speed. The left and right buttons
 * move the span's ends to the playhead and keep at least 40,000 between them. save multiplies the
 * span by the speed and writes it to the stored clip as its new trims. When "notNeadBack" is set,
 * the OK button is hidden and a back press returns false.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

/**
 * 片段裁剪Fragment
 */
@BindLayout(R.layout.fragment_video_funs_cut)
public class VideoNewCutFragment extends BaseVideoFragment {
    private CutFineView cut_fine;
    private View ivFilterTableOk;
    //当前片段在时间线中的位置
    private int selectPosition = 0;
    //ClipInfo
    private ClipInfo mClipInfo;
    /**
     * When true, the OK button is hidden and canOnBackPressed returns false without calling the
     * base class.
     */
    private boolean notNeadBack;

    private void save() {
        // Looks the clip up again by index, so it is the stored clip, not the clone the timeline
        // was built from.
        ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        float speed = clipInfo.getSpeed();
        // A speed of zero or below is treated as 1, so the trims are not zeroed or made negative.
        if (speed <= 0) {
            speed = 1;
        }
        long[] inpointOutpoint = cut_fine.getInpointOutpoint();
        // Span times are multiplied back to source time; speed 2 with span 1,000,000..3,000,000
        // gives trims 2,000,000..6,000,000.
        long trimInTime = (long) (inpointOutpoint[0] * speed);
        long trimOutTime = (long) (inpointOutpoint[1] * speed);
        clipInfo.changeTrimIn(trimInTime);
        clipInfo.changeTrimOut(trimOutTime);
        hidFunsFragment(getClass());
    }

    @Override
    public boolean canOnBackPressed() {
        if (notNeadBack) {
            return false;
        }
        return super.canOnBackPressed();
    }

    /**
     * Both getters return the span in timeline time, before the speed is applied.
     */
    public long getSaveEndTime() {
        return cut_fine.getInpointOutpoint()[1];
    }


    public long getSaveStartTime() {
        return cut_fine.getInpointOutpoint()[0];
    }

    @Override
    protected void initClick() {
        setOnClickListener(ivFilterTableOk);
        setOnClickListener(R.id.tv_setleft);
        setOnClickListener(R.id.tv_setright);
        cut_fine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScroll(long currentPosition) {
                // Scrolling the view moves the playhead.
                seekTimeline(currentPosition, 0);
            }
        });
    }

    @Override
    protected void initData() {
        selectPosition = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
            notNeadBack = getArguments().getBoolean("notNeadBack", false);
            // The bundle is cleared after reading, so a second initData on this instance reads the
            // defaults, position 0 and notNeadBack false.
            getArguments().clear();
        }
        ivFilterTableOk.setVisibility(notNeadBack ? View.GONE : View.VISIBLE);

        mClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        // Trims are set to -1 on a clone only, so the stored clip keeps its trims until save while
        // the timeline shows the full clip.
        ClipInfo clipInfo = mClipInfo.clone();
        clipInfo.changeTrimIn(-1);
        clipInfo.changeTrimOut(-1);
        TimelineUtil2.buildSingleClip(mTimeline, clipInfo);
        cut_fine.setTimeline(mTimeline);
        cut_fine.post(new Runnable() {
            @Override
            public void run() {
                // Trims are source times and the span shows timeline times, so they are divided
                // by the speed (save multiplies them back).
                float speed = mClipInfo.getSpeed() > 0 ? mClipInfo.getSpeed() : 1;
                // For example trimIn 2,000,000 at speed 2 gives in point 1,000,000.
                long inPoint = (long) (mClipInfo.getTrimIn() / speed);
                long outPoint = (long) (mClipInfo.getTrimOut() / speed);
                // A negative trim counts as no trim: the span then starts at 0 or ends at the
                // timeline's end.
                if (mClipInfo.getTrimIn() < 0) {
                    inPoint = 0;
                }
                if (mClipInfo.getTrimOut() < 0) {
                    outPoint = mTimeline.getDuration();
                }
                cut_fine.showSpan(inPoint, outPoint, true);
            }
        });
    }

    @Override
    protected void initView() {
        ivFilterTableOk = findViewById(R.id.ivFilterTableOk);
        cut_fine = findViewById(R.id.cut_fine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                save();
                break;
            case R.id.tv_setleft:
                long currentPosition = getTimelineCurrentPosition();
                // An in point at or after the out point is refused with a message.
                if (currentPosition >= cut_fine.getOutPoint()) {
                    ToastUtils.show(R.string.clip_cut_end_msg);
                    return;
                }
                // Playback stops before the span changes.
                stopEngine();
                //离终点过近时，保留最小长度
                if (cut_fine.getOutPoint() - currentPosition <= 40000L) {
                    // With out point 5,000,000 and playhead 4,980,000 the span becomes
                    // 4,960,000..5,000,000, so the in point can land before the playhead.
                    cut_fine.showSpan(cut_fine.getOutPoint() - 40000L, cut_fine.getOutPoint(), false);
                } else {
                    cut_fine.showSpan(currentPosition, cut_fine.getOutPoint(), false);
                }
                break;
            case R.id.tv_setright:
                currentPosition = getTimelineCurrentPosition();
                // An out point at or before the in point is refused with a message.
                if (currentPosition <= cut_fine.getInPoint()) {
                    ToastUtils.show(R.string.clip_cut_start_msg);
                    return;
                }
                stopEngine();
                //离起点过近时，保留最小长度
                if (currentPosition - cut_fine.getInPoint() <= 40000L) {
                    // With in point 1,000,000 and playhead 1,010,000 the span becomes
                    // 1,000,000..1,040,000.
                    cut_fine.showSpan(cut_fine.getInPoint(), cut_fine.getInPoint() + 40000L, false);
                } else {
                    cut_fine.showSpan(cut_fine.getInPoint(), currentPosition, false);
                }
                break;
        }
    }

    /**
     * 播放开始
     */
    @Override
    public void onPlayStart() {
        cut_fine.setIsSeekTimeline(false);
    }

    /**
     * 播放停止
     */
    @Override
    public void onPlayStop() {
        cut_fine.setIsSeekTimeline(true);
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo info) {
        // Keeps the view scrolled to the playback time, measured against the full timeline
        // duration.
        cut_fine.scrollToTimeSpan(info.currentTime, mTimeline.getDuration());
    }
}
