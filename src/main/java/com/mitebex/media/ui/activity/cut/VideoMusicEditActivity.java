/*
 * Edits one audio entry of the timeline, chosen by the position extra: either a recorded clip
 * (type 1) or a music clip (type 2). initData copies the entry into cloneMusicInfo, puts the whole
 * file on mTimeline and shows the saved trim as a span on CutFineView. The volume and fade seek
 * bars change the clone and push it to the timeline as they move. The confirm button converts the
 * span back to file time and writes it into the stored entry, while back finishes without changing
 * that entry.
 */
package com.mitebex.media.ui.activity.cut;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.BaseMusicActivity;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

import java.util.ArrayList;

@BindLayout(R.layout.activity_music_video_edit)
public class VideoMusicEditActivity extends BaseMusicActivity {

    /**
     * Draws the trim span over the timeline and reports in and out points in timeline time.
     */
    private CutFineView musicCutFine;
    private SeekBar sb_music_volem;
    private TextView tvQd;

    private SeekBar seekDin;
    private SeekBar seekDout;
    private TextView tvInTime;
    private TextView tvOutTime;

    private View flMusicPlay;

    /**
     * mMusicInfo is the entry being edited; for type 1 it is a wrapper built from
     * mRecordAudioInfo. cloneMusicInfo is the working copy that every control and the timeline use
     * until confirm.
     */
    private MusicInfo mMusicInfo;
    private MusicInfo cloneMusicInfo;
    private RecordAudioInfo mRecordAudioInfo;
    /**
     * Set from the type extra; only 1 and 2 load an entry.
     */
    private int type;

    private View llIn;
    private View llOut;


    @Override
    protected void initView() {
        // Pushes the action bar down by the status bar height so it sits below the status bar.
        View mView = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.topMargin = ResourceUtils.getStatusBarHeight();
        mView.setLayoutParams(layoutParams);

        flMusicPlay = findViewById(R.id.flMusicPlay);
        musicCutFine = findViewById(R.id.musicCutFine);
        sb_music_volem = findViewById(R.id.sb_music_volem);
        tvQd = findViewById(R.id.tvQd);

        seekDin = findViewById(R.id.seekDin);
        seekDout = findViewById(R.id.seekDout);
        tvInTime = findViewById(R.id.tvInTime);
        tvOutTime = findViewById(R.id.tvOutTime);

        llIn = findViewById(R.id.llIn);
        llOut = findViewById(R.id.llOut);
    }

