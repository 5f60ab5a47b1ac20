/*
 * Drives the main screen of the new video editor, tying the thumbnail timeline view (mvsvThum) to
 * the bottom tab bar (mainTabBottom) and to the activity's text, sticker and background helpers.
 * Taps on the timeline, the audio tracks and the tab bar either open a function fragment with a
 * Bundle holding the selected index, or start a picker activity whose result comes back through
 * onActivityResult. Edits are written into the TimelineData and BackupData singletons, after which
 * the view is refreshed from mTimeline and playback is seeked. The isInMain flag, set by
 * changeIsInMain, silences the playback and progress callbacks while a function fragment covers
 * this screen.
 */
package com.mitebex.media.ui.fragment.cut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitebex.media.R;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.helper.MusicSpecialHelper;
import com.mitebex.media.ui.activity.cut.MusicVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.VideoMusicEditActivity;
import com.mitebex.media.ui.activity.cut.VideoMusicSelectActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BuidTxtIml;
import com.mitebex.media.ui.widget.cut.MainBottomTabCallback;
import com.mitebex.media.ui.widget.cut.MainBottomTabView;
import com.mitebex.media.ui.widget.cut.TxtEdit;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowViewCallback;
import com.mitebex.media.ui.widget.cut.main.MainVoiceShowView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频剪辑(新)首页主界面
 */
@BindLayout(R.layout.fragment_new_video_main)
public class VideoNewMainFragment extends BaseVideoFragment implements BuidTxtIml.OnTxtRemoveCallback {

    /**
     * Timeline thumbnail view; its getSelectPosition and getCurrentTime values feed most Bundles
     * and seeks below.
     */
    private MainVideoShowView mvsvThum;//时间轴界面
    private MainBottomTabView mainTabBottom;//底部tab栏

    /**
     * Audio item last tapped in the voice track, either MusicInfo or RecordAudioInfo; null means
     * no audio item is selected. The audio edit, volume, voice-change and delete callbacks all
     * read it.
     */
    private BaseInfo mSelectAudioInfo;//选中音频信息类

    /**
     * Guards onProgressChanged, onPlayStart, onPlayStop and videoTimeInfoChange, so timeline and
     * tab state are not changed while another fragment is in front.
     */
    private boolean isInMain = true;//是否在主界面

    @Override
    public void changeIsInMain(boolean isInMain) {
        this.isInMain = isInMain;
        // Only the cut tab shows the background clip and the scale overlay; they follow the main
        // screen's visibility, and the clip is re-seeked to the current position on return.
        if (mainTabBottom.isCutTab()) {
            if (isInMain) {
                mActivity.getBuiltBack().seekClip(getTimelineCurrentPosition(), true);
                showScale(true);
            } else {
                mActivity.getBuiltBack().setClip(null);
                showScale(false);
            }
        } else {
            // Outside the cut tab the background clip is cleared, except on the text tab, and the
            // scale overlay is always hidden.
            if (!mainTabBottom.isTextTab()) {
                mActivity.getBuiltBack().setClip(null);
            }
            showScale(false);
        }
    }

