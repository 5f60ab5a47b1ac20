/*
 * Base screen for video editing. It finds the action bar, function area and play controls, stores
 * their layout heights, and creates fragment helpers for the player, main and function containers.
 * A back press asks the function fragment and then the main fragment whether leaving is allowed,
 * then may save a draft, releases and finishes. Playback callbacks toggle the play button and
 * refresh the time label. Saving needs a main video track, asks for a resolution and resizes the
 * timeline; once the file is written, it records the file in the database and opens the success
 * screen.
 */
package com.mitebex.media.ui.activity.cut.base;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.DialogSaveProcessHelper;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.ui.activity.cut.VideoSaveSuccessShowActivity;
import com.mitebex.media.ui.dialog.SaveFblDialog;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.helper.FragmentHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.um.MobclickHelper;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.utils.Util;

import java.io.File;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_video_edit)
@BindLoading(DialogSaveProcessHelper.class)
public abstract class BaseVideoEditActivity extends BaseVideoActivity {
    //功能区容器
    protected FrameLayout flFun;
    //功能界面容器
    protected FrameLayout flFunction;
    //操作栏布局
    protected View batch_rl_action;
    //视频播放控制界面
    protected View rlControl;
    /**
     * Play/pause button; its selected state means playing and is set only by onPlayStart and
     * onPlayStop.
     */
    protected View ivControll;
    //播放时间
    protected TextView tvTime;

    //操作栏高
    protected int actionHeight;
    //功能区高
    protected int funsHeight;
    //播放控制高
    protected int controlHeight;
    /**
     * Last requested bar state; setBarAnim returns early when asked for the same state.
     */
    private boolean isVisibleBar = true;

    /**
     * One helper per container: flVideo holds the player, flMain the main panel, flFunction the
     * current function panel.
     */
    protected FragmentHelper playFragmentHelper;
    protected FragmentHelper mainFragmentHelper;
    protected FragmentHelper functionFragmentHelper;