    @Override
    protected void keepScreenOn(Context mContext, boolean on) {
        super.keepScreenOn(mContext, on);
        // The play button's selected state follows keepScreenOn, and onClick reads it to choose
        // between stop and play.
        flMusicPlay.setSelected(on);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_action_right);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.tv_setleft);
        setOnClickListener(R.id.tv_setright);
        setOnClickListener(flMusicPlay);
        // Scrolling the cut view seeks the timeline to the time it now points at.
        musicCutFine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScroll(long time) {
                seekTimeline(time);
            }
        });

        sb_music_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply, so the setProgress calls posted from initData do not
                // rewrite the clone. Progress is a percent: 80 gives volume 0.8 and the label 80%.
                if (fromUser) {
                    tvQd.setText(String.format("%d%%", progress));
                    cloneMusicInfo.setVolume((progress * 1.0F) / 100);
                    TimelineUtil2.updateMusicVolume(mTimeline, cloneMusicInfo);
                }
            }
        });


        seekDin.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Moving the bar always turns the fade on, even at 0. Progress is divided by
                    // 10 in whole numbers, so progress 25 gives 2, a fade of 2,000,000
                    // microseconds and the label 2s.
                    cloneMusicInfo.setHasFadeIn(true);
                    cloneMusicInfo.setFadeInDuration((progress / 10) * 1000000L);
                    tvInTime.setText(TextUtils.concat(String.valueOf((progress / 10)), "s"));
                    TimelineUtil2.setMusicFadeIn(mTimeline, cloneMusicInfo);
                }
            }
        });

        seekDout.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same rules as the fade-in bar, applied to the fade out.
                    cloneMusicInfo.setHasFadeOut(true);
                    cloneMusicInfo.setFadeOutDuration((progress / 10) * 1000000L);
                    tvOutTime.setText(TextUtils.concat(String.valueOf((progress / 10)), "s"));
                    TimelineUtil2.setMusicFadeOut(mTimeline, cloneMusicInfo);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras are required; a missing position or type closes the activity at once.
        int positon = getIntent().getIntExtra("position", -1);
        if (positon < 0) {
            finish();
            return;
        }

        type = getIntent().getIntExtra("type", -1);
        if (type < 0) {
            finish();
            return;
        }

        // Type 1 is a recorded clip: it gets no fade controls and is wrapped in a new MusicInfo
        // that carries its path, trims and volume.
        if (type == 1) {
            llIn.setVisibility(View.GONE);
            llOut.setVisibility(View.GONE);
            mRecordAudioInfo = TimelineData.instance().getRecordAudioData().get(positon);
            mMusicInfo = new MusicInfo();
            mMusicInfo.setFilePath(mRecordAudioInfo.getPath());
            mMusicInfo.setTrimIn(mRecordAudioInfo.getTrimIn());
            mMusicInfo.setTrimOut(mRecordAudioInfo.getTrimOut());
            mMusicInfo.setVolume(mRecordAudioInfo.getVolume());
        } else if (type == 2) {
            // A music entry is edited through the stored object itself, so confirm updates
            // TimelineData through cloneFrom.
            mMusicInfo = TimelineData.instance().getMusicData().get(positon);
        }

        // Everything below works on the clone, so the stored entry stays unchanged until confirm.
        cloneMusicInfo = mMusicInfo.clone();

        ArrayList<MusicInfo> cloneList = new ArrayList<>();
        cloneList.add(cloneMusicInfo);
        // Keep the saved trim, then put the whole file on the timeline. The cut view then shows
        // the saved range as in/out points over the full audio, in timeline time: at speed 2 a
        // trimIn of 2,000,000 becomes an in point of 1,000,000, as confirm expects.
        long trimIn = Math.round(cloneMusicInfo.getTrimIn() / (double) cloneMusicInfo.getSpeed());
        long trimOut = Math.round(cloneMusicInfo.getTrimOut() / (double) cloneMusicInfo.getSpeed());
        // The file length from the streaming context becomes trimOut.
        NvsAVFileInfo avFileInfo2 = mStreamingContext.getAVFileInfo(cloneMusicInfo.getFilePath());
        cloneMusicInfo.setTrimIn(0);
        cloneMusicInfo.setTrimOut(avFileInfo2.getDuration());
        TimelineMusicUtil.buildMusicTrack(mTimeline, cloneList);


        musicCutFine.setTimeline(mTimeline);
        // The initial span is the saved trim in timeline time. This call passes true as its last
        // argument, while the set-point buttons pass false.
        musicCutFine.showSpan(trimIn, trimOut, true);
        // Starts the play head at the in point.
        seekTimeline(trimIn);


        // Posted to the view's queue, so the values are applied after initData returns. A volume
        // of 0.75 shows as progress 75 and 75%.
        sb_music_volem.post(new Runnable() {
            @Override
            public void run() {
                sb_music_volem.setProgress((int) (cloneMusicInfo.getVolume() * 100));
                tvQd.setText(String.format("%d%%", sb_music_volem.getProgress()));
            }
        });
        seekDin.post(new Runnable() {
            @Override
            public void run() {
                // Turns the fade back into seek bar units, matching the listener's division by
                // ten: 3,000,000 microseconds gives 3s and progress 30.
                int duration = (int) (cloneMusicInfo.getFadeInDuration() / 1000000L);
                tvInTime.setText(TextUtils.concat(String.valueOf(duration), "s"));
                seekDin.setProgress(duration * 10);
            }
        });

        seekDout.post(new Runnable() {
            @Override
            public void run() {
                int duration = (int) (cloneMusicInfo.getFadeOutDuration() / 1000000L);
                tvOutTime.setText(TextUtils.concat(String.valueOf(duration), "s"));
                seekDout.setProgress(duration * 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                finish();
                break;
            case R.id.batch_action_right:
                double speed = cloneMusicInfo.getSpeed();
                // A speed of zero or less counts as 1, so the multiplication below still yields a
                // file time.
                if (speed <= 0) {
                    speed = 1;
                }

                long[] inOutPoint = musicCutFine.getInpointOutpoint();

                // Multiplying by speed reverses the division in initData. At speed 2, an in point
                // of 1,000,000 becomes a trimIn of 2,000,000.
                long trimIn = (long) (inOutPoint[0] * speed);
                long trimOut = (long) (inOutPoint[1] * speed);

                cloneMusicInfo.setTrimIn(trimIn);
                cloneMusicInfo.setTrimOut(trimOut);

                // A recorded clip gets back only its trims and volume. A music entry takes every
                // field of the clone, fades included.
                if (type == 1) {
                    if (mRecordAudioInfo != null) {
                        mRecordAudioInfo.setTrimIn(cloneMusicInfo.getTrimIn());
                        mRecordAudioInfo.setTrimOut(cloneMusicInfo.getTrimOut());
                        mRecordAudioInfo.setVolume(cloneMusicInfo.getVolume());
                    }
                } else {
                    mMusicInfo.cloneFrom(cloneMusicInfo);
                }
                UiHelper.with(this).andFinish().setResult();


                break;
            case R.id.tv_setright:
                // Sets the out point at the play head, which must lie after the in point.
                long currentTime = getTimelineCurrentPosition();
                if (currentTime > musicCutFine.getInPoint()) {
                    stopEngine();
                    //少于一帧
                    if (currentTime - musicCutFine.getInPoint() <= 40 * 1000) {
                        // The span is never narrower than 40,000 microseconds. With the in point
                        // at 1,000,000 and the play head at 1,020,000, the out point becomes
                        // 1,040,000.
                        musicCutFine.showSpan(musicCutFine.getInPoint(), musicCutFine.getInPoint() + 40 *
                                1000, false);
                    } else {
                        musicCutFine.showSpan(musicCutFine.getInPoint(), currentTime, false);
                    }
                } else {
                    // Otherwise a toast is shown and the span is left as it was.
                    ToastUtils.show("\u88c1\u526a\u7ed3\u675f\u4f4d\u7f6e\u4e0d\u80fd\u5c0f\u4e8e\u8d77\u59cb\u4f4d\u7f6e");
                }
                break;
            case R.id.tv_setleft:
                // Sets the in point at the play head, which must lie before the out point.
                long currentTimeLeft = getTimelineCurrentPosition();
                if (currentTimeLeft < musicCutFine.getOutPoint()) {
                    stopEngine();
                    //少于一帧
                    if (musicCutFine.getOutPoint() - currentTimeLeft <= 4 * 10 * 1000) {
                        // Same 40,000-microsecond minimum measured back from the out point. With
                        // the out point at 5,000,000 and the play head at 4,990,000, the in point
                        // becomes 4,960,000.
                        musicCutFine.showSpan(musicCutFine.getOutPoint() - 4 * 10 * 1000, musicCutFine.getOutPoint(),
                                false);
                    } else {
                        musicCutFine.showSpan(currentTimeLeft, musicCutFine.getOutPoint(), false);
                    }
                } else {
                    ToastUtils.show("\u88c1\u526a\u8d77\u59cb\u4f4d\u7f6e\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u4f4d\u7f6e");
                }
                break;
            case R.id.flMusicPlay:
                // Selected means playing, so a tap stops playback; otherwise it plays from the
                // current position to the end of the timeline.
                if (flMusicPlay.isSelected()) {
                    stopEngine();
                } else {
                    playMusci(SEEK_CURRENT_POSITION, mTimeline.getDuration());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long stampMs) {
        super.onPlaybackTimelinePosition(timeline, stampMs);
        //时间线绘制
        musicCutFine.scrollToTimeSpan(stampMs, mTimeline.getDuration());
    }

    @Override
    public void onPlayStart() {
        // While playing, the cut view's seek-timeline flag is off; onPlayStop turns it back on.
        musicCutFine.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        musicCutFine.setIsSeekTimeline(true);
    }

}
