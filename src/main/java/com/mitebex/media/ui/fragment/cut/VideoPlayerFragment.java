/*
 * Hosts the preview window for the editor and keeps its size and its timeline connection current.
 * initView finds the views and then hands the shared DrawRect and LiveWindow to each builder the
 * activity provides, together with a callback that seeks or plays on their behalf. initData takes
 * the title height from the arguments and calls setPlayParms, which sizes the player layout to the
 * project aspect ratio. It then connects the timeline to the LiveWindow and seeks to the playhead.
 * Scale and translate gestures on the window move either the video-back clip or the clip under the
 * playhead. The shared view model re-runs the sizing on video size changes and reconnects the
 * timeline on request.
 */
package com.mitebex.media.ui.fragment.cut;

import android.arch.lifecycle.Observer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BaseBuilt;
import com.mitebex.media.ui.widget.cut.PhotoMotionChangeView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.widget.DrawRect;

@BindLayout(R.layout.fragment_new_video_player)
public class VideoPlayerFragment extends BaseVideoFragment {

    private View tvVoice;
    private LiveWindow lvWindow;
    private RelativeLayout mPlayerLayout;
    private PhotoMotionChangeView pmcv_change;

    /**
     * Screen size is read once, when the fragment object is created.
     */
    private int screenWidth = ResourceUtils.getScreenWidth();
    private int screenHeight = ResourceUtils.getScreenHeight();
    /**
     * From the "titleHeight" argument; stays 0 if there are no arguments.
     */
    private int actionHeight;
    /**
     * Height left for the player (screen height minus actionHeight), set in initData before
     * setPlayParms reads it.
     */
    private int playerViewHeight;

    private DrawRect mDrawRect;
    private View flCover;
    private ImageView ivCover;
    private ImageView tvContrast;

    /**
     * Empty; still called first from initView.
     */
    private void initPhotoMotionChange() {
    }

    /**
     * Each init* builder method follows the same steps. It returns if the activity has no such
     * builder, gives it the shared DrawRect and LiveWindow, and installs a callback through which
     * the builder drives playback.
     */
    private void iniBuiltTxt() {
        if (mActivity.getBuiltTxt() == null) return;
        mActivity.getBuiltTxt().setDrawRect(mDrawRect);
        mActivity.getBuiltTxt().setLiveWindow(lvWindow);
        mActivity.getBuiltTxt().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                // A seek request goes to seekTimeline with seekX as its second argument; otherwise
                // the range from startProgress to endProgress is played.
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }

    /**
     * Same wiring for the builder returned by getBuiltBack; the gesture handlers also pass it the
     * clip they change.
     */
    private void initBack() {
        if (mActivity.getBuiltBack() == null) return;
        mActivity.getBuiltBack().setDrawRect(mDrawRect);
        mActivity.getBuiltBack().setLiveWindow(lvWindow);
        mActivity.getBuiltBack().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }


    private void initBuiltSticker() {
        if (mActivity.getBuiltSticker() == null) return;
        mActivity.getBuiltSticker().setDrawRect(mDrawRect);
        mActivity.getBuiltSticker().setLiveWindow(lvWindow);
        mActivity.getBuiltSticker().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }

    private void initBuiltTheme() {
        if (mActivity.getBuiltTheme() == null) return;
        mActivity.getBuiltTheme().setDrawRect(mDrawRect);
        mActivity.getBuiltTheme().setLiveWindow(lvWindow);
        mActivity.getBuiltTheme().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }

    private void initCompoundTxt() {
        if (mActivity.getBuiltCompoundTxt() == null) return;
        mActivity.getBuiltCompoundTxt().setDrawRect(mDrawRect);
        mActivity.getBuiltCompoundTxt().setLiveWindow(lvWindow);
        mActivity.getBuiltCompoundTxt().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }

    private void initRemoveFilter() {
        if (mActivity.getRemoveFilter() == null) return;
        mActivity.getRemoveFilter().setDrawRect(mDrawRect);
        mActivity.getRemoveFilter().setLiveWindow(lvWindow);
        mActivity.getRemoveFilter().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }

