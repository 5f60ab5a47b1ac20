/*
 * Edits the playback speed of one clip, either through five preset steps or a free speed slider,
 * and previews only that clip's range. initData loads the clip chosen by the "selectPosition"
 * argument, remembers its speed so going back can restore it, and opens whichever control matches
 * that speed. Each change sets the speed on the clip info, reapplies it to the timeline and
 * refreshes startEndTime. startEndTime holds the clip's start and end on the timeline, and toPlay
 * and videoTimeInfoChange use it to keep playback inside the clip. The OK button can copy the
 * chosen speed to every other clip before closing.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.speed.VideoSpeedSeekView;
import com.mitebex.media.ui.widget.cut.speed.VideoSpeedSimpleView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindLayout(R.layout.fragment_video_funs_speed)
public class VideoNewSpeedFragment extends BaseVideoFragment {

    private VideoSpeedSimpleView vssv_speed;
    private VideoSpeedSeekView vssv_speed_seek;
    private TextView tv_seek;
    private TextView tv_speed_all;
    private ClipInfo clipInfo;
    private long[] startEndTime;

    @Override
    protected void initClick() {
        vssv_speed.setOnSpeedPositionChangeListener(new VideoSpeedSimpleView.OnSpeedPositionChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                // Preset positions 1 to 5 map to 0.25, 0.5, 1.0, 1.5 and 2.0. Any other position
                // leaves the speed as it was but still reapplies it.
                if (position == 1) {
                    clipInfo.setSpeed(0.25f);
                } else if (position == 2) {
                    clipInfo.setSpeed(0.5f);
                } else if (position == 3) {
                    clipInfo.setSpeed(1.0f);
                } else if (position == 4) {
                    clipInfo.setSpeed(1.5f);
                } else if (position ==5 ) {
                    clipInfo.setSpeed(2.0f);
                }
                // applyClipSpeed returns the clip's new start and end, which move with the speed,
                // so the cached range is replaced on each change.
                startEndTime = TimelineUtil2.applyClipSpeed(mTimeline, clipInfo);
                seekTimeline(getTimelineCurrentPosition(), 0);
            }
        });
        vssv_speed_seek.setOnSpeedSeekChangeListener(new VideoSpeedSeekView.OnSpeedSeekChangeListener() {
            @Override
            public void onSpeedSeek(float speed) {
                clipInfo.setSpeed(speed);
                startEndTime = TimelineUtil2.applyClipSpeed(mTimeline, clipInfo);
                seekTimeline(getTimelineCurrentPosition(), 0);
            }
        });
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(tv_speed_all);
        setOnClickListener(tv_seek);
    }

    private int selectPosition = 0;
    /**
     * Speed the clip had on entry; canOnBackPressed writes it back to the clip info.
     */
    private float oldSpeed;

    @Override
    protected void initData() {
        selectPosition = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, clipInfo);

        tv_speed_all.setSelected(false);
        oldSpeed = clipInfo.getSpeed();
        // A negative stored speed is treated as normal speed 1.0 and is written back before the
        // preset match below.
        if (oldSpeed < 0) {
            oldSpeed = 1.0f;
        }
        clipInfo.setSpeed(oldSpeed);
        // Only an exact preset value opens the step control. For example, 0.8 falls to the else
        // branch and opens the slider.
        if (oldSpeed == 0.25) {
            vssv_speed.setPosition(1);
            showSeek(false);
        } else if (oldSpeed == 0.5) {
            vssv_speed.setPosition(2);
            showSeek(false);
        } else if (oldSpeed == 1) {
            vssv_speed.setPosition(3);
            showSeek(false);
        } else if (oldSpeed == 1.5) {
            vssv_speed.setPosition(4);
            showSeek(false);
        } else if (oldSpeed == 2) {
            vssv_speed.setPosition(5);
            showSeek(false);
        } else {
            showSeek(true);
        }

    }

    @Override
    protected void initView() {
        vssv_speed = findViewById(R.id.vssv_speed);
        vssv_speed_seek = findViewById(R.id.vssv_speed_seek);
        tv_seek = findViewById(R.id.tv_seek);
        tv_speed_all = findViewById(R.id.tv_speed_all);
    }

    @Override
    public boolean canOnBackPressed() {

        try {
            // The clip is looked up again if it is still null, and any failure in that lookup is
            // ignored, so the base class's back handling is still reached.
            if (clipInfo == null) clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
            if (clipInfo != null)
                clipInfo.setSpeed(oldSpeed);
        } catch (Exception e) {

        }
        return super.canOnBackPressed();
    }

    /**
     * With seek true, the slider is shown and loaded with the current speed. With false, the steps
     * are shown, the speed is rounded up to the next preset (capped at 2.0) and reapplied: 0.7
     * becomes 1.0, 1.2 becomes 1.5 and 3.0 becomes 2.0.
     */
    private void showSeek(boolean seek) {
        vssv_speed.setVisibility(seek ? View.GONE : View.VISIBLE);
        vssv_speed_seek.setVisibility(seek ? View.VISIBLE : View.GONE);
        tv_seek.setSelected(seek);
        tv_seek.setText(seek ? R.string.clip_funs_speed_small_out : R.string.clip_funs_speed_small);

        if (seek) {
            vssv_speed_seek.setSpeed(clipInfo.getSpeed());
        } else {
            float speed = clipInfo.getSpeed();
            if (speed <= 0.25f) {
                vssv_speed.setPosition(1);
                clipInfo.setSpeed(0.25f);
            } else if (speed <= 0.5f) {
                vssv_speed.setPosition(2);
                clipInfo.setSpeed(0.5f);
            } else if (speed <= 1) {
                vssv_speed.setPosition(3);
                clipInfo.setSpeed(1.0f);
            } else if (speed <= 1.5f) {
                vssv_speed.setPosition(4);
                clipInfo.setSpeed(1.5f);
            } else {
                vssv_speed.setPosition(5);
                clipInfo.setSpeed(2.0f);
            }
            startEndTime = TimelineUtil2.applyClipSpeed(mTimeline, clipInfo);
            seekTimeline(getTimelineCurrentPosition(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seek:
                // The selected state of tv_seek records which control is showing, so each tap
                // flips between them.
                showSeek(!tv_seek.isSelected());
                break;
            case R.id.tv_speed_all:
                // Only toggles the apply-to-all flag; it is read when OK is tapped.
                v.setSelected(!v.isSelected());
                break;
            case R.id.ivFilterTableOk:
                stopEngine();
                if (tv_speed_all.isSelected()) {
                    for (ClipInfo clip : TimelineData.instance().getClipInfoData()) {
                        // Compared by reference so the edited clip is skipped, while every other
                        // clip receives the same speed value.
                        if (clip != clipInfo) {
                            clip.setSpeed(clipInfo.getSpeed());
                        }
                    }
                }
                hidFunsFragment(getClass());
                break;
        }
    }

    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
            // A position within 40000 units of the end counts as finished. Then, or when the
            // playhead is before the clip, playback restarts from the clip start; otherwise it
            // resumes from the playhead up to the clip end.
            if (currentPosition >= startEndTime[1] - 40000 || currentPosition < startEndTime[0]) {
                startPlay(startEndTime[0], startEndTime[1]);
            } else {
                startPlay(currentPosition, startEndTime[1]);
            }
        }
        return true;
    }


    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        long currentPosition = timeInfo.currentTime;
        // Loops the preview. For example, with a clip from 2,000,000 to 5,000,000, a time of
        // 4,970,000 is past 4,960,000, so play restarts at 2,000,000.
        if (currentPosition >= startEndTime[1] - 40000 || currentPosition < startEndTime[0]) {
            startPlay(startEndTime[0], startEndTime[1]);
        }
    }
}
