/*
 * Main panel of the theme editor: it applies the chosen theme to the timeline, shows a scrollable
 * thumbnail strip of the main video track, and holds two volume sliders, one for the original
 * audio and one for the theme music. The strip and the player stay in step both ways. Playback
 * time arrives in videoTimeInfoChange and scrolls the strip, while user scrolls are turned into
 * seeks. mIsSeekTimeline tells the two apart: it is set on touch and on playback stop and cleared
 * on playback start, so scrolls caused by playback do not seek.
 */
package com.mitebex.media.ui.activity.test;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

@BindLayout(R.layout.fragment_theme_main)
public class VideoThemeMainFragment extends BaseVideoFragment {
    private MainClickMultiThumbnailSequenceView nvsView;
    /**
     * True while scrolls come from the user; onScrollChanged seeks only then.
     */
    private boolean mIsSeekTimeline = false;
    private float m_pixelPerMicrosecond;
    private String uuid;
    /**
     * Strip length in pixels for the whole timeline, set in initData; maps playback time to a
     * scroll position.
     */
    private int sequenceWidth;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private SeekBar sb_ys_volem;
    private TextView tv_sp_ys;
    private SeekBar sb_theme_volem;
    private TextView tv_sp_theme;
    private View tv_des;


    {
        // The strip scale is screenWidth / 20 pixels per second (integer division first), so one
        // screen width shows 20 seconds. For a 1080 px screen that is 54 px per second, or
        // 0.000054 px per microsecond.
        m_pixelPerMicrosecond = ResourceUtils.getScreenWidth() / 20 / 1000000.0f;
    }
    private void initMuiltThum() {
        //编辑器$开始初始化时间轴
        final NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(mTimeline);
        // Without a main track no thumbnails are set and no scroll listeners are attached.
        if (videoTrack == null) return;
        int clipCount = videoTrack.getClipCount();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray = new ArrayList<>();
        for (int i = 0; i < clipCount; i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) continue;

            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView
                    .ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            thumbnailSequenceDescArray.add(desc);
        }
        nvsView.setThumbnailImageFillMode(1);
        // Half a screen of padding at each end lets time 0 and the last frame scroll to the middle
        // of the screen.
        int padding = ResourceUtils.getScreenWidth() / 2;
        nvsView.setStartPadding(padding);
        nvsView.setEndPadding(padding);
        nvsView.setPixelPerMicrosecond(m_pixelPerMicrosecond);
        nvsView.setThumbnailSequenceDescArray(thumbnailSequenceDescArray);
        nvsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch marks the following scrolls as user seeks; returning false leaves the
                // event to the strip, so it still scrolls.
                mIsSeekTimeline = true;
                return false;
            }
        });
        nvsView.setOnScrollChangeListenser(new NvsMultiThumbnailSequenceView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(NvsMultiThumbnailSequenceView timelineView, int scrollX, int scrollY) {
                if (!mIsSeekTimeline) return;
                    // Turns the scroll offset back into microseconds, rounded: at 0.000054 px/µs,
                    // scrollX 270 gives 5,000,000 µs, i.e. 5 seconds.
                    long duration = (long) Math.floor(scrollX / m_pixelPerMicrosecond + 0.5);
                    tvTimeStart.setText(TimeUtils.formatTime(duration));
                mActivity.getBuiltTheme().onStop();
                seekTimeline(duration, 2);
            }
        });
    }

    @Override
    protected void initClick() {
        nvsView.setOnSeqyenceViewClickListener(new MainClickMultiThumbnailSequenceView.OnSeqyenceViewClickListener() {
            @Override
            public void onTouchUp() {
                // Lifting the finger on the strip stops the engine.
                stopEngine();
            }

            @Override
            public void onPositionClick(float justEventX) {


            }
        });

        sb_ys_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves change the gain; programmatic setProgress in initData just
                // updates the label. Progress 50 becomes gain 0.5 on both channels, and the value
                // is also stored in TimelineData.
                if(fromUser){
                    NvsTrack track = TimelineUtil2.getMainVideoTrack(mTimeline);
                    if(track!=null){
                        float val = progress * 1.0f / 100;
                        track.setVolumeGain(val, val);
                        TimelineData.instance().setOriginVideoVolume(val);
                    }
                }
                tv_sp_ys.setText(String.format("%d%%", progress));
            }
        });
        sb_theme_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    float val = progress * 1.0f / 100;
                    // Theme music gain is set on the timeline only and is not stored in
                    // TimelineData.
                    mTimeline.setThemeMusicVolumeGain(val, val);
                }
                tv_sp_theme.setText(String.format("%d%%", progress));
            }
        });

    }

    @Override
    protected void initData() {
        // The previous theme is removed before the new one is applied, and the duration is read
        // afterwards, so the strip width and end time reflect the themed timeline.
        TimelineUtil2.resetTheme(mTimeline);
        TimelineUtil2.applyTheme(mTimeline, uuid);
        // For example, a 30,000,000 µs timeline at 0.000054 px/µs gives a 1620 px strip.
        sequenceWidth = (int) Math.floor(mTimeline.getDuration() * m_pixelPerMicrosecond + 0.5);
        initMuiltThum();
        tvTimeStart.setText(TimeUtils.formatTime(0L));
        tvTimeEnd.setText(TimeUtils.formatTime(mTimeline.getDuration()));
        NvsTrack track = TimelineUtil2.getMainVideoTrack(mTimeline);
        if(track!=null){
            NvsVolume gain = track.getVolumeGain();
            if(gain!=null){
                // Only the left channel is read, since the sliders here set both channels to the
                // same value; a gain of 0.5 becomes progress 50.
                int v = (int) (gain.leftVolume * 100);
                sb_ys_volem.setProgress(v);
                tv_sp_ys.setText(String.format("%d%%", v));
            }
        }
        NvsVolume gain = mTimeline.getThemeMusicVolumeGain();
        if(gain!=null){
            int v = (int) (gain.leftVolume * 100);
            sb_theme_volem.setProgress(v);
            tv_sp_theme.setText(String.format("%d%%", v));
        }
        // When the theme has a first caption, the hint is shown and the theme is stopped.
        if(mActivity.getBuiltTheme().hasFirstCaption()) {
            tv_des.setVisibility(View.VISIBLE);
            mActivity.getBuiltTheme().onStop();
        }else{
            tv_des.setVisibility(View.GONE);
        }
        mActivity.getBuiltTheme().onModeChanged(0);
        seekTimeline(0L, 2);
    }

    @Override
    protected void initView() {
        // Arguments come from VideoThemeEditActivity; without them uuid stays null.
        if (getArguments() != null) uuid = getArguments().getString("uuid");

        tvTimeStart = findViewById(R.id.tvTimeStart);
        tvTimeEnd = findViewById(R.id.tvTimeEnd);
        nvsView = findViewById(R.id.nvsView);
        sb_ys_volem = findViewById(R.id.sb_ys_volem);
        tv_sp_ys = findViewById(R.id.tv_sp_ys);
        sb_theme_volem = findViewById(R.id.sb_theme_volem);
        tv_sp_theme = findViewById(R.id.tv_sp_theme);
        tv_des = findViewById(R.id.tv_des);
    }

    @Override
    public void onPlayStart() {
        // During playback, scrolls come from videoTimeInfoChange and must not seek.
        mIsSeekTimeline = false;
    }

    @Override
    public void onPlayStop() {
        // Once playback stops, scrolls count as user seeks again.
        mIsSeekTimeline = true;
    }

    @Override
    public void onPlayEnd() {
        mActivity.getBuiltTheme().onStop();
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        tvTimeStart.setText(TimeUtils.formatTime(videoTimeInfo.currentTime));
        // Maps time to strip position: at 15 s of a 30 s timeline with a 1620 px strip, 0.5 × 1620
        // = 810 px.
        int smoothToX = Math.round((float) videoTimeInfo.currentTime / videoTimeInfo.timeline.getDuration() * sequenceWidth);
        nvsView.smoothScrollTo(smoothToX, 0);
    }

    @Override
    public boolean canOnBackPressed() {
        return true;
    }
}