    /**
     * 功能界面关闭后刷新主界面
     */
    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> className) {
        // Closing the text edit fragment changes nothing here, so the refresh and seek further
        // down are skipped.
        if (TextUtils.equals(className.getName(), VideoNewTxtEditFragment.class.getName())) {
            return;
        }
        // The sticker history fragment only needs the cursor restored and every sticker selection
        // and timeline span cleared; it returns before the full timeline refresh.
        if (TextUtils.equals(className.getName(), VideoNewVideoStickerHistoryFragment.class.getName()))
        {
            mvsvThum.seekTo(getTimelineCurrentPosition());
            mActivity.getBuiltSticker().setPanelVisible(false);
            mActivity.getBuiltSticker().clearSelection();
            mvsvThum.getTimelineEditor().unselectAllTimeSpans();
            return;
        }
        // The cover fragment may have set or removed the cover, so the cover image is reloaded,
        // with an empty path when no cover exists.
        if (TextUtils.equals(className.getName(), VideoNewCoverFragment.class.getName())) {
            if (TimelineData.instance().getCoverInfo() == null) {
                mvsvThum.setCoverImage("");
            } else {
                mvsvThum.setCoverImage(TimelineData.instance().getCoverInfo().getFilePath());
            }
        }
        // Every other fragment that reaches this point may have changed clips, so the view is
        // rebuilt from mTimeline and playback is seeked to the view's cursor.
        mvsvThum.refreshTimeline(mTimeline);
        seekTimeline(mvsvThum.getCurrentTime(), 0);
        if (TextUtils.equals(className.getName(), VideoNewAudioMusicSpecialFragment.class.getName())) {
            //更新音频轨道
            MusicInfo musicInfo = MusicSpecialHelper.getMusicInfo();
            if (musicInfo == null) {
                return;
            }
            // The helper's music is cloned and then cleared, so the track added here does not
            // share state with the helper and a later close does not add it twice. The helper's
            // duration is used as the in-point and then reset to 0.
            MusicInfo clone = musicInfo.clone();
            MusicSpecialHelper.setMusicInfo(null);
            transMusicInfo(clone, MusicSpecialHelper.getDuration());
            mvsvThum.seekTo(MusicSpecialHelper.getDuration());
            seekTimeline(MusicSpecialHelper.getDuration(), 0);
            MusicSpecialHelper.setDuration(0L);
        }

    }

    @Override
    protected void initClick() {
        // Makes txtRemove receive text removals; the matching unregister is in onDestroyView.
        mActivity.getBuiltTxt().registerRemoveCallback(this);
        mvsvThum.setOnSeqyenceViewClickListener(new MyNvsMultiThumbnailSequenceView.OnSeqyenceViewClickListener() {
            @Override
            public void onViewClick(float scrollX) {
                // A tap on the thumbnail strip collapses an open clip panel and plays the bar
                // animation back to the main state.
                if (mainTabBottom.isPanelCollapsible()) {
                    mainTabBottom.onClipTabUnselected();
                    setBarAnim(false);
                }
            }
        });
        mvsvThum.setVideoShowViewCallback(new MainVideoShowViewCallback() {

            @Override
            public void onTrackSwitched(int type) {
                // The list of clips to add is emptied first, so the 1002 branch of
                // onActivityResult inserts only what the picker adds. The track type is passed as
                // the insert position and comes back in the result.
                stopEngine();
                //添加片段到指定位置
                BackupData.instance().clearAddClipInfoList();
                UiHelper.with(VideoNewMainFragment.this)
                        .setRequestCode(1002)
                        .putExtra("toAddPosition", type)
                        .putExtra("visitMethod", 1002)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
            }

            @Override
            public void onClipSelected(ClipInfo clipInfo) {
                stopEngine();
                //选中片段事件
                int position = TimelineData.instance().getClipInfoData().indexOf(clipInfo);
                if (position == -1) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", position);
                showFunsFragment(VideoNewTransitionFragment.class, bundle);
            }

            @Override
            public void onProgressChanged(long currentTime) {
                if (!isInMain) {
                    return;
                }
                //时间轴光标切换事件
                if (mainTabBottom.isTextTab()) {
                    mActivity.getBuiltTxt().onSpanSelected();
                    seekTimeline(currentTime, mActivity.getBuiltTxt().getDefaultLineCount());
                } else if (mainTabBottom.isStickerTab()) {
                    mActivity.getBuiltSticker().onSpanSelected();
                    seekTimeline(currentTime, mActivity.getBuiltSticker().getDefaultLineCount());
                }  else if (mainTabBottom.isCutTab()) {
                    mActivity.getBuiltBack().seekClip(getTimelineCurrentPosition(), false);
                    seekTimeline(currentTime, 0);
                } else {
                    //seek 到当前时间
                    seekTimeline(currentTime, 0);
                }
            }

            @Override
            public void onPreviewReady() {
                // The preview-ready event from the timeline view opens the cover fragment.
                stopEngine();
                //封面设置事件
                Bundle bundle = new Bundle();
                showFunsFragment(VideoNewCoverFragment.class, bundle);
            }
        });

        mvsvThum.setOnMainVoiceShowClick(new MainVoiceShowView.OnMainVoiceShowClick() {
            @Override
            public void onRecordClick(RecordAudioInfo recordAudioInfo) {
                // A non-null record selects it and shows the audio edit tab; null goes back to the
                // plain audio tab.
                mSelectAudioInfo = recordAudioInfo;
                if (recordAudioInfo != null) {
                    mainTabBottom.showAudioEditTab();
                } else {
                    mainTabBottom.onAudioTabSelected();
                }
            }

            @Override
            public void onMusicClick(MusicInfo musicInfo) {
                // Same as onRecordClick, but for a music item.
                mSelectAudioInfo = musicInfo;
                if (musicInfo != null) {
                    mainTabBottom.showAudioEditTab();
                } else {
                    mainTabBottom.onAudioTabSelected();
                }
            }
        });
        mainTabBottom.setMainBottomTabCallback(new MainBottomTabCallback() {
            @Override
            public void onSpeedClick() {
                stopEngine();
                //速度编辑
                Bundle bundle = new Bundle();
                // The speed and most other clip fragments below receive the timeline view's
                // selected clip index as selectPosition.
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewSpeedFragment.class, bundle);
            }

            @Override
            public void onMusicVideoClick() {
                stopEngine();
                //换配乐
                mActivity.removeNvCallback();
                UiHelper.with(VideoNewMainFragment.this)
                        .setRequestCode(RESULT_MUSIC_TO_VIDEO)
                        .putExtra("type", 1602)
                        .startActivity(MusicVideoSelectActivity.class);
            }

            @Override
            public void onBackVideoClick() {
                //背景-选视频
                Bundle bundle = new Bundle();
                showFunsFragment(VideoNewVideoBackVideoFragment.class, bundle);
            }

            @Override
            public void onBackTypeClick() {
                //背景-选效果
                Bundle bundle = new Bundle();
                showFunsFragment(VideoNewVideoBackTypeFragment.class, bundle);
            }

            @Override
            public void onBackColorClick() {
                //背景-颜色选择
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewVideoBackColorFragment.class, bundle);
            }

            @Override
            public void onFilterColorClick() {
                //滤镜-颜色选择
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewVideoFilterColorFragment.class, bundle);
            }

            @Override
            public void onFilterClick() {
                //滤镜-效果选择
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewVideoFilterFragment.class, bundle);
            }

            @Override
            public void onSpecialFontClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                bundle.putInt("specialType", 1);
                showFunsFragment(VideoNewVideoSpecialMosicFragment.class, bundle);
            }

            @Override
            public void onSpecialStickerClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                bundle.putInt("specialType", 2);
                showFunsFragment(VideoNewVideoSpecialMosicFragment.class, bundle);
            }

            @Override
            public void onAudioEditClick() {
                if (mSelectAudioInfo == null) {
                    return;
                }
                //声音-声音编辑
                if (mSelectAudioInfo instanceof MusicInfo) {
                    int position = TimelineData.instance().getMusicData().indexOf(mSelectAudioInfo);
                    UiHelper.with(VideoNewMainFragment.this)
                            .putExtra("type", 2)
                            .putExtra("position", position)
                            .setRequestCode(RESULT_MUSIC_EDIT_CODE)
                            .startActivity(VideoMusicEditActivity.class);
                } else if (mSelectAudioInfo instanceof RecordAudioInfo) {
                    int position = TimelineData.instance().getRecordAudioData().indexOf(mSelectAudioInfo);
                    UiHelper.with(VideoNewMainFragment.this)
                            .putExtra("type", 1)
                            .putExtra("position", position)
                            .setRequestCode(RESULT_RECORD_EDIT_CODE)
                            .startActivity(VideoMusicEditActivity.class);
                }
            }

            @Override
            public void onVideoVolumeClick() {
                stopEngine();
                //声音-视频音量调节
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewVideoVolumeFragment.class, bundle);

            }

            @Override
            public void onAudioVolumeClick() {
                stopEngine();
                //声音-音量调节
                if (mSelectAudioInfo == null) {
                    return;
                }
                // Stays -1 if the selection is neither music nor record; the fragment receives it
                // unchanged along with the audio type.
                int position = -1;
                if (mSelectAudioInfo instanceof MusicInfo) {
                    position = TimelineData.instance().getMusicData().indexOf(mSelectAudioInfo);
                } else if (mSelectAudioInfo instanceof RecordAudioInfo) {
                    position = TimelineData.instance().getRecordAudioData().indexOf(mSelectAudioInfo);
                }
                int audioType = mSelectAudioInfo.getAudioType();
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", position);
                bundle.putInt("audioType", audioType);
                showFunsFragment(VideoNewAudioVolumeFragment.class, bundle);
            }

            @Override
            public void onBarAnimChange(boolean isMain) {
                //切换底部栏，页面动画
                setBarAnim(isMain);
            }

            @Override
            public void onCutClick() {
                stopEngine();
                //剪切-变换时间
                ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(mvsvThum.getSelectPosition());
                if (clipInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                if (clipInfo.isPhoto()) {
                    showFunsFragment(VideoNewPhotoTimeChangeFragment.class, bundle);
                } else {
                    showFunsFragment(VideoNewCutFragment.class, bundle);
                }
            }

            @Override
            public void onTurnClick() {
                stopEngine();
                //旋转
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                showFunsFragment(VideoNewTurnFragment.class, bundle);

            }

            @Override
            public void onAddTextClick() {
                stopEngine();
                //文字
                mActivity.getBuiltTxt().applyParams(null);
                mActivity.getBuiltTxt().showTxtDialog(true);
                long curPos = getTimelineCurrentPosition();
                mvsvThum.seekTo(curPos);
            }

            @Override
            public void onAudioRecordClick() {
                stopEngine();
                //录音
                showFunsFragment(VideoNewAudioRecordFragment.class, null);
            }

            @Override
            public void onTabChanged(int mode, int subMode) {
                //mode: 切换后的底部栏, subMode: 切换前的底部栏
                mvsvThum.setSelectTable(0);
                if (mode == MainBottomTabView.TAB_TEXT_ADD) {
                    mActivity.getBuiltTxt().onClose();
                    mActivity.getBuiltTxt().onModeChanged(1);
                } else if (mode == MainBottomTabView.TAB_MAIN) {
                    mvsvThum.setSelectTable(1);
                    // Returning to main from the text-add or sticker tab releases that helper's
                    // spans and state, so nothing stays selectable on the main tab.
                    if (subMode == MainBottomTabView.TAB_TEXT_ADD) {
                        mActivity.getBuiltTxt().releaseDrawListener();
                        mActivity.getBuiltTxt().reset();

                    } else if (subMode == MainBottomTabView.TAB_STICKER) {
                        mActivity.getBuiltSticker().clearSpans();
                        mActivity.getBuiltSticker().reset();
                    }
                } else if (mode == MainBottomTabView.TAB_STICKER) {
                    mActivity.getBuiltSticker().onClose();
                    mActivity.getBuiltSticker().onModeChanged(1);
                } else if (mode == MainBottomTabView.TAB_CUT) {
                    // Entering the cut tab shows a hint toast, gives the background helper the
                    // timeline, and shows the clip under the cursor with the scale overlay.
                    ToastUtils.show("\u53cc\u6307\u53ef\u62d6\u52a8\u7f29\u653e\u89c6\u9891\u753b\u9762");
                    mActivity.getBuiltBack().setTimeline(mTimeline);
                    mActivity.getBuiltBack().onModeChanged(0);
                    mActivity.getBuiltBack().seekClip(getTimelineCurrentPosition(), true);
                    showScale(true);
                }
                // Text stays editable only in modes 4 and 7, and stickers only in mode 5. The
                // transition buttons between clips show only in mode 1.
                if (mode == MainBottomTabView.TAB_TEXT_ADD || mode == MainBottomTabView.TAB_TEXT_STYLE) {
                    mActivity.getBuiltTxt().setEnabled(true);
                } else {
                    mActivity.getBuiltTxt().setEnabled(false);
                }
                if (mode == MainBottomTabView.TAB_STICKER) {
                    mActivity.getBuiltSticker().setEnabled(true);
                    mActivity.getBuiltSticker().applyViewMode();
                } else {
                    mActivity.getBuiltSticker().setEnabled(false);
                }
                // Leaving the cut tab always clears the background clip and hides the scale
                // overlay, whichever tab comes next.
                if (subMode == MainBottomTabView.TAB_CUT) {
                    mActivity.getBuiltBack().setClip(null);
                    showScale(false);
                }
                if (mode == MainBottomTabView.TAB_MAIN) {
                    mvsvThum.setTransitionVisible(true);
                } else {
                    mvsvThum.setTransitionVisible(false);
                }

            }

            @Override
            public void onStickerHistoryClick() {
                // Sticker selection and spans are cleared before the history fragment opens;
                // hidFunsFragment clears them again when it closes.
                mActivity.getBuiltSticker().setPanelVisible(false);
                mActivity.getBuiltSticker().clearSelection();
                mvsvThum.getTimelineEditor().unselectAllTimeSpans();
                Bundle bundle = new Bundle();
                showFunsFragment(VideoNewVideoStickerHistoryFragment.class, bundle);
            }

            @Override
            public void onCustomStickerClick() {
                // Picks one media item of type 3; the RESULT_STICKER_SELECT_CODE branch then reads
                // the first custom sticker from NvAssetManager instead of an Intent extra.
                UiHelper.with(VideoNewMainFragment.this)
                        .putExtra("maxSelectCount", 1)
                        .putExtra("mediaType", 3)
                        .putExtra("visitMethod", 2500)
                        .setRequestCode(RESULT_STICKER_SELECT_CODE)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
            }

            @Override
            public void onTextEditClick(TxtEdit txtEdit) {
                //文字编辑
                Bundle bundle = new Bundle();
                bundle.putString("type", txtEdit.name());
                showFunsFragment(VideoNewTxtEditFragment.class, bundle);
            }

            @Override
            public void onSplitClick() {
                stopEngine();
                //分割
                mvsvThum.setSelectInfo(null);
                mvsvThum.splitClip();
            }

            @Override
            public void onTextClearClick() {
                //编辑文字-清除旧模板
                mActivity.getBuiltTxt().restoreCaption();
                if (mainTabBottom.isTextStyleTab()) {
                    mainTabBottom.onBackPressed();
                }
            }

            @Override
            public void onAudioDeleteClick() {
                stopEngine();
                //删除音频
                if (mSelectAudioInfo != null) {
                    // Deletion happens only after the user confirms; cancelling leaves the
                    // selection and the tracks as they were.
                    EnsureDialog ensureDialog = new EnsureDialog(mContext);
                    ensureDialog.setContent(getString(R.string.clip_delete_audio));
                    ensureDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                        @Override
                        public void onSelected(boolean isEnsured) {
                            if (isEnsured) {
                                // Removal matches the selected object in its own list. Afterwards
                                // the selection is cleared, and the timeline and the whole view are
                                // rebuilt from TimelineData.
                                if (mSelectAudioInfo instanceof RecordAudioInfo) {
                                    TimelineData.instance().getRecordAudioData().remove(mSelectAudioInfo);
                                } else if (mSelectAudioInfo instanceof MusicInfo) {
                                    TimelineData.instance().getMusicData().remove(mSelectAudioInfo);
                                }
                                mSelectAudioInfo = null;
                                mainTabBottom.onAudioTabSelected();
                                mvsvThum.setSelectInfo(null);
                                mvsvThum.refreshTimeline(mTimeline);
                                seekTimeline(mvsvThum.getCurrentTime(), 0);
                            }
                        }
                    });
                    ensureDialog.show();
                }
            }

            @Override
            public void onAddMusicClick() {
                stopEngine();
                //添加音频
                UiHelper.with(VideoNewMainFragment.this)
                        .setRequestCode(RESULT_MUSIC_SELECT_COVER)
                        .startActivity(VideoMusicSelectActivity.class);
            }

            @Override
            public void onScaleClick() {
                stopEngine();
                //画面缩放
                showFunsFragment(VideoNewVideoScaleFragment.class, new Bundle());
            }

            @Override
            public void onAudioWhineClick() {
                stopEngine();
                //声音-变声
                if (mSelectAudioInfo == null) {
                    return;
                }
                int position = -1;
                if (mSelectAudioInfo instanceof MusicInfo) {
                    position = TimelineData.instance().getMusicData().indexOf(mSelectAudioInfo);
                } else if (mSelectAudioInfo instanceof RecordAudioInfo) {
                    position = TimelineData.instance().getRecordAudioData().indexOf(mSelectAudioInfo);
                }
                int audioType = mSelectAudioInfo.getAudioType();
                Bundle bundle = new Bundle();
                bundle.putInt("selectPosition", position);
                bundle.putInt("audioType", audioType);
                showFunsFragment(VideoNewAudioWhineFragment.class, bundle);
            }

            @Override
            public void onMusicSpecialClick() {
                stopEngine();
                //剩余时长不足1秒时不能添加
                if (getDuration() - getTimelineCurrentPosition() < 1000000L) {
                    ToastUtils.show(R.string.clip_music_du);
                    return;
                }
                Bundle bundle = new Bundle();
                // The fragment gets the view's cursor time; when it closes, hidFunsFragment adds
                // the produced music at MusicSpecialHelper's duration.
                bundle.putLong("currentTime", mvsvThum.getCurrentTime());
                showFunsFragment(VideoNewAudioMusicSpecialFragment.class, bundle);
            }
        });

    }

    @Override
    protected void initData() {
        // The text and sticker helpers get the view's timeline editor and mTimeline before their
        // tabs can be used, so their spans draw into this view.
        mainTabBottom.onClipTabUnselected();
        mActivity.getBuiltSticker().setTimelineEditor(mvsvThum.getTimelineEditor());
        mActivity.getBuiltSticker().setTimeline(mTimeline);

        // 文字
        mActivity.getBuiltTxt().setTimelineEditor(mvsvThum.getTimelineEditor());
        mActivity.getBuiltTxt().setTimeline(mTimeline);
        mActivity.getBuiltTxt().setImlCallback(new BuidTxtIml.OnTxtImlCallback() {
            @Override
            public void onResult(boolean isShow) {
                // Showing the text dialog opens the style tab. When it hides, the tabs reset
                // unless the main tab or the text-add tab is already active.
                if (isShow) {
                    mainTabBottom.showTextStyleTab();
                } else {
                    if (mainTabBottom.isMainTab()) {
                        return;
                    }
                    if (!mainTabBottom.isTextAddTab()) {
                        mainTabBottom.onTabReset();
                    }
                }
            }

            @Override
            public void onRequestEdit() {
            }
        });
        // The view receives the full time and the timeline, then the cover, and playback starts at
        // 0.
        mvsvThum.setFullTime(TimelineData.instance().getFullTime());
        mvsvThum.setTimeline(mTimeline);
        if (TimelineData.instance().getCoverInfo() == null) {
            mvsvThum.setCoverImage("");
        } else {
            mvsvThum.setCoverImage(TimelineData.instance().getCoverInfo().getFilePath());
        }
        seekTimeline(0L, 0);
    }

    @Override
    protected void initView() {
        mvsvThum = findViewById(R.id.mvsvThum);
        mainTabBottom = findViewById(R.id.mainTabBottom);
        // The tab bar reports tab changes straight to the timeline view.
        mainTabBottom.setMainTabChangeIml(mvsvThum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so data is non-null in each branch below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == RESULT_MUSIC_SELECT_COVER || requestCode == RESULT_MUSIC_TO_VIDEO) {
            //回调修改背景音乐
            boolean isVideoToMusic = data.getBooleanExtra("isVideoToMusic", false);
            if (isVideoToMusic) {
                videoShareViewModel.timelineConect.setValue(1);
            }
            MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("select");
            // A missing "select" extra returns before anything is added or saved.
            if (musicInfo == null) {
                return;
            }
            if (isVideoToMusic) {
                HanderUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transMusicInfo(musicInfo, getTimelineCurrentPosition());
                        DraftsHelper.getInstance().saveDraft(mTimeline.getDuration());
                    }
                }, 200L);
            } else {
                transMusicInfo(musicInfo, getTimelineCurrentPosition());
            }
            // The draft is saved here right away in both cases; in the delayed case it is saved
            // again once the music has been added.
            DraftsHelper.getInstance().saveDraft(mTimeline.getDuration());
        } else if (requestCode == RESULT_MUSIC_EDIT_CODE || requestCode == RESULT_RECORD_EDIT_CODE) {
            // The position is read before the refresh, so the cursor can be put back where it was
            // once the view is rebuilt.
            long timelineCurrentPosition = getTimelineCurrentPosition();
            mvsvThum.refreshTimeline(mTimeline);
            mvsvThum.seekTo(timelineCurrentPosition);
            seekTimeline(mvsvThum.getCurrentTime(), 0);
            DraftsHelper.getInstance().saveDraft(mTimeline.getDuration());
        } else if (requestCode == 1002) {
            //添加视频短片
            int toAddPosition = data.getIntExtra("toAddPosition", -1);
            ArrayList<ClipInfo> clipInfoData = TimelineData.instance().getClipInfoData();
            ArrayList<ClipInfo> addClipList = BackupData.instance().getAddClipInfoList();
            if (addClipList.size() > 0) {
                if (toAddPosition == -1) {
                    clipInfoData.addAll(addClipList);
                } else {
                    if (toAddPosition > clipInfoData.size()) {
                        clipInfoData.addAll(addClipList);
                    } else {
                        clipInfoData.addAll(toAddPosition, addClipList);
                    }
                }
                // The add list is emptied once merged, so a later 1002 result cannot add the same
                // clips twice.
                BackupData.instance().clearAddClipInfoList();
            }
            // The view reloads with the requested position even when no clip was added.
            mvsvThum.loadTimeline(mTimeline, toAddPosition);
            seekTimeline(mvsvThum.getCurrentTime(), 0);
        } else if (requestCode == RESULT_STICKER_SELECT_CODE) {
            //添加贴纸
            ArrayList<NvAssetManager.NvCustomStickerInfo> listData = NvAssetManager.getInstance().getCustomStickers();
            if (listData.size() > 0) {
                // Only the first custom sticker is used; its uuid, type 2 and custom path are
                // handed to the sticker helper as anchor parameters, and the draft is saved.
                NvAssetManager.NvCustomStickerInfo nvCustomStickerInfo = listData.get(0);
                Map<String, Object> anchorContent = new HashMap<>();
                anchorContent.put("uuid_key", nvCustomStickerInfo.uuid);
                anchorContent.put("type_key", 2);
                anchorContent.put("key_custom_path", nvCustomStickerInfo.customPath);
                mActivity.getBuiltSticker().applyParams(anchorContent);
                DraftsHelper.getInstance().saveDraft(mTimeline.getDuration());
            }
        }
    }

    /**
     * Adds a music track starting at curPos and trims it so it ends within the timeline, then
     * refreshes the view. It does not seek or save a draft; callers do that.
     */
    private void transMusicInfo(MusicInfo musicInfo, long curPos) {
        // The base time is the current wall-clock time in milliseconds, and the fade duration is a
        // fixed value.
        musicInfo.setBaseTime(System.currentTimeMillis());
        musicInfo.setFadeDuration(1000000L);
        musicInfo.setInPoint(curPos);
        // The original points and trims are copied before the trim below, so they keep the
        // untrimmed values.
        musicInfo.setOriginalInPoint(musicInfo.getInPoint());
        musicInfo.setOriginalOutPoint(musicInfo.getOutPoint());
        musicInfo.setOriginalTrimIn(musicInfo.getTrimIn());
        musicInfo.setOriginalTrimOut(musicInfo.getTrimOut());
        // 超出时间轴的部分裁掉
        if (musicInfo.getInPoint() + musicInfo.getTrimOut() - musicInfo.getTrimIn() >= mTimeline.getDuration()) {
            long duration = mTimeline.getDuration() - musicInfo.getInPoint();
            musicInfo.setTrimOut(musicInfo.getTrimIn() + duration);
        }
        TimelineData.instance().getMusicData().add(musicInfo);
        mvsvThum.refreshTimeline(mTimeline);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in initClick.
        mActivity.getBuiltTxt().unregisterRemoveCallback(this);
    }

    @Override
    public void onPlayStart() {
        // When playback starts, the view stops seeking the timeline, the text or sticker panel
        // hides and loses its selection, and every span on the timeline is unselected.
        if (!isInMain) {
            return;
        }
        mvsvThum.setIsSeekTimeline(false);
        if (mainTabBottom.isTextTab()) {
            mActivity.getBuiltTxt().setPanelVisible(false);
            mActivity.getBuiltTxt().clearSelection();
        } else if (mainTabBottom.isStickerTab()) {
            mActivity.getBuiltSticker().setPanelVisible(false);
            mActivity.getBuiltSticker().clearSelection();
            mActivity.getBuiltSticker().onSpanSelected();

        }
        mvsvThum.getTimelineEditor().unselectAllTimeSpans();
    }

    @Override
    public void onDrivingPlayStart() {
        // Playback started by the engine gets the same handling as a user-started play.
        onPlayStart();
    }

    @Override
    public void onPlayStop() {
        if (!isInMain) {
            return;
        }
        // When playback stops, the view seeks the timeline again.
        mvsvThum.setIsSeekTimeline(true);
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // Shows the playing time on the view, and on the cut tab keeps the background clip in step
        // with playback.
        if (!isInMain) {
            return;
        }
        //回显播放光标时间
        mvsvThum.setVideoTime(timeInfo);
        if (mainTabBottom.isCutTab()) {
            mActivity.getBuiltBack().seekClip(getTimelineCurrentPosition(), false);
        }
    }

    @Override
    public boolean canOnBackPressed() {
        // The tab bar decides whether back was handled; its result is returned as is.
        return mainTabBottom.onBackPressed();
    }

    @Override
    public void txtRemove(int position) {
        // When a caption is removed while the style tab is open, that tab is popped so it does not
        // show a caption that no longer exists.
        if (mainTabBottom.isTextStyleTab()) {
            mainTabBottom.onBackPressed();
        }
    }
}
