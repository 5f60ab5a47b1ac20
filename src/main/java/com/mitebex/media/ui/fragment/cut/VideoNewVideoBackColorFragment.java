/*
 * Sets a solid-color background image on the clip under the playhead, or clears it, and can copy
 * the chosen background to every clip. A tapped color is drawn into a 720x1080 PNG named after the
 * color and cached on disk, so later taps reuse the file. setBackInfo then resets the background's
 * transform and effects, records its size from the file and refreshes the preview. The activity's
 * video back builder is attached to the timeline and put in mode 0 while the panel is open and is
 * detached again in hidFunsFragment. selectPath tracks the background of the clip under the
 * playhead and is what the apply-to-all button copies.
 */
package com.mitebex.media.ui.fragment.cut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtColorModel;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.adapter.VideoColorSelectAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.txt.TxtColorSelectView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileCode;
import com.syrifen.liblibrary.utils.file.FileSaveCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.io.File;
import java.util.List;

/**
 * desc   : 片段背景
 */
@BindLayout(R.layout.fragment_new_video_back_color)
public class VideoNewVideoBackColorFragment extends BaseVideoFragment {
    /**
     * Background path last chosen or read from the clip at the playhead; empty means no
     * background.
     */
    private String selectPath;

    private void setColorBack(String color, ClipInfo info) {
        // An empty color, from the first list item, clears the background instead of drawing one.
        if (TextUtils.isEmpty(color)) {
            setBackInfo("", info);
            return;
        }
        // The file name is the color string without its first character, so each color gets one
        // cached file and a second tap on it skips drawing.
        File file = new File(FileNameUtils.backColorDir, color.substring(1) + ".png");
        if (file.exists()) {
            setBackInfo(file.getAbsolutePath(), info);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(720, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(color));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawRect(0, 0, 720, 1080, paint);
            // Saving may finish through the callback, so setBackInfo runs only once the file
            // exists; on failure a toast is shown and the clip is left unchanged.
            FileUtils.saveBitmap(bitmap, file.getAbsolutePath(), new FileSaveCallback() {
                @Override
                public void onSaved(String filePath) {
                    setBackInfo(filePath, info);
                }

                @Override
                public void onFailed(FileCode state) {
                    ToastUtils.show("添加背景失败");
                }
            });
        }
    }

    private void setBackInfo(String filePath, ClipInfo info) {
        if (!TextUtils.isEmpty(filePath)) {
            ToastUtils.show("双指可拖动缩放背景");
        }
        // Stored so the apply-to-all button copies this choice.
        selectPath = filePath;
        info.getBackInfo().setScaleY(info.getBackInfo().getScaleX() == -2 ? 1 : Math.abs(info.getBackInfo().getScaleX()));
        info.getBackInfo().setScaleX(info.getBackInfo().getScaleY() == -2 ? 1 : Math.abs(info.getBackInfo().getScaleY()));
        // A new background starts unrotated and with no effects.
        info.getBackInfo().setRotateAngle(0);
        info.getBackInfo().getVideoFxInfos().clear();
        info.getBackInfo().setFilePath(filePath);
        TimelineUtil2.updateBackInfo(mTimeline, info.getBackInfo());
        // Size is reset to 0 first, so an empty path or an unreadable file leaves width and height
        // at 0.
        info.getBackInfo().setWidth(0);
        info.getBackInfo().setHeight(0);
        if (!TextUtils.isEmpty(filePath)) {
            NvsAVFileInfo fileInfo = mStreamingContext.getAVFileInfo(filePath);
            if (fileInfo != null) {
                NvsSize size = fileInfo.getVideoStreamDimension(0);
                int rotation = fileInfo.getVideoStreamRotation(0);
                if (size != null) {
                    // Rotations 1 and 3 swap the dimensions: a 720x1080 stream with rotation 1 is
                    // stored as width 1080 and height 720.
                    if (rotation == 0 || rotation == 2) {
                        info.getBackInfo().setWidth(size.width);
                        info.getBackInfo().setHeight(size.height);
                    } else {
                        info.getBackInfo().setWidth(size.height);
                        info.getBackInfo().setHeight(size.width);
                    }
                }
            }
        }
        // Refreshes the builder for the clip at the playhead, then redraws the preview frame.
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        seekTimeline(getTimelineCurrentPosition(), 0);
    }

    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> currentFragment) {
        // Detaches the builder from the clip and hides the scale control before the base class
        // closes the panel.
        mActivity.getBuiltVideoBack().setClip(null);
        mActivity.getBuiltVideoBack().setReversed(false);
        showScale(false);
        super.hidFunsFragment(currentFragment);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(R.id.tvAll);
    }

    @Override
    protected void initData() {
        // The builder is given the timeline, put in mode 0 and aimed at the clip under the
        // playhead before the scale control is shown.
        mActivity.getBuiltVideoBack().setTimeline(mTimeline);
        mActivity.getBuiltVideoBack().onModeChanged(0);
        mActivity.getBuiltVideoBack().seekClip(getTimelineCurrentPosition(), true);
        mActivity.getBuiltVideoBack().setReversed(true);
        showScale(true);
        ClipInfo info = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
        // No clip at the playhead leaves selectPath null, so apply-to-all would copy null.
        if (info != null) selectPath = info.getBackInfo().getFilePath();
    }

    @Override
    protected void initView() {
        RecyclerView rvBgColor = findViewById(R.id.rvBackColor);
        rvBgColor.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        RvBaseAdapter<TxtColorModel> adapter = new VideoColorSelectAdapter(mContext, new OnItemClickListener<TxtColorModel>() {
            @Override
            public void itemClick(TxtColorModel data, int pos, View itemView, RvBaseAdapter adapter) {
                // The tapped color goes to the clip under the playhead at the moment of the tap;
                // with no clip there, the tap does nothing.
                ClipInfo info = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
                if (info == null) return;
                setColorBack(data.txtColor, info);
            }
        });
        rvBgColor.setAdapter(adapter);
        List<TxtColorModel> colorModels = TxtColorSelectView.getColorModel();
        // An empty entry at the front acts as the no-background option handled in setColorBack.
        colorModels.add(0, new TxtColorModel(""));
        adapter.setData(colorModels);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;
            case R.id.tvAll:
                // Copies only the file path to every clip, not the scale, rotation or size set by
                // setBackInfo, then refreshes all backgrounds and the preview.
                List<ClipInfo> clipInfos = TimelineData.instance().getClipInfoData();
                for (ClipInfo info : clipInfos) {
                    info.getBackInfo().setFilePath(selectPath);
                }
                TimelineUtil2.refreshBackInfos(mTimeline);
                seekTimeline(getTimelineCurrentPosition(), 0);
                ToastUtils.show("已将背景色应用到全部");
                break;
        }
    }

    @Override
    public void onPlayStop() {
        ClipInfo info = TimelineUtil2.getClipInfoAtTime(mTimeline, getTimelineCurrentPosition());
        if (info != null) selectPath = info.getBackInfo().getFilePath();
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInf) {
        // Keeps the builder on the clip under the playhead during playback; false is passed here,
        // while the other calls pass true.
        mActivity.getBuiltVideoBack().seekClip(videoTimeInf.currentTime, false);
    }
}
