/*
 * Cuts the sound out of a chosen video. The MediaData in the "recognition" extra is added to a
 * timeline that is previewed in a player fragment. A thumbnail strip sets the cut interval, and
 * the original volume slider sets the gain. startTime and endTime keep the selected range in
 * timeline units, and videoTimeInfoChange restarts playback at startTime whenever the position
 * leaves that range, so the preview loops inside the cut. The "type" extra chooses how the result
 * is saved: 1601 asks for a name, records the file in the music database and opens
 * MusicEditorOverActivity, while 1602 saves under a timestamp and hands the path back to the
 * caller as the activity result.
 */
package com.mitebex.media.ui.activity.cut;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.DialogSaveProcessHelper;
import com.mitebex.media.helper.NvsStreamingContextCallbackHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.ui.activity.cut.base.BaseVideoActivity;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.widget.cut.thum.BaseThumbView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.FragmentIniCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.lib.pay.um.MobclickHelper;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVolume;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BindLayout(R.layout.activity_music_recognition)
@BindActivityInit(ActivityInitHelper.class)
@BindLoading(DialogSaveProcessHelper.class)
public class MusicRecognitionActivity extends BaseVideoActivity {

    private VideoThumbnailView vtView;
    private VideoPlayerFragment playFragment;
    /**
     * Start of the playback range in timeline units, i.e. the thumbnail cut start times 1000; 0
     * until the first seek ends.
     */
    private long startTime;
    /**
     * End of the playback range; it starts as the whole timeline duration, so before any cut the
     * full clip loops.
     */
    private long endTime;
    protected View ivControll;
    protected TextView tvTime;
    private TextView batch_action_title;
    private SeekBar sb_ys_volem;
    private TextView tv_sp_ys;
    /**
     * Save mode from the intent, -1 when absent; only 1601 and 1602 have branches in rightClick
     * and onSaveFinish.
     */
    private int type;

    @Override
    protected void initClick() {
        setOnClickListener(ivControll);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.batch_action_right);