    @Override
    protected void initClick() {
        setOnClickListener(ivControll);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.batch_action_right);
    }

    @Override
    protected void initView() {
        batch_rl_action = findViewById(R.id.batch_rl_action);
        flFun = findViewById(R.id.flFun);
        rlControl = findViewById(R.id.rlControl);
        ivControll = findViewById(R.id.ivControll);
        tvTime = findViewById(R.id.tvTime);
        flFunction = findViewById(R.id.flFunction);

        // Read once from the layout params, so these casts need LinearLayout parents; the stored
        // heights stay the base sizes for setBarAnim and getOtherHeight even after the animation
        // resizes the views.
        actionHeight = ((LinearLayout.LayoutParams) batch_rl_action.getLayoutParams()).height;
        funsHeight = ((LinearLayout.LayoutParams) flFun.getLayoutParams()).height;
        controlHeight = ((LinearLayout.LayoutParams) rlControl.getLayoutParams()).height;

        playFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flVideo);
        mainFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flMain);
        functionFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flFunction);
    }

    @Override
    public void onBackPressed() {
        // The function panel is asked first, then the main panel; either one can consume the press
        // and keep the screen open.
        if (functionFragmentHelper.getCurrentFragment() != null && !functionFragmentHelper.getCurrentFragment().canOnBackPressed()) {
            return;
        }
        if (mainFragmentHelper.getCurrentFragment() != null && !mainFragmentHelper.getCurrentFragment().canOnBackPressed()) {
            return;
        }
        // A draft is saved with the current duration before anything is released.
        if (neadDraft()) {
            //保存草稿
            DraftsHelper.getInstance().saveDraft(getDuration());
        }
        // The finally block makes the screen finish even if release throws.
        try {
            release();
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
                stopEngine();
                rightClick();
                break;
            case R.id.ivControll:
                // A true result means the open function panel took over the play request, so the
                // toggle below is skipped.
                if (toPlay()) {
                    return;
                }
                if (ivControll.isSelected()) {
                    stopEngine();
                } else {
                    // Resumes from the current timeline position to the end.
                    startPlay(getTimelineCurrentPosition(), getDuration());
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the engine when leaving the foreground, but only if it is playing.
        if (isPlay()) {
            stopEngine();
        }
    }

    /** 视频保存完成 */
    @Override
    protected void onSaveFinish(File file) {
        MobclickHelper.onEvent(this, "VideoSaveSuccess");
        SpHelper.setRawAd(false);
        EditBean editBean = new EditBean();
        editBean.path = file.getAbsolutePath();
        editBean.ratio = ParameterSettingValues.instance().getCompileVideoRes();
        editBean.title = FileUtils.getNameWithoutExtension(file.getName());
        // The saved length is the exported range, e.g. start 2000 and end 12000 give 10000 in the
        // same time unit.
        editBean.duration = getSaveEndTime() - getSaveStartTime();
        editBean.updateTime = System.currentTimeMillis();
        editBean.type = EditBean.TYPE_EDIT;
        DbHelper.getEditDbHelper().insert(editBean);
        RxBusHelper.post(1);
        UiHelper.with(this).putExtra("path", file.getAbsolutePath()).startActivity(VideoSaveSuccessShowActivity.class);
    }

    @Override
    protected void release() {
        try {
            // Clears the function, play and main containers in that order; any exception is
            // dropped so super.release() still runs.
            functionFragmentHelper.clear();
            playFragmentHelper.clear();
            mainFragmentHelper.clear();
        } catch (Exception e) {
        }
        super.release();
    }

    /** 是否需要保存草稿 */
    protected boolean neadDraft() {
        return true;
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
    protected void onTimeChange(long currentTime) {
        // The total time is read again on each tick, so a changed duration shows at once.
        tvTime.setText(TextUtils.concat(TimeUtils.formatTime(currentTime), "/", TimeUtils.formatTime(getDuration())));
    }

    @Override
    protected void rightClick() {
        MobclickHelper.onEvent(this, "VideoToSave");
        save();
    }

    /** 显示或隐藏操作栏，功能区高度随之变化 */
    @Override
    public void setBarAnim(boolean isVisibleBar) {
        if (this.isVisibleBar == isVisibleBar) {
            return;
        }
        this.isVisibleBar = isVisibleBar;
        // A single-value int animator runs from 0 up to actionHeight over 500 ms; each frame moves
        // that amount between the bar and the function area.
        ValueAnimator animator = ValueAnimator.ofInt(actionHeight);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flFun.getLayoutParams();
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
                int actionHeight_tmp = (int) animation.getAnimatedValue();
                // Showing grows the bar from 0 while the function area shrinks by the same amount,
                // so their sum stays funsHeight + actionHeight; e.g. actionHeight 120 at value 30
                // gives a bar of 30 and an area of funsHeight + 90. Hiding runs the reverse.
                if (BaseVideoEditActivity.this.isVisibleBar) {
                    params2.height = actionHeight_tmp;
                    params.height = funsHeight + (actionHeight - actionHeight_tmp);
                } else {
                    params2.height = actionHeight - actionHeight_tmp;
                    params.height = funsHeight + actionHeight_tmp;
                }
                flFun.setLayoutParams(params);
                batch_rl_action.setLayoutParams(params2);
            }
        });
        animator.start();
    }

    @Override
    public void showScale(boolean show) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).showScale(show);
        }
    }

    @Override
    public boolean toPlay() {
        BaseFragment fragment = functionFragmentHelper.getCurrentFragment();
        // isPlayOver is reset whenever a function panel handles the request.
        if (fragment != null && fragment instanceof BaseVideoFragment) {
            isPlayOver = false;
            return ((BaseVideoFragment) fragment).toPlay();
        }
        return super.toPlay();
    }

    protected int getOtherHeight() {
        // Sum of the stored base heights plus the status bar, e.g. 120 + 400 + 90 + 60 = 670 px.
        return actionHeight + funsHeight + controlHeight + ResourceUtils.getStatusBarHeight();
    }

    private void save() {
        //判断编辑的时间轴是否存在
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        // Without a main video track on the shared timeline, saving does nothing.
        if (null == TimelineUtil2.getMainVideoTrack(timeline)) {
            return;
        }
        SaveFblDialog saveFblDialog = new SaveFblDialog(this);
        saveFblDialog.setSaveFblCallback(new SaveFblDialog.SaveFblCallback() {
            @Override
            public void onResolutionSelected(int resolution) {
                // The chosen resolution is stored first, then a video size is derived from the
                // current make ratio and applied to the timeline before the rename dialog opens.
                ParameterSettingValues.instance().setCompileVideoRes(resolution);
                NvsVideoResolution resdef = Util.getVideoResolution(TimelineData.instance().getMakeRatio());
                TimelineData.instance().setVideoResolution(resdef);
                timeline.changeVideoSize(resdef.imageWidth, resdef.imageHeight);
                showSaveRenameDialog(timeline);
            }
        });
        saveFblDialog.show();
    }
}
