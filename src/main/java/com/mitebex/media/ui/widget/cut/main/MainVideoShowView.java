/*
 * Draws and drives a horizontal editing strip for the main video track of an NvsTimeline: a time
 * ruler, a thumbnail sequence, a selection frame, transition buttons between clips, a cover view,
 * an add button, a voice/music track and a fixed centre playhead. setTimeline tears down and
 * rebuilds every child view from the timeline's main track. From then on the thumbnail editor's
 * scroll listener is the hub: it updates currentTime, mirrors the scroll onto the ruler, overlay
 * and voice views, and recomputes the selected clip and the add button. Split, copy, delete and
 * freeze-frame edits change the shared TimelineData clip list, save a draft and reload through
 * loadTimeline. Pinch scaling changes fullTime and pixelPerMicrosecond, which every time-to-pixel
 * conversion here depends on. The views are then rebuilt when the fingers lift.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.widget.cut.MainTabChangeIml;
import com.mitebex.media.ui.widget.cut.MainThumWhiteView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileCode;
import com.syrifen.liblibrary.utils.file.FileSaveCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFrameRetriever;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.TransitionInfo;
import com.nv.sdk.dataInfo.VideoClipFxInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.NvsTimelineEditor;

import java.io.File;
import java.util.ArrayList;

public class MainVideoShowView extends RelativeLayout implements MainTabChangeIml {

    /**
     * Timeline times are in microseconds, so the pixels-per-microsecond factor is the screen width
     * divided by fullTime seconds and then by this value.
     */
    private static final float MICROS_PER_SECOND = 1000000.0f;
    /**
     * Receives the preview, track-switch, clip-selection and progress events; every call site
     * checks it for null first.
     */
    private MainVideoShowViewCallback callback;

    private ImageView addButton;
    private FrameLayout selectFrame;
    private FrameLayout timelineFrame;
    private NvsTimelineEditor timelineEditor;
    private CutRulerView2 ruler;
    private MainThumWhiteView indicator;
    private MainVoiceShowView voiceShowView;
    private LinearLayout rulerLayout;
    private RelativeLayout timelineContainer;
    private FrameLayout transitionLayer;
    private MainCoverView coverView;
    /**
     * Conversion factor for all time/pixel mapping here, derived from fullTime: with the default
     * 20 s on a 1080 px screen it is 1080 / 20 / 1,000,000 = 0.000054, i.e. 54 px per second.
     */
    private double pixelPerMicrosecond = 0;
    /**
     * Timeline position in microseconds under the centre indicator; written by the editor scroll
     * listener and by seekTo, and read by the split, save-frame and scaling code.
     */
    private long currentTime;
    private MyNvsMultiThumbnailSequenceView.OnSeqyenceViewClickListener seqClickListener;

    private int screenWidth;
    private int headerHeight;
    private int trackHeight;
    private int transitionSize;

    /**
     * Set on ACTION_DOWN on the thumbnail strip or through setIsSeekTimeline; gates progress
     * callbacks and whether the add button may appear.
     */
    private boolean seeking = false;
    /**
     * voiceScrolling is true while the voice view is being scrolled; voiceScrollFollow stays true
     * from a voice scroll start until the user touches the thumbnail strip, and only then does
     * voice scrolling move the strip.
     */
    private boolean voiceScrolling = false;
    private boolean voiceScrollFollow = false;
    private ScaleView2 scaleView;
    private boolean scaling;
    /**
     * Set while pinching so the scroll listener ignores scrolls; it is cleared only by the delayed
     * task that setTimeline posts when needReload is set.
     */
    private boolean scaleMoved;
    /**
     * Set when a pinch ends so that the next setTimeline schedules the delayed re-seek and clears
     * scaleMoved.
     */
    private boolean needReload;
    /**
     * True until the audio tab is shown for the first time; onAudioTabSelected clears it.
     */
    private boolean pendingSeek;
    private NvsTimeline timeline;
    private EnsureDialog deleteDialog;
    /**
     * Index into the main track and into the TimelineData clip list of the clip that split, copy
     * and delete act on.
     */
    private int selectPosition;
    /**
     * Only the value 1 allows pinch scaling and lets the add button be shown.
     */
    private int selectTable;
    private EnsureDialog saveDialog;
    /**
     * Left x of the cover view, placed to the left of the screen centre so it sits before the
     * start of the thumbnail sequence.
     */
    private int coverLeft;
    /**
     * Only while true does setSelectViewParams move the selection frame; set by the clip tab being
     * selected and cleared when it is unselected.
     */
    private boolean selectVisible;
    /**
     * Seconds of timeline that fit across the screen width; pinch scaling keeps it within 0.16 to
     * 80.
     */
    private float fullTime;


    public MainVideoShowView(Context context) {
        this(context, null);
    }

    public MainVideoShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Takes the defaults in pixels, lets the XML attributes override them and recycles the
     * TypedArray in finally. initView runs last because coverLeft depends on the resolved
     * trackHeight.
     */
    public MainVideoShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectTable = 1;
        screenWidth = ResourceUtils.getScreenWidth();
        headerHeight = ResourceUtils.dp2px(40);
        trackHeight = ResourceUtils.dp2px(50);
        transitionSize = ResourceUtils.dp2px(20);
        fullTime = 20;
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainVideoShowView, 0, 0);
        try {
            headerHeight = array.getDimensionPixelSize(R.styleable.MainVideoShowView_headerHeight, headerHeight);
            trackHeight = array.getDimensionPixelSize(R.styleable.MainVideoShowView_trackHeight, trackHeight);
            transitionSize = array.getDimensionPixelSize(R.styleable.MainVideoShowView_transitionSize, transitionSize);
        } finally {
            array.recycle();
        }
        initView(context);
    }

    /**
     * Appends a blank child of the given width that fills the layout's height.
     */
    private void addSpacer(LinearLayout layout, int width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(new View(getContext()), params);
    }

    /**
     * Creates the child views and their listeners once; sizing and placement happen later in
     * setTimeline. For example, with a 1080 px screen, trackHeight 150, and 10 dp and 5 dp at 30
     * and 15 px, coverLeft = 540 − 150 − 30 − 15 = 345.
     */
    private void initView(Context context) {
        pendingSeek = true;
        coverLeft = screenWidth / 2 - trackHeight - ResourceUtils.dp2px(10) - ResourceUtils.dp2px(5);
        pixelPerMicrosecond = screenWidth / fullTime / MICROS_PER_SECOND;

        indicator = new MainThumWhiteView(getContext());

        ruler = new CutRulerView2(context);
        rulerLayout = new LinearLayout(context);
        rulerLayout.setOrientation(LinearLayout.HORIZONTAL);

        timelineContainer = new RelativeLayout(context);
        timelineEditor = new NvsTimelineEditor(context);
        timelineEditor.setOnSeqyenceViewClickListener(new MyNvsMultiThumbnailSequenceView.OnSeqyenceViewClickListener() {
            @Override
            public void onViewClick(float x) {
                // The sequence has a left padding of half the screen, so subtracting it gives the
                // pixel offset from timeline start; a negative value means the tap landed in the
                // padding where the cover view is.
                float offsetX = x - screenWidth / 2;
                if (offsetX < 0) {
                    // This span matches the cover view's width of trackHeight + 10 dp from
                    // coverLeft, as laid out in setTimeline, so only taps on the cover ask for the
                    // preview.
                    if (x >= coverLeft && x <= (coverLeft + trackHeight + ResourceUtils.dp2px(10))) {
                        if (callback != null) {
                            callback.onPreviewReady();
                        }
                    }
                    return;
                }
                // Converts pixels back to microseconds with rounding: an offset of 54 px at
                // 0.000054 px/µs gives 1,000,000 µs.
                long time = (long) Math.floor(offsetX / pixelPerMicrosecond + 0.5);
                int index = findClipIndex(time);
                // findClipIndex returns −1 for a time past the last clip, so taps beyond the end
                // are ignored.
                if (index < 0) {
                    return;
                }
                if (seqClickListener != null) {
                    seqClickListener.onViewClick(index);
                }
            }
        });
        // A touch-down marks a user seek and stops the strip from following the voice view. While
        // the voice view is scrolling, touches are consumed so the two scrolls don't fight.
        timelineEditor.getMultiThumbnailSequenceView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    seeking = true;
                    voiceScrollFollow = false;
                }
                if (voiceScrolling) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        timelineEditor.setOnScaleCallback(new MyNvsMultiThumbnailSequenceView.OnScaleCallback() {
            @Override
            public boolean canScale() {
                return true;
            }

            @Override
            public void onPointerDown() {
                // Pinch scaling only works when selectTable is 1; the scaling flag makes repeated
                // pointer-downs during one pinch start the scale view only once.
                if (selectTable != 1) return;
                if (scaling) {
                    return;
                }
                scaling = true;
                // Shows a still frame at the playhead in the scale view while the strip is
                // rescaled; timeline must already be set.
                Bitmap bm = NvsStreamingContext.getInstance().grabImageFromTimeline(timeline, currentTime, timeline.getVideoRes().imagePAR);
                scaleView.setBitmap(bm);
                scaleView.setTimeRange(pixelPerMicrosecond, timeline.getDuration(), currentTime);
                scaleView.scaleBegin();
                addButton.setVisibility(View.GONE);
            }

            @Override
            public void onPointerUp() {
                if (selectTable != 1) return;
                if (!scaling) {
                    return;
                }
                // Ends the pinch, shows the overlay frames again and rebuilds everything at the
                // new scale. The rebuild is posted so it runs after the current touch event;
                // needReload makes that rebuild schedule the re-seek that clears scaleMoved.
                scaling = false;
                scaleView.scaleEnd();
                selectFrame.setVisibility(View.VISIBLE);
                timelineFrame.setVisibility(View.VISIBLE);
                needReload = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTimeline(timeline);
                    }
                });
            }

            @Override
            public void onScale(float distance) {
                if (selectTable != 1) return;
                scaling = true;
                scaleMoved = true;
                // distance is a scale factor around 1. Spreading (above 1) zooms in by lowering
                // fullTime by 10 s per unit: distance 1.1 takes fullTime from 20 to 19.
                float delta = distance - 1;
                if (delta > 0) {
                    // The exact float comparisons hold because the clamp below assigns these same
                    // literals, so zooming further past a reached bound returns early.
                    if (fullTime == 0.16f) {
                        return;
                    }
                } else {
                    if (fullTime == 80.0f) {
                        return;
                    }
                }
                fullTime -= delta * 10;
                if (fullTime >= 80.0f) {
                    fullTime = 80.0f;
                }
                if (fullTime <= 0.16f) {
                    fullTime = 0.16f;
                }
                // The ruler is resized to the timeline's pixel width plus half a screen so its end
                // can reach the centre indicator; e.g. 10 s at 54 px/s on 1080 px gives 540 + 540
                // = 1080.
                pixelPerMicrosecond = ResourceUtils.getScreenWidth() / fullTime / MICROS_PER_SECOND;
                scaleView.setTimeRange(pixelPerMicrosecond, timeline.getDuration(), currentTime);
                scaleView.onScale(distance);
                int width = (int) Math.floor(timeline.getDuration() * pixelPerMicrosecond + 0.5);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ruler.getLayoutParams();
                params.width = width + screenWidth / 2;
                ruler.setLayoutParams(params);

                ruler.setPixelPerMicrosecond(pixelPerMicrosecond);
                ruler.setTotalWidth((int) Math.floor(timeline.getDuration() * pixelPerMicrosecond + 0.5));

                // Keeps currentTime under the centre indicator at the new scale.
                rulerLayout.scrollTo((int) Math.floor(currentTime * pixelPerMicrosecond + 0.5), 0);
                // The overlay frames are hidden during the pinch because their positions were
                // computed at the old scale.
                selectFrame.setVisibility(View.GONE);
                timelineFrame.setVisibility(View.GONE);
            }
        });
        timelineFrame = new FrameLayout(context);
        selectFrame = new FrameLayout(context);
        selectFrame.setBackgroundResource(R.drawable.clip_bg_picture_picture_sc);
        selectFrame.setSelected(true);

        transitionLayer = new FrameLayout(context);

        coverView = new MainCoverView(context);
        addButton = new ImageView(getContext());
        addButton.setImageResource(R.mipmap.ic_clip_new_add_video);
        addButton.setTag(0);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    int index = (int) v.getTag();
                    callback.onTrackSwitched(index);
                }
            }
        });
        voiceShowView = new MainVoiceShowView(context);
        // While following, the voice view's scroll x is fed into the thumbnail strip; the strip's
        // own scroll listener then moves the ruler and overlay.
        voiceShowView.setScrollChangeListener(new MainVoiceShowView.OnScrollChangeListener() {
            @Override
            public void onScrollStart() {
                voiceScrolling = true;
                voiceScrollFollow = true;
            }

            @Override
            public void onScrolled(int current, int oldX) {
                if (!voiceScrollFollow) return;
                timelineEditor.getMultiThumbnailSequenceView().smoothScrollTo(current, 0);
            }

            @Override
            public void onScrollEnd() {
                voiceScrolling = false;
            }
        });
        voiceShowView.setOnMoveListener(new MainVoiceSelectView.OnMoveListener() {
            @Override
            public void onMoveStart(MainVoiceSelectView view) {

            }

            @Override
            public void onMove(MainVoiceSelectView current, int left, int right) {

            }

            // The moved item's left edge in pixels becomes its new in point: a left of 108 at
            // 0.000054 px/µs gives 2,000,000 µs. Recorded audio and music are updated in the
            // timeline; other BaseInfo types are left unchanged.
            @Override
            public void onMoveEnd(MainVoiceSelectView current, int left, int right) {
                BaseInfo recordAudioInfo = (BaseInfo) current.getTag();
                if (recordAudioInfo == null) {
                    return;
                }
                long newInPoint = (long) Math.floor(left / pixelPerMicrosecond + 0.5);
                if (recordAudioInfo instanceof RecordAudioInfo) {
                    ((RecordAudioInfo) recordAudioInfo).setInPoint(newInPoint);
                    TimelineUtil2.updateRecordAudio(timeline, (RecordAudioInfo) recordAudioInfo);
                } else if (recordAudioInfo instanceof MusicInfo) {
                    ((MusicInfo) recordAudioInfo).setInPoint(newInPoint);
                    TimelineUtil2.updateMusic(timeline, (MusicInfo) recordAudioInfo);
                }
            }
        });
        scaleView = new ScaleView2(context);
    }

    /**
     * Index of the clip that plays at the given timeline time, -1 when the time is past the last clip.
     */
    private int findClipIndex(long time) {
        // With no main track this returns 0 rather than −1.
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return 0;
        }
        // Sums each clip's timeline length (trim length divided by speed). Clips of 3 s at speed 1
        // and 8 s of source at speed 2 end at 3,000,000 and 7,000,000 µs, so time 4,000,000
        // returns index 1. Null clips are skipped but still use up their index.
        long totalTrim = 0;
        int count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            long trimIn = clip.getTrimIn();
            long trimOut = clip.getTrimOut();
            double speed = clip.getSpeed();
            long trimLen = (long) ((trimOut - trimIn) / speed);
            totalTrim += trimLen;
            if (time < totalTrim) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Grabs the frame at the playhead and saves it as a .bmp named by the current milliseconds. On
     * success it shows a toast and adds the image to the gallery using the bitmap's size. The
     * bitmap is recycled in both callbacks, so it must stay alive until one of them runs.
     */
    private void saveCover() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        Bitmap bitmap = streamingContext.grabImageFromTimeline(timeline, currentTime, timeline.getVideoRes().imagePAR);
        String path = new File(FileNameUtils.IMAGE_DIR, System.currentTimeMillis() + ".bmp").getAbsolutePath();
        FileUtils.saveBitmap(bitmap, path, new FileSaveCallback() {
            @Override
            public void onSaved(String path) {
                ToastUtils.show("图片保存成功，已为您添加到相册!");
                FileUtils.addImageToGallery(getContext(), path, 0, bitmap.getWidth(), bitmap.getHeight(), 0L);
                try {
                    if (bitmap.isRecycled()) return;
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(FileCode code) {
                ToastUtils.show("图片保存失败");
                try {
                    if (bitmap.isRecycled()) return;
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Mirrors the strip's scroll onto the overlay frame and the ruler. The voice view is skipped
     * while it is the one driving the scroll, and its vertical scroll is kept.
     */
    private void scrollAll(int x, int y) {
        timelineFrame.scrollTo(x, y);
        rulerLayout.scrollTo(x, y);
        if (!voiceScrolling) {
            voiceShowView.scrollTo(x, voiceShowView.getScrollY());
        }
    }

    /**
     * tempTime is reduced by the timeline lengths of the clips before the selected one, giving the
     * playhead's offset into that clip; both resulting parts must be at least 1,000,000 µs long.
     * The source split point is offset × speed + trimIn: trimIn 2,000,000, speed 2 and offset
     * 1,500,000 give 5,000,000.
     */
    public void splitClip() {
        int position = selectPosition;
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        long tempTime = currentTime;
        for (int i = 0; i < position; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            long sTime = clip.getTrimOut() - clip.getTrimIn();
            tempTime -= sTime / clip.getSpeed();
        }
        if (tempTime < 1000000) {
            ToastUtils.show(R.string.break_not_support);
            return;
        }
        // The edits below go to the shared TimelineData list and reach the NvsTimeline through
        // refreshTimeline, which rebuilds it.
        ArrayList<ClipInfo> dataList = TimelineData.instance().getClipInfoData();
        ClipInfo currentClip = dataList.get(position);
        // The source-time speed comes from the ClipInfo, with non-positive values treated as 1,
        // while the durations above use the track clip's speed.
        float speed = currentClip.getSpeed();
        if (speed <= 0) {
            speed = 1.0f;
        }
        NvsVideoClip clip = videoTrack.getClipByIndex(position);
        long duration = clip.getTrimOut() - clip.getTrimIn();
        long sTime = (long) (duration / clip.getSpeed()) - tempTime;
        if (sTime < 1000000) {
            ToastUtils.show(R.string.break_not_support);
            return;
        }
        // After the split the selection moves to the second part.
        selectPosition = selectPosition + 1;
        long partTime = currentClip.getTrimIn() > 0 ? currentClip.getTrimIn() : 0;
        long splitPoint = (long) (tempTime * speed + partTime);

        // Only the first part gets fresh effect and transition info; the second keeps the
        // original's, so the transition into the next clip stays with the part that now precedes
        // it.
        ClipInfo firstClip = currentClip.clone();
        firstClip.changeTrimOut(splitPoint);
        VideoClipFxInfo videoClipFxInfo = new VideoClipFxInfo();
        firstClip.setVideoClipFxInfo(videoClipFxInfo);
        firstClip.setTransitionInfo(new TransitionInfo());
        ClipInfo secondClip = currentClip.clone();
        secondClip.changeTrimIn(splitPoint);

        // Inserting the second part and then the first at the same index leaves the first part
        // before the second.
        dataList.remove(position);
        dataList.add(position, secondClip);
        dataList.add(position, firstClip);
        DraftsHelper.getInstance().saveDraft(timeline.getDuration());
        refreshTimeline(timeline);
    }

    /**
     * The clone is inserted at the original's index, so it sits just before the original and
     * selectPosition now points at the copy.
     */
    public void copyClip() {
        int position = selectPosition;
        ArrayList<ClipInfo> dataList = TimelineData.instance().getClipInfoData();
        ClipInfo clipInfo = dataList.get(position);
        ClipInfo clone = clipInfo.clone();
        dataList.add(position, clone);
        DraftsHelper.getInstance().saveDraft(timeline.getDuration());
        refreshTimeline(timeline);
    }

    @Override
    public void onClipTabSelected() {
        // Showing the clip tab hides and empties the voice track and sizes the selection frame
        // around the clip at the playhead.
        selectFrame.setVisibility(View.VISIBLE);

        voiceShowView.setVisibility(View.GONE);
        voiceShowView.clearVoiceViews();
        selectVisible = true;
        setSelectViewParams(currentTime);
    }

    @Override
    public void onSaveFrame() {
        // The dialog is built once and reused; the frame is saved only when the ensure side is
        // chosen.
        if (saveDialog == null) {
            saveDialog = new EnsureDialog(getContext());
            saveDialog.setTitle("保存图片");
            saveDialog.setContent("是否将此画面帧保存为图片，此图片将包含画面添加的各种背景，字幕，滤镜特效!");
            saveDialog.setCancelText("不保存");
            saveDialog.setEnsureText("保存");
            saveDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                @Override
                public void onSelected(boolean isRight) {
                    if (isRight) {
                        saveCover();
                    }
                }
            });
        }
        saveDialog.show();
    }

    @Override
    public void onCopyClip() {
        copyClip();
    }

    @Override
    public void onSplitClip() {
        splitClip();
    }

    @Override
    public void onAudioTabSelected() {
        selectFrame.setVisibility(View.GONE);

        voiceShowView.setVisibility(View.VISIBLE);
        // Only on the first visit to the audio tab, seeks 40,000 µs past the playhead after a 100
        // ms delay.
        if (pendingSeek) {
            pendingSeek = false;
            voiceShowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekTo(currentTime + 40000);
                }
            }, 100);
        }
    }

    @Override
    public void onDeleteClip() {
        ArrayList<ClipInfo> clipInfoData = TimelineData.instance().getClipInfoData();
        // A timeline with one or no clips cannot lose a clip.
        if (clipInfoData.size() <= 1) {
            //one video
            ToastUtils.show(R.string.one_video_hint);
            return;
        }
        // The dialog is built once; its message is reset each time depending on whether the
        // selected clip is a photo.
        if (deleteDialog == null) {
            deleteDialog = new EnsureDialog(getContext());
            deleteDialog.setCancelText(ResourceUtils.getString(R.string.cancel));
            deleteDialog.setEnsureText(ResourceUtils.getString(R.string.delete));
            deleteDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                @Override
                public void onSelected(boolean isConfirm) {
                    if (isConfirm) {
                        deleteClip();
                    }
                }
            });
        }
        ClipInfo info = clipInfoData.get(getSelectPosition());
        if (info.isPhoto()) {
            deleteDialog.setContent(ResourceUtils.getString(R.string.clip_delete_phtoto));
        } else {
            deleteDialog.setContent(ResourceUtils.getString(R.string.delete_hint));
        }
        deleteDialog.show();
    }

    /**
     * Removes the selected entry without a second dialog. loadTimeline then clamps selectPosition
     * to the new last index if it now points past the end.
     */
    public void deleteClip() {
        ArrayList<ClipInfo> dataList = TimelineData.instance().getClipInfoData();
        dataList.remove(selectPosition);
        DraftsHelper.getInstance().saveDraft(timeline.getDuration());
        refreshTimeline(timeline);
    }

    @Override
    public void onFreezeFrame() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        // Finds the clip under the playhead, grabs that source frame and, once it is saved as PNG,
        // replaces the clip with three clips: the part before, a 3,000,000 µs photo of the frame,
        // and the part after.
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }
        long total = 0;
        String filePath = null;
        ClipInfo clipInfo = null;
        long timeInClip = 0;
        long playheadTime = TimelineUtil2.getCurrentPosition(timeline);
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            long trimIn = clip.getTrimIn();
            long trimOut = clip.getTrimOut();
            double speed = clip.getSpeed();
            long timeOffset = (long) ((trimOut - trimIn) / speed);
            total += timeOffset;
            // Using >= means a playhead exactly on a boundary picks the earlier clip.
            if (total >= playheadTime) {
                filePath = clip.getFilePath();
                clipInfo = TimelineUtil2.getClipInfo(clip);
                // The source position: the offset into the clip times its speed, plus trimIn.
                // Example: a clip starting at 4,000,000 µs with trimIn 1,000,000, speed 2 and the
                // playhead at 5,000,000 gives 3,000,000.
                timeInClip = (long) ((playheadTime - (total - timeOffset)) * speed + trimIn);
                break;
            }
        }
        // Nothing happens when the playhead lies past every clip or the clip has no ClipInfo.
        if (TextUtils.isEmpty(filePath)) return;
        if (clipInfo == null) return;
        NvsVideoFrameRetriever retriever = streamingContext.createVideoFrameRetriever(filePath);
        final Bitmap bitmap = retriever.getFrameAtTime(timeInClip, 2);
        final ClipInfo finalClipInfo = clipInfo;
        final long finalTimeInClip = timeInClip;
        String path = new File(FileNameUtils.IMAGE_DIR, System.currentTimeMillis() + ".png").getAbsolutePath();
        FileUtils.saveBitmap(bitmap, path, new FileSaveCallback() {
            @Override
            public void onSaved(String path) {
                ArrayList<ClipInfo> dataList = TimelineData.instance().getClipInfoData();
                // The clip is located in the list by indexOf on the ClipInfo returned for the
                // track clip.
                int pos = dataList.indexOf(finalClipInfo);
                // As in splitClip, only the part before gets fresh effect and transition info.
                ClipInfo beforeClip = finalClipInfo.clone();
                beforeClip.changeTrimOut(finalTimeInClip);
                beforeClip.setVideoClipFxInfo(new VideoClipFxInfo());
                beforeClip.setTransitionInfo(new TransitionInfo());
                ClipInfo photoClip = new ClipInfo();
                photoClip.setPhoto(true);
                photoClip.changeTrimOut(3000000);
                photoClip.changeTrimIn(0);
                photoClip.setFilePath(path);
                NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(path);
                if (avFileInfo != null) {
                    NvsSize stillImageSize = avFileInfo.getVideoStreamDimension(0);
                    int rotation = avFileInfo.getVideoStreamRotation(0);
                    if (stillImageSize != null) {
                        if (rotation != 0 && rotation != 2) {
                            // quarter-turn rotation: width and height are swapped
                            photoClip.setWidth(stillImageSize.height);
                            photoClip.setHeight(stillImageSize.width);
                        } else {
                            photoClip.setWidth(stillImageSize.width);
                            photoClip.setHeight(stillImageSize.height);
                        }
                    }
                }
                // photoClip's width and height come from the saved file's stream info when
                // available.
                photoClip.setPhoto(true);

                ClipInfo afterClip = finalClipInfo.clone();
                afterClip.changeTrimIn(finalTimeInClip);

                // Inserting after, photo and then before at the same index yields the order
                // before, photo, after.
                dataList.remove(pos);
                dataList.add(pos, afterClip);
                dataList.add(pos, photoClip);
                dataList.add(pos, beforeClip);
                // The timeline is rebuilt from the list before the views are redrawn and the draft
                // is saved with the new duration; the final seek returns to the original playhead.
                TimelineUtil2.rebuildTimeline(timeline);
                setTimeline(timeline);
                DraftsHelper.getInstance().saveDraft(timeline.getDuration());
                seekTo(playheadTime);
                // The retriever is released and the bitmap recycled in both outcomes, only after
                // the save has finished.
                try {
                    retriever.release();
                    if (bitmap.isRecycled()) return;
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(FileCode code) {
                try {
                    retriever.release();
                    if (bitmap.isRecycled()) return;
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onOtherTabSelected() {
        selectFrame.setVisibility(View.GONE);

        voiceShowView.setVisibility(View.GONE);
        voiceShowView.clearVoiceViews();
    }

    @Override
    public void onClipTabUnselected() {
        // Clearing selectVisible stops setSelectViewParams from moving the now-hidden frame.
        selectVisible = false;
        selectFrame.setVisibility(View.GONE);

        voiceShowView.setVisibility(View.GONE);
        voiceShowView.clearVoiceViews();
    }

    @Override
    public void onTabReset() {
        selectFrame.setVisibility(View.GONE);

        voiceShowView.setVisibility(View.GONE);
        voiceShowView.clearVoiceViews();
    }

    /**
     * The first pass sets selectPosition to the clip containing newTime; a time past the end
     * leaves it unchanged. The second pass runs only during a user seek and decides whether the
     * add button is shown and which insertion index it carries.
     */
    private void updateTransitionButton(long newTime, int scrollX) {
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }
        long total = 0;
        int count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            NvsVideoClip nvsVideoClip = videoTrack.getClipByIndex(i);
            if (nvsVideoClip == null) {
                continue;
            }
            long trimIn = nvsVideoClip.getTrimIn();
            long trimOut = nvsVideoClip.getTrimOut();
            double speed = nvsVideoClip.getSpeed();
            total += (trimOut - trimIn) / speed;
            if (newTime < total) {
                selectPosition = i;
                break;
            }
        }
        // The button is shown when the scroll is within 5 px of the start, tagged with the current
        // loop index, or of a clip end, tagged i + 1 as the index after that clip. For example, a
        // clip ending at 3 s at 54 px/s gives offset 162, so scrollX 160 shows it tagged 1;
        // otherwise it is hidden.
        if (!seeking) return;
        total = 0;
        count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            NvsVideoClip nvsVideoClip = videoTrack.getClipByIndex(i);
            if (nvsVideoClip == null) {
                continue;
            }
            long trimIn = nvsVideoClip.getTrimIn();
            long trimOut = nvsVideoClip.getTrimOut();
            double speed = nvsVideoClip.getSpeed();
            long curTime = (long) ((trimOut - trimIn) / speed);
            total += curTime;
            // Pixel position of clip i's end from timeline start, on the same scale as scrollX
            // because the sequence padding puts time 0 at the centre.
            int offset = (int) (total * pixelPerMicrosecond);
            if (Math.abs(scrollX) < 5) {
                //边缘检测
                if (seeking && selectTable == 1) {
                    ViewHelper.setVisible(addButton);
                    addButton.setTag(i);
                }
                break;
            }
            if (Math.abs(scrollX - offset) < 5) {
                //offset edge
                if (seeking && selectTable == 1) {
                    ViewHelper.setVisible(addButton);
                    addButton.setTag(i + 1);
                }
                break;
            } else {
                ViewHelper.setGone(addButton);
            }

        }
    }

    /**
     * Start time of the clip at the given index plus 40 ms; also selects that clip.
     */
    private long timeAtClip(int index) {
        // Sums the timeline lengths of the clips before index, skipping null clips. A negative
        // index counts as 0, and an index past the end gives the whole track's length. Clips of 3
        // s and 2 s with index 2 give 5,000,000 + 40,000 = 5,040,000.
        if (timeline == null) {
            return 0;
        }
        if (index < 0) {
            index = 0;
        }
        selectPosition = index;
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return 0;
        }
        long result = 0;
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsVideoClip nvsVideoClip = videoTrack.getClipByIndex(i);
            if (nvsVideoClip == null) {
                continue;
            }
            if (i == index) {
                break;
            }
            long trimIn = nvsVideoClip.getTrimIn();
            long trimOut = nvsVideoClip.getTrimOut();
            double speed = nvsVideoClip.getSpeed();
            result += (trimOut - trimIn) / speed;
        }
        result = result + 40000;
        return result;
    }

    /**
     * Places the selection frame over the clip containing newTime: its width is the clip's
     * timeline length in pixels, and its left margin is the clip's in point in pixels plus half a
     * screen to match the sequence padding. Past the end the frame is left where it was.
     */
    private void setSelectViewParams(long newTime) {
        if (!selectVisible) {
            return;
        }
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }
        long total = 0;
        int count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            NvsVideoClip nvsVideoClip = videoTrack.getClipByIndex(i);
            if (nvsVideoClip == null) {
                continue;
            }
            long trimIn = nvsVideoClip.getTrimIn();
            long trimOut = nvsVideoClip.getTrimOut();
            double speed = nvsVideoClip.getSpeed();
            long curTime = (long) ((trimOut - trimIn) / speed);
            total += curTime;
            if (newTime < total) {
                long inPoint = nvsVideoClip.getInPoint();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectFrame.getLayoutParams();
                params.width = timeToPixel(curTime);
                params.leftMargin = timeToPixel(inPoint) + screenWidth / 2;
                selectFrame.setLayoutParams(params);
                break;
            }
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return timelineEditor.getMultiThumbnailSequenceView();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public int timeToPixel(long time) {
        // Rounds to the nearest pixel: 1,000,000 µs at 0.000054 px/µs gives 54.
        return (int) Math.floor(time * pixelPerMicrosecond + 0.5);
    }

    /**
     * selectPosition is clamped to the last list index, which becomes −1 for an empty list. After
     * the rebuild, a playhead past the new duration moves 40,000 µs before the end, and one under
     * 40,000 µs goes to 0.
     */
    public void loadTimeline(NvsTimeline timeline, int selectPosition) {
        this.selectPosition = selectPosition >= TimelineData.instance().getClipInfoData().size() ?
                TimelineData.instance().getClipInfoData().size() - 1 : selectPosition;
        TimelineUtil2.rebuildTimeline(timeline);
        setTimeline(timeline);
        if (currentTime > this.timeline.getDuration()) {
            currentTime = this.timeline.getDuration() - 40000;
        }
        if (currentTime < 40000) {
            currentTime = 0;
        }
        seekTo(currentTime);
    }

    public NvsTimelineEditor getTimelineEditor() {
        return timelineEditor;
    }

    public void setOnSeqyenceViewClickListener(MyNvsMultiThumbnailSequenceView.OnSeqyenceViewClickListener listener) {
        seqClickListener = listener;
    }

    public void setIsSeekTimeline(boolean newValue) {
        seeking = newValue;
    }

    /**
     * Only the factor is recomputed here; the ruler, strip and overlays pick it up at the next
     * setTimeline.
     */
    public void setFullTime(float fullTime) {
        this.fullTime = fullTime;
        pixelPerMicrosecond = ResourceUtils.getScreenWidth() / fullTime / MICROS_PER_SECOND;
    }

    public boolean isScaling() {
        return scaling;
    }

    public void setSelectTable(int selectTable) {
        this.selectTable = selectTable;
    }

    /**
     * Does nothing without a timeline. Times within 40,000 µs of the end snap to the end: with a
     * 10,000,000 µs timeline, 9,970,000 becomes 10,000,000.
     */
    public void seekTo(long time) {
        if (timeline == null) {
            return;
        }
        if (timeline.getDuration() - time <= 40000) {
            time = timeline.getDuration();
        }
        ViewHelper.setGone(addButton);
        currentTime = time;
        // Scales the time by the timeline's rounded pixel width, which equals time ×
        // pixelPerMicrosecond up to rounding; the strip is scrolled to one pixel less than that.
        float newScrollX = time / (float) (timeline.getDuration()) * (timeToPixel(timeline.getDuration()));
        int offset = Math.round(newScrollX);
        timelineEditor.getMultiThumbnailSequenceView().scrollTo(offset - 1, 0);
        setSelectViewParams(time);
    }

    public void setTransitionVisible(boolean visible) {
        transitionLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCoverImage(String path) {
        coverView.setCoverImage(path);
    }

    /**
     * Swaps in the timeline and seeks without rebuilding any views.
     */
    public void setVideoTime(VideoTimeInfo info) {
        this.timeline = info.timeline;
        seekTo(info.currentTime);
    }

    /**
     * Attached to every transition button; each button's tag is the ClipInfo of the clip before
     * that transition, which is passed to onClipSelected.
     */
    private LibDoubleClickListener transitionClickListener = new LibDoubleClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onClipSelected((ClipInfo) v.getTag());
            }
        }
    });

    /**
     * Rebuilds the whole view hierarchy for the timeline and pushes fullTime to TimelineData. The
     * selection frame starts with width 0 and setSelectViewParams at the end sizes it.
     */
    public void setTimeline(NvsTimeline timeline) {
        TimelineData.instance().setFullTime(fullTime);
        this.timeline = timeline;
        removeAllViews();
        transitionLayer.removeAllViews();
        timelineFrame.removeAllViews();
        rulerLayout.removeAllViews();
        timelineContainer.removeAllViews();

        timelineContainer.scrollTo(0, 0);
        FrameLayout.LayoutParams selectFrameParams = new FrameLayout.LayoutParams(0, trackHeight + ResourceUtils.dp2px(10));
        timelineFrame.addView(selectFrame, selectFrameParams);

        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        // Without a main track the view is left empty after the teardown above.
        if (videoTrack == null) return;
        int count = videoTrack.getClipCount();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descList = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < count; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            ClipInfo clipInfo = TimelineUtil2.getClipInfo(clip);
            if (clipInfo == null) continue;

            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            desc.thumbnailAspectRatio = 1.0f;   //比例一定要1比1
            descList.add(desc);

            // The last clip has no following transition, so it gets no button; total therefore
            // only accumulates up to the last boundary.
            if (count == 1 || i == count - 1) {
                continue;
            }
            double speed = clip.getSpeed();
            total += (clip.getTrimOut() - clip.getTrimIn()) / speed;
            // Centres the button on the clip boundary: a boundary at 3 s at 54 px/s on 1080 px
            // gives 162 + 540 = 702, and a 60 px button gets leftMargin 672.
            int endOffset = (int) (total * pixelPerMicrosecond);
            endOffset += screenWidth / 2;
            ImageView imageView = new ImageView(getContext());
            if (TextUtils.isEmpty(clipInfo.getTransitionInfo().getTransitionId())) {
                imageView.setImageResource(R.mipmap.ic_transition_none);
                imageView.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
            } else {
                imageView.setImageResource(R.mipmap.ic_transition_using);
                imageView.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
            }
            imageView.setOnClickListener(transitionClickListener);
            imageView.setTag(clipInfo);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(transitionSize, transitionSize);
            params.leftMargin = endOffset - transitionSize / 2;
            LogUtils.debug("转场间距==》" + params.leftMargin);
            transitionLayer.addView(imageView, params);
        }

        // Half-screen padding on both sides lets time 0 and the timeline end scroll to the centre
        // indicator.
        timelineEditor.setSequencLeftPadding(screenWidth / 2);
        timelineEditor.setSequencRightPadding(screenWidth / 2);
        timelineEditor.setTimeSpanLeftPadding(screenWidth / 2 - ResourceUtils.dp2px(8));
        timelineEditor.setPixelPerMicrosecond(pixelPerMicrosecond);
        timelineEditor.setSqHeight(trackHeight + ResourceUtils.dp2px(10));
        timelineEditor.initTimelineEditor(descList, timeline.getDuration());
        timelineEditor.setOnScrollListener(new NvsTimelineEditor.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, long newTimeUs) {
                // Scrolls are ignored during a pinch. Progress is reported only while seeking or
                // voiceScrolling is set, but the other views are synced on every scroll.
                if (scaleMoved) return;
                currentTime = newTimeUs;
                if (callback != null && (seeking || voiceScrolling)) {
                    callback.onProgressChanged(newTimeUs);
                }
                scrollAll(scrollX, 0);
                updateTransitionButton(newTimeUs, scrollX);
                setSelectViewParams(currentTime);
            }
        });

        // These views are reused across rebuilds and must be detached from their old parents
        // first, because Android rejects adding a child that already has a parent.
        ViewHelper.removeFromParent(ruler);
        ViewHelper.removeFromParent(coverView);
        ViewHelper.removeFromParent(addButton);
        ViewHelper.removeFromParent(timelineContainer);
        ViewHelper.removeFromParent(timelineEditor);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(trackHeight + ResourceUtils.dp2px(10), trackHeight + ResourceUtils.dp2px(10));
        coverParams.leftMargin = coverLeft;
        timelineFrame.addView(coverView, coverParams);

        // The transition layer spans the timeline's pixel width and sits below the thumbnail row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(timeToPixel(timeline.getDuration()), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = trackHeight + ResourceUtils.dp2px(10);
        timelineFrame.addView(transitionLayer, params);

        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackHeight + ResourceUtils.dp2px(10));
        timelineContainer.addView(timelineEditor, editorParams);

        // The overlay frame is stacked over the editor inside the container, and the scale view is
        // added last so it draws on top while a pinch is in progress.
        RelativeLayout.LayoutParams timelineFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackHeight + transitionSize + ResourceUtils.dp2px(10));
        timelineContainer.addView(timelineFrame, timelineFrameParams);

        RelativeLayout.LayoutParams scaleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackHeight + ResourceUtils.dp2px(10));
        timelineContainer.addView(scaleView, scaleViewParams);

        // The ruler is half a screen wider than the timeline, as in onScale.
        int width = (int) Math.floor(timeline.getDuration() * pixelPerMicrosecond + 0.5);
        LinearLayout.LayoutParams rulerParams = new LinearLayout.LayoutParams(width + screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
        rulerLayout.addView(ruler, rulerParams);
        ruler.setPixelPerMicrosecond(pixelPerMicrosecond);
        ruler.setTotalWidth((int) Math.floor(timeline.getDuration() * pixelPerMicrosecond + 0.5));

        RelativeLayout.LayoutParams rulerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // Children are added in drawing order: ruler, track container, add button, voice track
        // and, last, the playhead indicator on top.
        addView(rulerLayout, rulerLayoutParams);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (trackHeight + ResourceUtils.dp2px(10)) + transitionSize);
        containerParams.topMargin = headerHeight;
        addView(timelineContainer, containerParams);

        RelativeLayout.LayoutParams addButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addButtonParams.rightMargin = ResourceUtils.dp2px(10);
        addButtonParams.topMargin = headerHeight + ResourceUtils.dp2px(10);
        addView(addButton, addButtonParams);
        RelativeLayout.LayoutParams voiceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The voice track sits below the ruler and thumbnail row, sized to the timeline's pixel
        // width, and reloads its items at the current scale.
        voiceParams.topMargin = (trackHeight + headerHeight) + ResourceUtils.dp2px(15);
        voiceShowView.setPixelPerMicrosecond(pixelPerMicrosecond);
        voiceShowView.setWidthToParent((int) Math.floor(timeline.getDuration() * pixelPerMicrosecond + 0.5));
        voiceShowView.reloadVoiceViews();
        addView(voiceShowView, voiceParams);

        // A 2 dp wide line centred horizontally serves as the fixed playhead.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ResourceUtils.dp2px(2), ViewGroup.LayoutParams.MATCH_PARENT);
        indicatorParams.topMargin = ResourceUtils.dp2px(5);
        indicatorParams.bottomMargin = ResourceUtils.dp2px(5);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(indicator, indicatorParams);
        setSelectViewParams(currentTime);
        // Only after a pinch: 100 ms later scaleMoved is cleared so scrolling is honoured again,
        // the playhead is restored at the new scale and the progress is reported.
        if (needReload) {
            needReload = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleMoved = false;
                    seekTo(currentTime);
                    if (callback != null) {
                        callback.onProgressChanged(currentTime);
                    }
                }
            }, 100);
        }
    }

    /**
     * Reloads with the current selection, so after edits the playhead and selection are clamped to
     * the new clip list.
     */
    public void refreshTimeline(NvsTimeline timeline) {
        loadTimeline(timeline, selectPosition);
    }

    public void setOnMainVoiceShowClick(MainVoiceShowView.OnMainVoiceShowClick voiceClick) {
        voiceShowView.setOnMainVoiceShowClick(voiceClick);
    }


    public void resetVoiceLayout() {
        voiceShowView.updateSelection();
    }


    public void setSelectInfo(Object info) {
        voiceShowView.setSelectInfo(info);
    }

    public void setVideoShowViewCallback(MainVideoShowViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the factor without changing fullTime, so the next pinch or setFullTime recalculates it
     * from fullTime.
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }
}