        vtView.setOnVideoSeekListener(new BaseThumbView.OnVideoSeekListener() {
            @Override
            public void onSeekProgress(int cmd, int progress) {

            }

            @Override
            public void onSeekBegin() {
                // Playback stops while the user drags the cut handles; onSeekEnd restarts it on
                // the new range.
                stopEngine();
            }

            @Override
            public void onSeekEnd() {
                long[] cutInterval = vtView.getCutInterval();
                // The thumbnail view works in units a thousandth of the timeline's, so a cut start
                // of 2500 becomes 2500000 here.
                startTime = cutInterval[0] * 1000;
                endTime = cutInterval[1] * 1000;
                startPlay(startTime, endTime, false);
            }

        });
        sb_ys_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the gain; the setProgress in initData reaches this
                // listener with fromUser false and only refreshes the label.
                if (fromUser) {
                    NvsTrack audioTrack = TimelineUtil2.getMainVideoTrack(mTimeline);
                    if (audioTrack != null) {
                        // Percent to gain, e.g. progress 80 gives 0.8, applied equally to the left
                        // and right channels of the main video track.
                        float setValue = progress * 1.0f / 100;
                        audioTrack.setVolumeGain(setValue, setValue);
                    }
                }
                tv_sp_ys.setText(String.format("%d%%", progress));
            }
        });

    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", -1);
        // The caller must supply this extra; without it the cast yields null and the next line
        // throws.
        MediaData mediaData = (MediaData) getIntent().getSerializableExtra("recognition");
        batch_action_title.setText(mediaData.getDisplayName());

        List<MediaData> mDataList = new ArrayList<>();
        mDataList.add(mediaData);
        // The timeline holds exactly this one clip, so its duration is the clip's duration.
        TimelineUtil2.addClips(mTimeline, NvSdk.createClipList(mDataList));
        startTime = 0L;
        endTime = mTimeline.getDuration();
        playFragment = new VideoPlayerFragment();
        // The fragment's view is not ready right after the transaction, so the voice control is
        // hidden and the preview moved to the start only once it reports initialization.
        playFragment.setFragmentIniCallback(new FragmentIniCallback() {
            @Override
            public void onFragmentInitialized() {
                playFragment.showVoice(false);
                playFragment.seekTimeline(0, 0);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("titleHeight", ResourceUtils.dp2px(160));
        playFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even after state has been saved, which a
        // plain commit would reject with an exception.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_play, playFragment, String.valueOf(playFragment.hashCode())).commitAllowingStateLoss();
        // Thumbnails cover the whole timeline, with its duration divided by 1000 into the strip's
        // units.
        vtView.loadThumbnails(mTimeline, 0, mTimeline.getDuration() / 1000);

        NvsTrack audioTrack = TimelineUtil2.getMainVideoTrack(mTimeline);
        if (audioTrack != null) {
            NvsVolume volumeGain = audioTrack.getVolumeGain();
            if (volumeGain != null) {
                // Reads only the left channel, scaled to percent to match the seek bar, e.g. 1.0
                // becomes 100; the slider always writes both channels equally.
                int mLeftVolume = (int) (volumeGain.leftVolume * 100);
                sb_ys_volem.setProgress(mLeftVolume);
                tv_sp_ys.setText(String.format("%d%%", mLeftVolume));
            }
        }
    }

    @Override
    protected boolean isSaveMusic() {
        return true;
    }

    @Override
    protected NvsTimeline initTimeline() {
        // Reuses the shared streaming context or creates one; with none available no timeline can
        // be built and null is returned.
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = NvSdk.initStreamingContext(this);
        }
        if (streamingContext == null) {
            LogUtils.e("failed to get streamingContext");
            return null;
        }
        NvsVideoResolution videoEditRes = TimelineData.instance().getVideoResolution();
        // A missing or zero-sized shared resolution is replaced by
        // Util.getVideoResolutionByRatio(4) and stored back; if that still has a zero side,
        // 1280x720 is forced.
        if (videoEditRes == null || videoEditRes.imageWidth == 0 || videoEditRes.imageHeight == 0) {
            videoEditRes = Util.getVideoResolutionByRatio(4);
            TimelineData.instance().setVideoResolution(videoEditRes);
        }
        if (videoEditRes.imageHeight == 0 || videoEditRes.imageWidth == 0) {
            videoEditRes.imageHeight = 720;
            videoEditRes.imageWidth = 1280;
            TimelineData.instance().setVideoResolution(videoEditRes);
        }
        // Rounds width down to a multiple of 4 and height down to an even number, e.g. 1282x721
        // becomes 1280x720.
        videoEditRes.imageWidth -= videoEditRes.imageWidth % 4;
        videoEditRes.imageHeight -= videoEditRes.imageHeight % 2;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        // The timeline is fixed at 25 fps with square pixels and 44100 Hz stereo audio.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioRes);
        if (timeline == null) {
            return null;
        }
        return timeline;
    }

    @Override
    protected void initView() {
        vtView = findViewById(R.id.video_thumb);
        batch_action_title = findViewById(R.id.batch_action_title);
        sb_ys_volem = findViewById(R.id.sb_ys_volem);
        tv_sp_ys = findViewById(R.id.tv_sp_ys);
        ivControll = findViewById(R.id.ivControll);
        tvTime = findViewById(R.id.tvTime);
    }

    @Override
    protected void leftClick() {
        // Any failure during release is swallowed, and finish in the finally block still closes
        // the screen.
        try {
            release();
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right:
                MobclickHelper.onEvent(this, "MusicToRecognition");
                rightClick();
                break;
            case R.id.ivControll:
                // When the base toPlay() returns true, the click is consumed there and the play
                // state is left alone.
                if (toPlay()) {
                    return;
                }
                // Selected means playing, as set by onPlayStart; otherwise playback resumes from
                // the current position up to getDuration().
                if (ivControll.isSelected()) {
                    stopEngine();
                } else {
                    startPlay(getTimelineCurrentPosition(), getDuration());
                }
                break;
        }
    }

    @Override
    protected void onSaveFinish(File savePath) {
        MobclickHelper.onEvent(this, "MusicRecognitionSuccess");
        // Type 1602 returns the saved path as the result and finishes; type 1601 records the file
        // and opens the playback screen.
        if (type == 1602) {
            UiHelper.with(this).putExtra("path", savePath.getAbsolutePath()).andFinish().setResult();
        } else if (type == 1601) {
            EditBean bean = new EditBean();
            bean.path = savePath.getAbsolutePath();
            bean.type = EditBean.TYPE_MUSIC;
            bean.title = FileUtils.getNameWithoutExtension(savePath.getName());
            long[] cutInterval = vtView.getCutInterval();
            // Stored in timeline units, e.g. a cut from 1000 to 4000 gives 3000 * 1000 = 3000000.
            bean.duration = (cutInterval[1] - cutInterval[0]) * 1000;
            bean.updateTime = System.currentTimeMillis();
            DbHelper.getMusicDbHelper().insert(bean);
            RxBusHelper.post(5);
            UiHelper.with(this).putExtra("path", savePath.getAbsolutePath()).startActivity(MusicEditorOverActivity.class);
        }
    }

    @Override
    protected void release() {
        // isRelease makes this run at most once, so leftClick and other callers may invoke it
        // repeatedly.
        if (isRelease) {
            return;
        }
        isRelease = true;
        keepScreenOn(false);
        // 释放timeline
        TimelineUtil2.removeTimeline(mTimeline);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    @Override
    protected void rightClick() {
        // Playback is stopped before either save path starts.
        mStreamingContext.stop();
        if (type == 1601) {
            long[] cutInterval = vtView.getCutInterval();
            // Type 1601 lets the user name the file in a dialog, exporting the cut range converted
            // to timeline units.
            showSaveRenameDialog(mTimeline, cutInterval[0] * 1000L, cutInterval[1] * 1000L);
        } else if (type == 1602) {
            long[] cutInterval = vtView.getCutInterval();
            // Type 1602 skips the dialog and names the file with a 14-digit yyyyMMddHHmmss
            // timestamp.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            toSaveMedia(mTimeline, timeFormat.format(new Date()), cutInterval[0] * 1000L, cutInterval[1] * 1000L);
        }
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // The base handling runs first; the range check then loops playback by restarting at
        // startTime when the position passes endTime or falls before startTime.
        super.videoTimeInfoChange(timeInfo);
        if (timeInfo.currentTime > endTime) {
            startPlay(startTime, endTime, false);
        } else if (timeInfo.currentTime < startTime) {
            startPlay(startTime, endTime, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through leftClick so the timeline is released before the activity finishes.
        leftClick();
    }

    @Override
    public void onPlayStart() {
        ivControll.setSelected(true);
    }

    @Override
    public void onPlayStop() {
        ivControll.setSelected(false);
    }

    @Override
    protected void onTimeChange(long curTime) {
        // Renders the label as current time, a slash, then total duration.
        tvTime.setText(TextUtils.concat(TimeUtils.formatTime(curTime), "/", TimeUtils.formatTime(getDuration())));
    }
}
