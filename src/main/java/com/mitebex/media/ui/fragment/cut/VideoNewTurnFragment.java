/*
 * Shows a four-option panel that mirrors, flips or rotates one clip of the timeline and loops
 * preview playback inside that clip. initData picks the clip, keeps a clone of it and caches its
 * start and end times; each option tap changes the clip's scale or rotation and pushes it to the
 * timeline. A back press copies the clone's scale and rotation back onto the clip, which undoes
 * those taps, while the OK button only closes the panel.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.adapter.VideoTurnAdapter;
import com.mitebex.media.ui.adapter.VideoTurnAdapter.VideoTurnBean;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_video_funs_turn)
public class VideoNewTurnFragment extends BaseVideoFragment implements OnItemClickListener<VideoTurnAdapter.VideoTurnBean> {
    /**
     * The clip being edited, taken from the shared clip list at the "selectPosition" argument;
     * changes to it go to the timeline through TimelineUtil2.updateClipTransform.
     */
    private ClipInfo clipInfo;
    /**
     * Copy taken in initData before any edit, used only to restore scale and rotation on back
     * press.
     */
    private ClipInfo cloneInfo;
    /**
     * Clip bounds from TimelineUtil2.getClipStartEndTime: index 0 is the start and index 1 the end
     * used for looped playback.
     */
    private long[] startEndTime;

    /**
     * Restores the clip's scale and rotation from the clone and reapplies them; any exception here
     * is caught and ignored, so the super call's result is always returned.
     */
    @Override
    public boolean canOnBackPressed() {
        try {
            if (cloneInfo != null) {
                clipInfo.setScaleX(cloneInfo.getScaleX());
                clipInfo.setScaleY(cloneInfo.getScaleY());
                clipInfo.setRotateAngle(cloneInfo.getRotateAngle());
            }
            TimelineUtil2.updateClipTransform(mTimeline, clipInfo);
        } catch (Exception e) {
        }
        return super.canOnBackPressed();
    }

    @Override
    protected void initData() {
        // With no arguments, or no "selectPosition" key, the first clip is edited.
        int pos = 0;
        if (getArguments() != null) {
            pos = getArguments().getInt("selectPosition", 0);
        }
        clipInfo = TimelineData.instance().getClipInfoData().get(pos);
        // The clone must be taken before any transform change, or back press could not restore the
        // starting state.
        cloneInfo = clipInfo.clone();
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, clipInfo);
        TimelineUtil2.prepareClip(mTimeline, clipInfo);
        // Seeking to the current position redraws the preview after prepareClip.
        seekTimeline(getTimelineCurrentPosition(), 0);
    }

    @Override
    protected void initView() {
        RecyclerView rvTurn = findViewById(R.id.rvTurn);
        RvBaseAdapter<VideoTurnBean> adapter = new VideoTurnAdapter(mContext, this);
        // Four columns, so the four options sit in one row.
        rvTurn.setLayoutManager(new GridLayoutManager(mContext, 4));
        rvTurn.setAdapter(adapter);
        List<VideoTurnBean> turnBeans = new ArrayList<>();
        // The trailing numbers 1, 2, 3 and 0 are the values itemClick switches on.
        turnBeans.add(new VideoTurnBean(ResourceUtils.getString(R.string.video_turn_1), R.mipmap.ic_clip_turn_horizon, 1));
        turnBeans.add(new VideoTurnBean(ResourceUtils.getString(R.string.video_turn_2), R.mipmap.ic_clip_turn_vertical, 2));
        turnBeans.add(new VideoTurnBean(ResourceUtils.getString(R.string.video_turn_3), R.mipmap.ic_clip_turn_rotate, 3));
        turnBeans.add(new VideoTurnBean(ResourceUtils.getString(R.string.video_turn_4), R.mipmap.ic_clip_turn_no, 0));
        adapter.setData(turnBeans);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        // Keeps playback inside the clip: at 40000 or less before the end, or before the start,
        // playback restarts from the start. With bounds 1000000 and 3000000, a time of 2970000
        // passes 2960000 and restarts at 1000000.
        long time = videoTimeInfo.currentTime;
        if (time >= startEndTime[1] - 40000L
                || time < startEndTime[0]) {
            startPlay(startEndTime[0], startEndTime[1]);
        }
    }

    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPos = TimelineUtil2.getCurrentPosition(mTimeline);
            if (currentPos < startEndTime[1] - 40000L
                    && currentPos >= startEndTime[0]) {
                startPlay(currentPos, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        return true;
    }

    @Override
    public void itemClick(VideoTurnBean data, int pos, View itemView, RvBaseAdapter adapter) {
        // Value 1 negates scale X, except that -2 becomes -1; a scale of 1 goes to -1 and back to
        // 1 on the next tap. Value 2 does the same for Y.
        switch (data.value) {
            case 1:
                clipInfo.setScaleX(clipInfo.getScaleX() == -2 ? -1 : -clipInfo.getScaleX());
                break;
            case 2:
                clipInfo.setScaleY(clipInfo.getScaleY() == -2 ? -1 : -clipInfo.getScaleY());
                break;
            case 3:
                // Cycles the rotation 0 to 1 to 2 to 3 and back to 0; any other stored value is
                // left unchanged.
                switch (clipInfo.getRotateAngle()) {
                    case 0:
                        clipInfo.setRotateAngle(1);
                        break;
                    case 1:
                        clipInfo.setRotateAngle(2);
                        break;
                    case 2:
                        clipInfo.setRotateAngle(3);
                        break;
                    case 3:
                        clipInfo.setRotateAngle(0);
                        break;
                }
                break;
            case 0:
                // Reset: each scale becomes its absolute value, -2 becomes 1, and rotation returns
                // to 0.
                clipInfo.setScaleY(clipInfo.getScaleY() == -2 ? 1 : Math.abs(clipInfo.getScaleY()));
                clipInfo.setScaleX(clipInfo.getScaleX() == -2 ? 1 : Math.abs(clipInfo.getScaleX()));
                clipInfo.setRotateAngle(0);
                break;
        }
        // Every option pushes the new transform to the timeline and seeks to the current position
        // so the preview shows it.
        TimelineUtil2.updateClipTransform(mTimeline, clipInfo);
        seekTimeline(getTimelineCurrentPosition(), 0);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }
}