    /**
     * The video-back builder; besides this wiring, its isReversed state decides which clip the
     * gesture handlers change.
     */
    private void initBuitBackScale() {
        if (mActivity.getBuiltVideoBack() == null) return;
        mActivity.getBuiltVideoBack().setDrawRect(mDrawRect);
        mActivity.getBuiltVideoBack().setLiveWindow(lvWindow);
        mActivity.getBuiltVideoBack().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }
    private void initPictureToPicture() {
        if (mActivity.getPictureToPicture() == null) return;
        mActivity.getPictureToPicture().setDrawRect(mDrawRect);
        mActivity.getPictureToPicture().setLiveWindow(lvWindow);
        mActivity.getPictureToPicture().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayProgress(long startProgress, long endProgress, boolean isSeek, int seekX) {
                if (isSeek) {
                    seekTimeline(startProgress, seekX);
                } else {
                    startPlay(startProgress, endProgress);
                }
            }
        });
    }



    @Override
    public void showScale(boolean scale) {
        // Turns scale and translate gestures on the live window on or off.
        lvWindow.setCanScale(scale);
    }

    public void showVoice(boolean voice) {
        tvVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
    }

    /**
     * Landscape presets (16:9, 4:3) take the full screen width and derive the height; portrait
     * presets (9:16, 3:4, 2:3) take playerViewHeight and derive the width. For example, width 1080
     * at 16:9 gives height 607, since 607.5 is truncated.
     */
    private void setPlayParms(boolean isInit) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerLayout.getLayoutParams();

        int playerWidth = screenWidth;
        int playerHeight = playerViewHeight;


        // The project ratio is read from the TimelineData singleton each time, so a resize picks
        // up the current choice.
        int makeRatio = TimelineData.instance().getMakeRatio();
        switch (makeRatio) {
            case NvAsset.AspectRatio_16v9:
                layoutParams.width = playerWidth;
                layoutParams.height = (int) (playerWidth * 9.0 / 16);
                break;
            case NvAsset.AspectRatio_9v16:
                layoutParams.width = (int) (playerHeight * 9.0 / 16);
                layoutParams.height = playerHeight;
                break;
            case NvAsset.AspectRatio_3v4:
                layoutParams.width = (int) (playerHeight * 3.0 / 4);
                layoutParams.height = playerHeight;
                break;
            case NvAsset.AspectRatio_1v1:
                layoutParams.width = playerWidth;
                layoutParams.height = playerWidth;
                // Square uses the smaller side, e.g. width 1080 and height 900 give 900x900.
                if (playerHeight < playerWidth) {
                    layoutParams.width = playerHeight;
                    layoutParams.height = playerHeight;
                }
                break;
            case NvAsset.AspectRatio_2v3:
                layoutParams.width = (int) (playerHeight * 2.0 / 3);
                layoutParams.height = playerHeight;
                break;
            case NvAsset.AspectRatio_4v3:
                layoutParams.width = playerWidth;
                layoutParams.height = (int) (playerWidth * 3.0 / 4);
                break;
            // Custom ratio: the default size from ParameterSettingValues, with 0 replaced by 1280
            // or 720. The longer dimension fills the player, using integer math. 1280x720 on width
            // 1080 gives height 720*1080/1280 = 607. A portrait size such as 720x1280 with height
            // 1600 gives width 900.
            case 100://自定义
                int defultW = ParameterSettingValues.instance().getDefultWidth();
                int defultH = ParameterSettingValues.instance().getDefultHeight();
                if (defultW == 0) defultW = 1280;
                if (defultH == 0) defultH = 720;
                if (defultW >= defultH) {
                    layoutParams.width = playerWidth;
                    layoutParams.height = defultH * playerWidth / defultW;
                } else {
                    layoutParams.width = defultW * playerHeight / defultH;
                    layoutParams.height = playerHeight;
                }
                break;
            default:
                //默认为16:9
                layoutParams.width = playerWidth;
                layoutParams.height = (int) (playerWidth * 9.0 / 16);
                break;
        }
        // The remove-filter builder gets the displayed size before normalizeAllRegions runs below.
        if (mActivity.getRemoveFilter() != null) {
            mActivity.getRemoveFilter().setDisplayWidth(layoutParams.width);
            mActivity.getRemoveFilter().setDisplayHeight(layoutParams.height);
        }
        mPlayerLayout.setLayoutParams(layoutParams);
        // Keeps the video's aspect within the resized layout.
        lvWindow.setFillMode(LiveWindow.FILLMODE_PRESERVEASPECTFIT);

        // Every call in this file passes true, so the timeline steps below always run when a
        // timeline exists.
        if (!isInit) return;
        if (mTimeline == null) return;
        // Order matters: resolution is updated first, so regions are normalized and the timeline
        // refreshed against the new size before it is connected and a frame is sought.
        TimelineUtil2.updateVideoResolution(mTimeline);
        if (mActivity.getRemoveFilter() != null) {
            mActivity.getRemoveFilter().normalizeAllRegions();
        }
        TimelineUtil2.refreshTimeline(mTimeline);
        // The timelineConect observer repeats these same two connect calls without resizing.
        mStreamingContext.connectTimelineWithSurfaceTexture(mTimeline, null);
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, lvWindow);
        seekTimeline(getTimelineCurrentPosition(), 2);
    }


    @Override
    protected void initClick() {
        setOnClickListener(tvVoice);
        setOnClickListener(lvWindow);
        lvWindow.setOnScaleGesture(new LiveWindow.OnScaleGesture() {
            @Override
            public void onTranslate(float transX, float transY) {
                // Gestures move the video-back clip while that builder has scaling on. Otherwise
                // they move the main clip under the playhead and report its transform to the back
                // builder, when the activity has one.
                if (null != mActivity.getBuiltVideoBack() &&
                        mActivity.getBuiltVideoBack().isReversed()) {
                    // The video-back clip at the playhead is moved, and the builder is given the
                    // updated clip so its state matches the timeline; the seek then redraws the
                    // frame.
                    ClipInfo clipInfo = TimelineUtil2.getVideoBackClipAt(mTimeline, getTimelineCurrentPosition());
                    TimelineUtil2.translateClip(mTimeline, clipInfo, transX, transY);
                    mActivity.getBuiltVideoBack().setClip(TimelineUtil2.getVideoClip(mTimeline, clipInfo));
                    seekTimeline(getTimelineCurrentPosition(), 0);
                } else {
                    // Otherwise the clip under the playhead is moved, and getBuiltBack receives
                    // the result only if it exists.
                    ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                    TimelineUtil2.translateClip(mTimeline, clipInfo, transX, transY);
                    if (mActivity.getBuiltBack() != null)
                        mActivity.getBuiltBack().setClip(TimelineUtil2.getVideoClip(mTimeline, clipInfo));
                    seekTimeline(getTimelineCurrentPosition(), 0);
                }
            }

            @Override
            public void onRotate(float rotationZ) {
            }

            @Override
            public void onScale(float scaleFactor) {

                // Same branch choice as onTranslate, applied to scaling.
                if (null != mActivity.getBuiltVideoBack() &&
                        mActivity.getBuiltVideoBack().isReversed()) {
                    ClipInfo clipInfo = TimelineUtil2.getVideoBackClipAt(mTimeline, getTimelineCurrentPosition());
                    TimelineUtil2.scaleClip(mTimeline, clipInfo, scaleFactor);
                    mActivity.getBuiltVideoBack().setClip(TimelineUtil2.getVideoClip(mTimeline, clipInfo));
                    seekTimeline(getTimelineCurrentPosition(), 0);
                } else {
                    ClipInfo clipInfo = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                    TimelineUtil2.scaleClip(mTimeline, clipInfo, scaleFactor);
                    if (mActivity.getBuiltBack() != null)
                        mActivity.getBuiltBack().setClip(TimelineUtil2.getVideoClip(mTimeline, clipInfo));
                    seekTimeline(getTimelineCurrentPosition(), 0);
                }
            }

            @Override
            public void onGestureEnd() {
            }

            // Reports the size set by setPlayParms through the layout params, not a measured size.
            @Override
            public int getWidth() {
                return mPlayerLayout.getLayoutParams().width;
            }

            @Override
            public int getHeight() {
                return mPlayerLayout.getLayoutParams().height;
            }
        });

        // swallow touches on the contrast button
        tvContrast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    @Override
    protected void initData() {
        if (getArguments() != null) {
            // Default 0 lets the player use the whole screen height.
            actionHeight = getArguments().getInt("titleHeight", 0);
        }

        playerViewHeight = screenHeight - actionHeight;
        setPlayParms(true);
    }

    @Override
    protected void initMvvpViewModel() {
        super.initMvvpViewModel();
        // A video size change re-runs the full sizing and reconnect path.
        videoShareViewModel.videoSizeChange.observeChanges(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setPlayParms(true);
            }
        });

        // Reconnects the timeline to the window without changing its size.
        videoShareViewModel.timelineConect.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mStreamingContext.connectTimelineWithSurfaceTexture(mTimeline, null);
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline, lvWindow);
            }
        });
    }

    @Override
    protected void initView() {
        tvVoice = findViewById(R.id.tvVoice);
        lvWindow = findViewById(R.id.lvWindow);
        mPlayerLayout = findViewById(R.id.player_layout);
        pmcv_change = findViewById(R.id.pmcv_change);
        mDrawRect = findViewById(R.id.draw_rect);
        flCover = findViewById(R.id.flCover);
        ivCover = findViewById(R.id.ivCover);
        tvContrast = findViewById(R.id.tvContrast);
        // The builders are wired here, after findViewById, because each one needs mDrawRect and
        // lvWindow.
        initPhotoMotionChange();
        initBuiltSticker();
        iniBuiltTxt();
        initRemoveFilter();
        initPictureToPicture();
        initBack();
        initCompoundTxt();
        initBuiltTheme();
        initBuitBackScale();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVoice:
                // The selected state means muted: a selected button restores volume 1 and an
                // unselected one sets 0, then the state flips. Starting unselected, the first
                // click mutes.
                if (tvVoice.isSelected()) {
                    TimelineUtil2.setTimelineVolume(mTimeline, 1f);
                } else {
                    TimelineUtil2.setTimelineVolume(mTimeline, 0);
                }
                tvVoice.setSelected(!tvVoice.isSelected());
                break;
        }
    }
}
