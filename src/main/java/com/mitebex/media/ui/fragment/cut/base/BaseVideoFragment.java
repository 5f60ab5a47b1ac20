/*
 * Base fragment for the video-editing screens. It hosts itself in a BaseVideoActivity and hands
 * playback and timeline calls on to that activity. onAttach stores the activity. onCreateView gets
 * the streaming context, binds the shared view model and subscribes two observers to it.
 * initBeforView takes the timeline from the activity, or builds one. Play-type values from the
 * view model are routed by dispatchPlayType to hook methods that are empty here and overridden by
 * subclasses. Every forwarding method uses mActivity, so it works only once the fragment is
 * attached.
 */
package com.mitebex.media.ui.fragment.cut.base;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.ui.activity.cut.base.BaseVideoActivity;
import com.mitebex.media.ui.activity.cut.base.VideoEditIml;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.mvvm.VideoShareViewModel;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

/**
 * @Description: 编辑视频基类 Fragment
 */
public abstract class BaseVideoFragment extends BaseFragment implements VideoEditIml {

    /**
     * Set in onAttach by casting the host context, so a host that is not a BaseVideoActivity fails
     * there with ClassCastException.
     */
    protected BaseVideoActivity mActivity;
    protected NvsStreamingContext mStreamingContext;
    protected VideoShareViewModel videoShareViewModel;
    protected NvsTimeline mTimeline;

    /**
     * Result codes for subclasses; the seven values are all different from each other.
     */
    protected static final int RESULT_MUSIC_EDIT_CODE = 4;
    protected static final int RESULT_RECORD_EDIT_CODE = 5;
    protected static final int RESULT_BACK_TYPE_CODE = 6;
    protected static final int RESULT_STICKER_SELECT_CODE = 7;
    protected static final int RESULT_COVER_SELECT_CODE = 8;
    protected static final int RESULT_MUSIC_SELECT_COVER = 2;
    protected static final int RESULT_MUSIC_TO_VIDEO = 3;

    @Override
    protected void initBeforView() {
        super.initBeforView();

        // Prefers the activity's timeline, so the fragment edits the same timeline the activity
        // plays.
        mTimeline = mActivity.getTimeline();

        if (null == mTimeline) {
            // Fallback for when the activity has no timeline yet; the helper gets the activity's
            // neadBack() value.
            mTimeline = MainVideoTimelineHelper.obtainTimeline(mActivity.neadBack());
        }
    }

    protected void initMvvpViewModel() {
        // Both observers are registered with this fragment as lifecycle owner, so updates stop
        // when the fragment's lifecycle ends.
        videoShareViewModel.playTypeMutable.observe(this, playTypeObserver);
        videoShareViewModel.playPositionMutable.observe(this, videoTimeInfoObserver);
    }

    @Override
    protected boolean onTouch() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach, so anything the base class runs during attach already
        // sees the activity.
        mActivity = (BaseVideoActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStreamingContext = NvsStreamingContext.getInstance();
        videoShareViewModel = BaseViewModel.bind(mContext, VideoShareViewModel.class);
        // Must follow the binding above, because initMvvpViewModel uses videoShareViewModel and
        // would throw on null.
        initMvvpViewModel();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void showAfterCreateAgain() {
        // When the fragment is shown again after creation, its data is loaded again.
        initData();
    }

    @Override
    public boolean toPlay() {
        return false;
    }

    /**
     * The value is unboxed when passed to dispatchPlayType(int), so a null value would throw
     * NullPointerException.
     */
    protected Observer<Integer> playTypeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(final Integer integer) {
            // dispatchPlayType touches playback callbacks, so it runs on the UI thread. On the main
            // thread it runs at once; otherwise it is queued.
            if (HanderUtils.isMainThread()) {
                dispatchPlayType(integer);
            } else {
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchPlayType(integer);
                    }
                });
            }
        }
    };

    /**
     * Passes each position update to videoTimeInfoChange, which does nothing unless a subclass
     * overrides it.
     */
    protected Observer<VideoTimeInfo> videoTimeInfoObserver = new Observer<VideoTimeInfo>() {
        @Override
        public void onChanged(VideoTimeInfo videoTimeInfo) {
            videoTimeInfoChange(videoTimeInfo);
        }
    };

    /**
     * Types 1 and 2 ask the activity whether it is playing: playing calls onPlayStart, stopped
     * calls onPlayStop. Type 7 calls onDrivingPlayStart only while not playing. Type 5 calls
     * onPlayEnd and type 4 calls onPlayStop. Any other value is ignored.
     */
    private void dispatchPlayType(int type) {
        switch (type) {
            case 1:
            case 2:
                if (isPlay()) {
                    onPlayStart();
                } else {
                    onPlayStop();
                }
                break;

            case 7:
                if (!isPlay()) {
                    onDrivingPlayStart();
                }
                break;

            // 监听播放结束
            case 5:
                onPlayEnd();
                break;

            case 4:
                onPlayStop();
                break;

            default:
        }
    }

    /**
     * Empty hooks for subclasses; the base class itself reacts to no playback event.
     */
    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStop() {

    }

    public void onDrivingPlayStart() {

    }

    @Override
    public void onPlayEnd() {

    }

    /**
     * This method and the ones after it forward unchanged to the host activity.
     */
    @Override
    public void seekTimeline(long seekPos, int seekTimelineAnyFrameMode) {
        mActivity.seekTimeline(seekPos, seekTimelineAnyFrameMode);
    }

    @Override
    public long getTimelineCurrentPosition() {
        return mActivity.getTimelineCurrentPosition();
    }


    @Override
    public void startPlay(long startPos, long endPos) {
        mActivity.startPlay(startPos, endPos);
    }

    @Override
    public void startPlay(long startPos, long endPos, boolean isRefreashAnimiSticker) {
        mActivity.startPlay(startPos, endPos, isRefreashAnimiSticker);
    }

    @Override
    public void setBarAnim(boolean isUp) {
        mActivity.setBarAnim(isUp);
    }

    @Override
    public void showScale(boolean show) {
        mActivity.showScale(show);
    }

    @Override
    public boolean isPlay() {
        return mActivity.isPlay();
    }

    @Override
    public void stopEngine() {
        mActivity.stopEngine();
    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment> funs, Bundle bundle) {
        mActivity.showFunsFragment(funs, bundle);
    }

    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> funs) {
        mActivity.hidFunsFragment(funs);
    }

    @Override
    public long getDuration() {
        return mActivity.getDuration();
    }

    @Override
    public int getCurrentEngineState() {
        return mActivity.getCurrentEngineState();
    }

    /**
     * Asks the activity to hide the fragment of this runtime class, then returns false.
     */
    @Override
    public boolean canOnBackPressed() {
        hidFunsFragment(getClass());
        return false;
    }

    /**
     * Empty hook; subclasses override it to react to the flag.
     */
    public void changeIsInMain(boolean isInMain){

    }
}
