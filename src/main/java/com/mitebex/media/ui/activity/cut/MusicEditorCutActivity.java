/*
 * Trims one audio track and saves the chosen span as a new file. initData builds the timeline from
 * the MusicInfo in the "data" extra. The CutFineView and the set-left and set-right buttons move
 * the in and out points, the two seek bars change volume and speed on the timeline, and playback
 * keeps the cut view and time label in step. Saving goes through the rename dialog, which clamps
 * the span and starts compileMusic; the compile callbacks then drive the progress dialog and, on
 * success, write a database record and open the result screen. The dialog, the cancel callback and
 * the compile callbacks share isSaveErre and isCancle to decide whether a finished compile is
 * recorded, and spanSpeed keeps the in and out points in step with speed changes.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.DialogSaveProcessHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.ui.activity.cut.base.BaseMusicActivity;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.mitebex.media.utils.FileNameUtils;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.lib.pay.um.MobclickHelper;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

import java.io.File;
import java.util.ArrayList;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_cut)
@BindLoading(DialogSaveProcessHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class MusicEditorCutActivity extends BaseMusicActivity {

    private CutFineView musicCutFine;
    private TextView tv_start, tv_music_name;
    private SeekBar seek_voice, seek_speed;
    private MusicInfo musicInfo;
    private TextView batch_action_right;
    // Set by onCompileFailed and cleared before each compile; while true, onCompileFinished
    // records nothing.
    private boolean isSaveErre;
    // Output path chosen in the rename dialog and read again by onCompileFinished.
    private String musciSavePath;
    // Set when the progress dialog is cancelled and cleared when a new save starts; while true, a
    // finished compile is not recorded.
    private boolean isCancle;
    private TextView tv_voice;
    private TextView tv_speed;
    private TextView tvTime;
    // One of the FORM_TYPE values from the "fromType" extra, CUT by default.
    private int fromType;
    /** The speed the cut view's in and out points are on. */
    private double spanSpeed = 1;
    // STUCK labels the right button "下一步", and tapping it only stops playback; CUT labels it "保存"
    // and opens the save dialog.
    public static final int FORM_TYPE_STUCK = 1;
    public static final int FORM_TYPE_CUT = 2;

    @Override
    protected void initClick() {
        setOnClickListener(tv_start);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(batch_action_right);
        setOnClickListener(R.id.tv_setleft);
        setOnClickListener(R.id.tv_setright);
        musicCutFine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScroll(long position) {
                // Scrolling the cut view seeks the timeline to the shown position, which also
                // updates the time label.
                seekTimeline(position);

            }
        });
        seek_voice.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 to 100 maps to volume 0 to 2, so 50 gives 1.0 and the label
                    // "100%"; only user moves change the timeline, so setProgress in initData only
                    // sets the label.
                    musicInfo.setVolume(progress * 2.0f / 100);
                    TimelineMusicUtil.applyVolume(mTimeline);
                }
                tv_voice.setText(progress * 2 + "%");
            }
        });

        seek_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getSpeed rounds progress times 0.02 to one decimal, so 50 gives 1.0 and 3 gives
                // 0.1, while 0 to 2 round to 0 and are raised to 0.1 here; only user moves are
                // applied to the timeline.
                float speed = getSpeed(progress);
                if (speed == 0) {
                    speed = 0.1f;
                }
                if (fromUser) {
                    musicInfo.setSpeed(speed);
                    TimelineMusicUtil.applySpeed(mTimeline);
                }
                tv_speed.setText("X" + speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The cut view is rebound to the timeline as it is after the speed change. In and
                // out points are scaled from the speed they were set at to the new one: from 1.0
                // to 2.0 an in point of 2000000 becomes 1000000. A negative speed is treated as 1.
                double speed = musicInfo.getSpeed();
                long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
                if (speed < 0) {
                    speed = 1;
                }
                musicCutFine.setTimeline(mTimeline);
                musicCutFine.showSpan(Math.round(inpointOutpoint[0] * spanSpeed / speed), Math.round(inpointOutpoint[1] * spanSpeed / speed), true);
                spanSpeed = speed;
                // Playback restarts from the current position to the end of the timeline as it is
                // after the speed change.
                playMusci(getTimelineCurrentPosition(), mTimeline.getDuration());
            }
        });
        getLoading().setCallback(new LoadingDialogView.OnDialogCallback() {
            @Override
            public void callback(int flag, Object object) {
                // Cancelling the progress dialog marks the compile cancelled and stops streaming;
                // confirming the follow-up dialog opens the rename dialog again for a new save,
                // which clears the flag.
                isCancle = true;
                streamStop();
                new EnsureDialog(MusicEditorCutActivity.this).setContent(ResourceUtils.getString(R.string.on_video_cancle)).setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onSelected(boolean ensure) {
                        if (ensure) {
                            showSaveRenameDialog();
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initData() {
        musicInfo = (MusicInfo) getIntent().getSerializableExtra("data");
        // Without a MusicInfo in the "data" extra there is nothing to cut, so the screen closes
        // before any view is set up.
        if (musicInfo == null) {
            finish();
            return;
        }
        fromType = getIntent().getIntExtra("fromType", FORM_TYPE_CUT);
        if (fromType == FORM_TYPE_STUCK) {
            batch_action_right.setText("下一步");
        } else {
            batch_action_right.setText("保存");
        }
        tv_music_name.setSelected(true);
        ArrayList<MusicInfo> musicInfos = new ArrayList<>();
        musicInfos.add(musicInfo);
        // The timeline holds one music track built from a one-item list.
        TimelineMusicUtil.buildMusicTrack(mTimeline, musicInfos);
        tv_music_name.setSelected(true);
        tv_music_name.setFocusable(true);
        tv_music_name.setText(musicInfo.getTitle());
        musicCutFine.setTimeline(mTimeline);
        // The span starts as the whole timeline.
        musicCutFine.showSpan(0, mTimeline.getDuration(), true);
        // Both bars start at their midpoint, which is volume 1.0 and speed 1.0; spanSpeed starts
        // at 1 to match.
        seek_voice.setProgress(50);
        seek_speed.setProgress(50);
        tv_voice.setText("100%");
        playMusci(0, mTimeline.getDuration());
    }


    @Override
    protected void initView() {
        musicCutFine = findViewById(R.id.musicCutFine);
        tv_start = findViewById(R.id.tv_start);
        tv_music_name = findViewById(R.id.tv_music_name);
        seek_voice = findViewById(R.id.seek_voice);
        tv_voice = findViewById(R.id.tv_voice);
        seek_speed = findViewById(R.id.seek_speed);
        tv_speed = findViewById(R.id.tv_speed);
        tvTime = findViewById(R.id.tvTime);
        batch_action_right = findViewById(R.id.batch_action_right);
    }

    @Override
    protected void keepScreenOn(Context context, boolean isOn) {
        super.keepScreenOn(context, isOn);
        // The play button's selected state follows the screen-on flag, and the tv_start click
        // reads it as "playing".
        tv_start.setSelected(isOn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.tv_setleft:
                // The in point must be before the out point. If the current position is within
                // 40000 of the out point, the in point is set 40000 before it instead, so the span
                // is never shorter than that; with out 1000000 and position 980000, the span
                // becomes 960000 to 1000000.
                long timelineCurrentPosition = getTimelineCurrentPosition();
                if (timelineCurrentPosition >= musicCutFine.getOutPoint()) {
                    ToastUtils.show("裁剪起始位置不能大于结束位置");
                    return;
                }
                stopEngine();
                if (musicCutFine.getOutPoint() - timelineCurrentPosition <= 40000) {
                    musicCutFine.showSpan(musicCutFine.getOutPoint() - 40000, musicCutFine.getOutPoint(), false);
                } else {
                    musicCutFine.showSpan(timelineCurrentPosition, musicCutFine.getOutPoint(), false);
                }
                break;
            case R.id.tv_setright:
                long timelineCurrentPosition1 = getTimelineCurrentPosition();
                // Mirror of the set-left rule: the out point must be after the in point, and a
                // position within 40000 of the in point gives an out point 40000 after it.
                if (timelineCurrentPosition1 <= musicCutFine.getInPoint()) {
                    ToastUtils.show("裁剪结束位置不能小于起始位置");
                    return;
                }
                stopEngine();
                if (timelineCurrentPosition1 - musicCutFine.getInPoint() <= 40000) {
                    musicCutFine.showSpan(musicCutFine.getInPoint(), musicCutFine.getInPoint() + 40000, false);
                } else {
                    musicCutFine.showSpan(musicCutFine.getInPoint(), timelineCurrentPosition1, false);
                }
                break;
            case R.id.batch_action_right:
                rightClick();
                break;
            case R.id.tv_start:
                if (tv_start.isSelected()) {
                    stopEngine();
                } else {
                    // Resumes from the current position instead of the start.
                    playMusci(SEEK_CURRENT_POSITION, mTimeline.getDuration());
                }
                break;
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Flags the failure so the finished callback, if it still arrives, writes no record.
        isSaveErre = true;
        ToastUtils.show(R.string.save_fail);
        getLoading().dismiss(null);
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        getLoading().dismiss(null);
        // Compile configurations are cleared after each finished compile, before either flag is
        // checked.
        mStreamingContext.setCompileConfigurations(null);
        if (isSaveErre) {
            return;
        }
        if (isCancle) {
            return;
        }
        isSaveErre = false;
        File outputFile = new File(musciSavePath);
        EditBean bean = new EditBean();
        bean.path = outputFile.getAbsolutePath();
        bean.type = EditBean.TYPE_MUSIC;
        bean.title = FileUtils.getNameWithoutExtension(outputFile.getName());
        // Same clamping as before compiling, so the stored duration matches the file: in 5000000
        // and out 3000000 give an in point of 2000000 and a duration of 1000000, and an in point
        // that would go below zero becomes 0.
        long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
        long inPoint = inpointOutpoint[0];
        long outPoint = inpointOutpoint[1];
        if (inPoint >= outPoint) {
            inPoint = outPoint - 1000000;
        }
        if (inPoint < 0) {
            inPoint = 0;
        }
        bean.duration = (outPoint - inPoint);
        bean.updateTime = System.currentTimeMillis();
        // The record is stored, then the SpHelper flag is reset, an analytics event is sent, event
        // 5 is posted on the bus and the result screen opens with the saved path.
        DbHelper.getMusicDbHelper().insert(bean);
        SpHelper.setRawAd(false);
        MobclickHelper.onEvent(this, "MusicSaveSuccess");
        RxBusHelper.post(5);
        UiHelper.with(this).putExtra("path", outputFile.getAbsolutePath())
                .startActivity(MusicEditorOverActivity.class);
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        LogUtils.debug("MusicEditorCutActivity ==> onCompileProgress =>" + progress);
        getLoading().setProgress(null, progress);
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline neTimeline, long timestamp) {
        // Called during playback to scroll the cut view and refresh the "current/total" label.
        musicCutFine.scrollToTimeSpan(timestamp, mTimeline.getDuration());
        tvTime.setText(TextUtils.concat(TimeUtils.formatTime(timestamp), "/", TimeUtils.formatTime(mTimeline.getDuration())));
    }

    @Override
    public void onPlayStart() {
        // While playing, the cut view's seek flag is off; onPlayStop turns it back on.
        musicCutFine.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        musicCutFine.setIsSeekTimeline(true);
    }

    @Override
    protected void rightClick() {
        // Playback stops first; only the CUT flow goes on to save.
        stopEngine();
        if (fromType == FORM_TYPE_CUT) {
            MobclickHelper.onEvent(this, "MusicToSave");
            showSaveRenameDialog();
        }
    }

    private void showSaveRenameDialog() {
        RenameDialog renameDialog = new RenameDialog(MusicEditorCutActivity.this);
        renameDialog.setPathDir(FileNameUtils.MUSIC_DIR, RenameDialog.EXT_MUSIC);
        renameDialog.setTitle(R.string.save);
        renameDialog.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
            @Override
            public void onNo() {
                renameDialog.dismiss();
            }
        });
        renameDialog.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
            @Override
            public void onYes(String newName) {
                // Each save resets both flags, shows the progress dialog and builds a new path
                // from the chosen name before compiling.
                renameDialog.dismiss();
                isCancle = false;
                isSaveErre = false;
                getLoading().show(DialogHelper.progressStyle());
                musciSavePath = FileNameUtils.getMusicPath(newName, true);
                long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
                long inPoint = inpointOutpoint[0];
                long outPoint = inpointOutpoint[1];
                // If in is at or after out, in is moved 1000000 before out and then floored at 0,
                // so compileMusic gets an in point no later than the out point.
                if (inPoint >= outPoint) {
                    inPoint = outPoint - 1000000;
                }
                if (inPoint < 0) {
                    inPoint = 0;
                }
                TimelineMusicUtil.compileMusic(mStreamingContext, mTimeline, musciSavePath, inPoint, outPoint);
            }
        });
        renameDialog.show();
    }

    @Override
    public void seekTimeline(long timestamp) {
        // Besides the seek, the time label is set from the requested position.
        super.seekTimeline(timestamp);
        tvTime.setText(TextUtils.concat(TimeUtils.formatTime(timestamp), "/", TimeUtils.formatTime(mTimeline.getDuration())));
    }

    /**
     * @param progress 用户把progress传到这个函数，换算成速度
     */
    private float getSpeed(int progress) {
        // 将0~100的progress 转换成 0~2之间的浮点数 并保留1 位小数。
        return (float) Math.round(progress * 0.02f * 10) / 10;
    }

    @Override
    protected void leftClick() {
        backDialog();
    }

    @Override
    public void onBackPressed() {
        backDialog();
    }

    private void backDialog() {
        // Playback stops before the exit question; declining keeps the screen with playback
        // stopped, and confirming finishes it.
        stopEngine();
        new EnsureDialog(MusicEditorCutActivity.this).setContent("当前正在使用音频裁剪功能，是否退出？").setSelectedListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onSelected(boolean ensure) {
                if (ensure) {
                    finish();
                }
            }
        }).show();
    }
}
