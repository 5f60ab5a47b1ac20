/*
 * Lets the user adjust brightness, contrast, saturation, vignette and sharpen on one clip of the
 * shared timeline, chosen by the selectPosition argument. initView builds a five-column grid of
 * choices. initData then finds or appends the clip's three built-in effects, applies the clip's
 * stored values to them and sets the seek bar for brightness. Picking a grid item changes which
 * effect and parameter the seek bar drives, and each user drag writes the mapped value both to
 * that effect and to the ClipInfo. Playback and seeking are kept inside the clip's start and end
 * times.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.mitebex.media.R;
import com.mitebex.media.helper.FilterHelper;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.adapter.VideoFilterColorAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindLayout(R.layout.fragment_new_funs_filter_color)
public class VideoNewVideoFilterColorFragment extends BaseVideoFragment {
    /**
     * Index of the edited clip in TimelineData's clip list; it is read from the arguments in
     * initData and used by every later lookup of the ClipInfo.
     */
    private int selectPosition;
    /**
     * Clip bounds from TimelineUtil2, with [0] the start and [1] the end; toPlay and
     * videoTimeInfoChange keep playback between them.
     */
    private long[] startEndTime;
    private VideoFilterColorAdapter filterColorAdapter;
    /**
     * The clip's built-in effects, filled by updateClipColorVal; Color Property carries three
     * parameters, while Vignette and Sharpen carry one each.
     */
    private NvsVideoFx mColorVideoFx;
    private NvsVideoFx mSharpenVideoFx;
    private NvsVideoFx mVignetteVideoFx;
    private SeekBar seek_filter_color;

    //当前选择效果
    private String mCurrentColorType;
    /**
     * The effect the seek bar writes to. mCurrentColorType holds the parameter name, which is also
     * the switch key in the seek listener.
     */
    private NvsVideoFx mCurrentVideoFx;


    //查找或添加片段的调色特效，并应用片段保存的数值
    private void updateClipColorVal(ClipInfo mClipInfo) {
        // If the clip is not found on the timeline, all three effect fields are left as they were.
        NvsVideoClip mClip = TimelineUtil2.getVideoClip(mTimeline, mClipInfo);
        if (mClip == null) {
            return;
        }
        int size = mClip.getFxCount();
        // When the same built-in effect appears more than once, the last one in the list is kept.
        for (int i = 0; i < size; i++) {
            NvsVideoFx nvsVideoFx = mClip.getFxByIndex(i);
            if (nvsVideoFx != null) {
                String key = nvsVideoFx.getBuiltinVideoFxName();
                if (key != null && !TextUtils.isEmpty(key)) {
                    switch (key) {
                        case "Vignette":
                            mVignetteVideoFx = nvsVideoFx;
                            break;
                        case "Sharpen":
                            mSharpenVideoFx = nvsVideoFx;
                            break;
                        case "Color Property":
                            mColorVideoFx = nvsVideoFx;
                            break;
                    }
                }
            }
        }
        // Missing effects are appended, so each one exists after this block unless an append
        // returns null.
        if (mColorVideoFx == null) {
            mColorVideoFx = mClip.appendBuiltinFx("Color Property");
        }
        if (mVignetteVideoFx == null) {
            mVignetteVideoFx = mClip.appendBuiltinFx("Vignette");
        }
        if (mSharpenVideoFx == null) {
            mSharpenVideoFx = mClip.appendBuiltinFx("Sharpen");
        }
        // If any effect is still null, no stored values are applied.
        if (mColorVideoFx == null || mSharpenVideoFx == null || mVignetteVideoFx == null) {
            return;
        }
        float brightnessVal = mClipInfo.getBrightnessVal();
        float contrastVal = mClipInfo.getContrastVal();
        float saturationVal = mClipInfo.getSaturationVal();
        float vignetteVal = mClipInfo.getVignetteVal();
        float sharpenVal = mClipInfo.getSharpenVal();
        // A negative stored value is treated as unset and skipped, so the effect keeps its current
        // value for that parameter.
        if (brightnessVal >= 0 || contrastVal >= 0 || saturationVal >= 0) {
            if (brightnessVal >= 0)
                mColorVideoFx.setFloatVal("Brightness", brightnessVal);
            if (contrastVal >= 0)
                mColorVideoFx.setFloatVal("Contrast", contrastVal);
            if (saturationVal >= 0)
                mColorVideoFx.setFloatVal("Saturation", saturationVal);
        }
        if (vignetteVal >= 0) {
            mVignetteVideoFx.setFloatVal("Degree", vignetteVal);
        }
        if (sharpenVal >= 0)
            mSharpenVideoFx.setFloatVal("Amount", sharpenVal);
    }

    /**
     * Sends the OK and no-filter buttons to onClick and connects the seek bar to whichever effect
     * parameter is selected.
     */
    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(R.id.fl_no_filter);

        seek_filter_color.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written. The setProgress calls posted elsewhere to restore
                // the bar pass fromUser as false, so they never write a value back.
                if (!fromUser) {
                    return;
                }
                if (mCurrentVideoFx == null || mCurrentColorType == null) {
                    return;
                }
                // The ClipInfo is updated along with the effect, so updateClipColorVal can reapply
                // the value from the clip data.
                ClipInfo mClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
                if (mClipInfo == null) {
                    return;
                }
                float value = 0;
                // Colour properties use the two-part mapping in getFloatColorVal, while Degree and
                // Amount use the linear 0..1 mapping in getFloatColorVal2.
                switch (mCurrentColorType) {
                    case "Brightness":
                        value = getFloatColorVal(progress);
                        mCurrentVideoFx.setFloatVal("Brightness", value);
                        mClipInfo.setBrightnessVal(value);
                        break;
                    case "Contrast":
                        value = getFloatColorVal(progress);
                        mCurrentVideoFx.setFloatVal("Contrast", value);
                        mClipInfo.setContrastVal(value);
                        break;
                    case "Saturation":
                        value = getFloatColorVal(progress);
                        mCurrentVideoFx.setFloatVal("Saturation", value);
                        mClipInfo.setSaturationVal(value);
                        break;
                    case "Degree":
                        value = getFloatColorVal2(progress);
                        mCurrentVideoFx.setFloatVal("Degree", value);
                        mClipInfo.setVignetteVal(value);
                        break;
                    case "Amount":
                        value = getFloatColorVal2(progress);
                        mCurrentVideoFx.setFloatVal("Amount", value);
                        mClipInfo.setSharpenVal(value);
                        break;
                }
                // Seeks to the current position so the preview shows the new value.
                seekTimeline(getTimelineCurrentPosition(), 0);
            }
        });

    }

    @Override
    protected void initData() {
        // Defaults to the first clip when there are no arguments or no selectPosition key.
        selectPosition = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        final ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        //计算当前片段的起止时间
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, clipInfo);
        //滤镜
        filterColorAdapter.setSelectedPosition(0);
        filterColorAdapter.refresh();
        // Must run before mCurrentVideoFx is set, because this call is what fills mColorVideoFx.
        updateClipColorVal(clipInfo);
        mCurrentVideoFx = mColorVideoFx;
        mCurrentColorType = "Brightness";
        // Posted to the view's queue, so the bar is set after the current setup work. The change
        // is not from the user, so the listener ignores it. A negative stored brightness gives
        // progress 50, which is the neutral value 1.
        seek_filter_color.post(new Runnable() {
            @Override
            public void run() {
                int progress = getCurProgress(clipInfo.getBrightnessVal());
                seek_filter_color.setProgress(progress);
            }
        });
    }

    /**
     * Creates the seek bar and the adapter that initData later relies on.
     */
    @Override
    protected void initView() {
        seek_filter_color = findViewById(R.id.seek_filter_color);
        RecyclerView rv_filter_color = findViewById(R.id.rv_filter_color);
        filterColorAdapter = new VideoFilterColorAdapter(mContext, new OnItemClickListener<VideoFilterColorAdapter.FilterColorModel>() {
            @Override
            public void itemClick(VideoFilterColorAdapter.FilterColorModel model, int position, View view, RvBaseAdapter adapter) {
                // model.code is the parameter name, and model.value is the name of the effect that
                // owns it.
                mCurrentColorType = model.code;
                switch (model.value) {
                    case "Color Property":
                        mCurrentVideoFx = mColorVideoFx;
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                // Colour parameters are converted back through getCurProgress, the
                                // inverse of getFloatColorVal.
                                seek_filter_color.setProgress(getCurProgress((float) mCurrentVideoFx.getFloatVal(mCurrentColorType)));
                            }
                        });
                        break;
                    case "Sharpen":
                        mCurrentVideoFx = mSharpenVideoFx;
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                // The multiplication by 100 reverses getFloatColorVal2. It is
                                // rounded, as a stored step such as 0.29 reads back just under 29.
                                seek_filter_color.setProgress((int) Math.round(mCurrentVideoFx.getFloatVal(mCurrentColorType) * 100));
                            }
                        });
                        break;
                    case "Vignette":
                        mCurrentVideoFx = mVignetteVideoFx;
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                seek_filter_color.setProgress((int) Math.round(mCurrentVideoFx.getFloatVal(mCurrentColorType) * 100));
                            }
                        });
                        break;
                }
            }
        });
        rv_filter_color.setLayoutManager(new GridLayoutManager(mContext, 5));
        rv_filter_color.setAdapter(filterColorAdapter);
        // Grid items come from FilterHelper. Clicking one only changes which effect and parameter
        // the seek bar drives; it changes no values.
        filterColorAdapter.setData(FilterHelper.getFilterColorModels());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                // Closes this panel. Values already written stay on the effects and in the
                // ClipInfo.
                hidFunsFragment(getClass());
                break;
            case R.id.fl_no_filter:
                ClipInfo mClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
                if (mClipInfo == null) {
                    return;
                }
                // Reset writes neutral values: 1 for brightness, contrast and saturation, and 0
                // for vignette and sharpen. They go to each effect that exists and always to the
                // ClipInfo.
                if (mColorVideoFx != null) {
                    mColorVideoFx.setFloatVal("Brightness", 1);
                    mColorVideoFx.setFloatVal("Contrast", 1);
                    mColorVideoFx.setFloatVal("Saturation", 1);
                }
                if (mVignetteVideoFx != null)
                    mVignetteVideoFx.setFloatVal("Degree", 0);
                if (mSharpenVideoFx != null)
                    mSharpenVideoFx.setFloatVal("Amount", 0);
                mClipInfo.setBrightnessVal(1);
                mClipInfo.setContrastVal(1);
                mClipInfo.setSaturationVal(1);
                mClipInfo.setVignetteVal(0);
                mClipInfo.setSharpenVal(0);
                // Moves the bar to the reset value of the parameter now shown: 1 maps to progress
                // 50 and 0 maps to progress 0.
                switch (mCurrentColorType) {
                    case "Brightness":
                    case "Contrast":
                    case "Saturation":
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                seek_filter_color.setProgress(getCurProgress((float) mCurrentVideoFx.getFloatVal(mCurrentColorType)));
                            }
                        });
                        break;
                    case "Amount":
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                seek_filter_color.setProgress((int) (mCurrentVideoFx.getFloatVal(mCurrentColorType) * 100));
                            }
                        });
                        break;
                    case "Degree":
                        seek_filter_color.post(new Runnable() {
                            @Override
                            public void run() {
                                seek_filter_color.setProgress((int) (mCurrentVideoFx.getFloatVal(mCurrentColorType) * 100));
                            }
                        });
                        break;
                }
                // Applies the reset ClipInfo to the timeline, then seeks so the preview shows it.
                TimelineUtil2.applyClipInfo(mTimeline, mClipInfo);
                seekTimeline(getTimelineCurrentPosition(), 0);
                break;
        }
    }

    @Override
    public boolean toPlay() {
        // A play request while playing stops the engine instead, so this acts as a toggle.
        if (isPlay()) {
            stopEngine();
        } else {
            long currentTime = getTimelineCurrentPosition();
            // Resumes from the current position only when it lies inside the clip and more than
            // 40000 before its end; otherwise playback starts again at the clip start. For a clip
            // from 0 to 1000000, position 970000 restarts at 0.
            if (currentTime < startEndTime[1] - 40000 && currentTime >= startEndTime[0]) {
                startPlay(currentTime, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        // Always reports the request as handled.
        return true;
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // Uses the same window as toPlay: reaching within 40000 of the clip end, or falling before
        // its start, seeks back to the start, so the preview stays on this clip.
        if (timeInfo.currentTime >= startEndTime[1] - 40000 || timeInfo.currentTime < startEndTime[0]) {
            seekTimeline(startEndTime[0], 0);
        }
    }

    //获取seekbar当前进度

    private final static float floatZero = 0.000001f;

    /**
     * Inverts getFloatColorVal by scanning progress 0..100 for the step whose value is within
     * floatZero of the target, and returns 50 when none matches. Values set from the bar match
     * because the same float arithmetic produces them; progress 60 gives about 2.8 and reads back
     * as 60. A value between steps, such as 2.0 (steps 55 and 56 give 1.9 and 2.08), falls back to
     * 50.
     */
    private int getCurProgress(float value) {
        if (value < 0) {
            return 50;
        }
        int curProgress = 50;
        float curVal;
        for (int i = 0; i <= 100; i++) {
            if (i < 50) {
                curVal = (float) i / 50.0f;
            } else {
                curVal = (float) i * 9 / 50.0f - 8;
            }
            float diffVal = curVal - value;
            if (diffVal >= -floatZero && diffVal <= floatZero) {
                curProgress = i;
                break;
            }
        }
        return curProgress;
    }

    //根据当前进度seekbar获取亮度
    private float getFloatColorVal(int progress) {
        // Two linear pieces meet at progress 50, value 1: 0..50 maps to 0..1 and 50..100 maps to
        // 1..10. For example, 25 gives 0.5 and 75 gives 13.5 - 8 = 5.5.
        if (progress < 50) {
            return (float) progress / 50.0f;
        }
        return (float) progress * 9 / 50.0f - 8;
    }

    //根据当前进度seekbar获取虚化
    private float getFloatColorVal2(int progress) {
        // Vignette degree and sharpen amount map linearly, with 0..100 becoming 0..1. The readers
        // elsewhere reverse this by multiplying by 100 (rounded on a tab switch).
        return (float) progress / 100.0f;
    }

}
