/*
 * Sets the video's cover, either as a frame grabbed from the timeline at the scrolled thumbnail
 * position or as an image chosen in VideoPhotoVideoSelectActivity. Both routes end in saveCover,
 * which stores a short photo ClipInfo as TimelineData's cover and closes the fragment. curentTime
 * holds the chosen time and is updated by user scrolls of the thumbnail strip and by playback
 * reports through videoTimeInfoChange. The strip seeks the timeline only on user scrolls. A reset
 * button, shown only when a cover exists, clears it after confirmation.
 */
package com.mitebex.media.ui.fragment.cut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.cover.FunsThumScrollView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileCode;
import com.syrifen.liblibrary.utils.file.FileSaveCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.io.File;

/**
 * 新建封面Fragment
 */
@BindLayout(R.layout.fragment_new_funs_cover)
public class VideoNewCoverFragment extends BaseVideoFragment {
    //缩略图滚动条
    private FunsThumScrollView nvsView;
    //添加视频封面
    private TextView tvToVideo;
    //添加照片
    private TextView tvToPhoto;
    //重置
    private View iv_reset;
    //当前的位置
    private long curentTime;
    //选择图片或者视频路径
    private String path;

    /**
     * 保存当前宫格的bitmap
     */
    private void saveBitmap() {
        // A time at or past the end is moved back 40,000 so the grabbed frame lies inside the
        // timeline; duration 10,000,000 gives 9,960,000.
        if(curentTime>=mTimeline.getDuration()){
            curentTime=mTimeline.getDuration()-40000L;
        }
        // The frame is grabbed using the timeline's own pixel aspect ratio.
        Bitmap bitmap = mStreamingContext.grabImageFromTimeline(mTimeline, curentTime,
                mTimeline.getVideoRes().imagePAR);
        // The bitmap goes to the temp folder, named by the current milliseconds. It is recycled in
        // either callback once the save has finished.
        FileUtils.saveBitmap(bitmap, new File(FileNameUtils.tempDir, System.currentTimeMillis()+".bmp").getAbsolutePath(), new FileSaveCallback() {
            @Override
            public void onSaved(String filePath) {
                // saveCover also closes the fragment, so it happens only after a successful save.
                saveCover(filePath);
                try {
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailed(FileCode fileCode) {
                // On failure the earlier cover stays and the fragment stays open.
                ToastUtils.show("保存封面失败");
                try {
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 保存当前选择的封面
     * @param path 路径
     */
    private void saveCover(String path) {
        // The cover is a photo clip, type 201, trimmed 0..40,000 at speed 3f, set as
        // TimelineData's cover over any earlier one.
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setClipInfoType(201);
        clipInfo.setFilePath(path);
        clipInfo.changeTrimIn(0);
        clipInfo.changeTrimOut(40000L);
        clipInfo.setSpeed(3f);
        clipInfo.setPhoto(true);
        TimelineData.instance().setCoverInfo(clipInfo);
        hidFunsFragment(getClass());
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(R.id.saveCover);
        setOnClickListener(tvToPhoto);
        setOnClickListener(iv_reset);
        //设置NVSView滚动位置时的监听
        nvsView.setOnScrollChangeListener(new FunsThumScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollPositionChanged(long currentPosition, boolean fromUser) {
                //记录滚动后的位置
                curentTime = currentPosition;
                // Scrolls not marked as from the user only record the time, so the strip following
                // playback does not seek the timeline back.
                if (fromUser) {
                    seekTimeline(currentPosition, 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        //设置数据承载容器
        nvsView.setTimeline(mTimeline);
        //得到当前的位置
        long currentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
        // Runs after 200 ms. The pixel is the playhead's share of the duration times the strip
        // width of the whole duration; 3,000,000 of 12,000,000 with a width of 2,000 gives pixel
        // 500.
        nvsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //计算选中的宫格位置
                float ratio = (float) currentPosition / (float) getDuration();
                int pixel = Math.round(ratio * nvsView.timeToPixel(getDuration()));
                //设置选中的宫格
                nvsView.scrollToPixel(pixel);
            }
        }, 200);
        //记录当前时间
        curentTime =currentPosition;
        // Reset is offered only when a cover is already set.
        if (TimelineData.instance().getCoverInfo() != null) {
            iv_reset.setVisibility(View.VISIBLE);
        } else {
            iv_reset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        nvsView = findViewById(R.id.nvsView);
        tvToVideo = findViewById(R.id.tvToVideo);
        tvToPhoto = findViewById(R.id.tvToPhoto);
        iv_reset = findViewById(R.id.iv_reset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the cover request is used; the picked file's path becomes the
        // cover without a frame grab.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_COVER_SELECT_CODE) {
            path = data.getStringExtra("path");
            saveCover(path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                // Closes without saving a cover, stopping playback first.
                stopEngine();
                hidFunsFragment(getClass());
                break;
            case R.id.iv_reset:
                EnsureDialog ensureDialog = new EnsureDialog(mContext);
                ensureDialog.setContent(getString(R.string.clip_is_delete_cover));
                ensureDialog.setCancelText(ResourceUtils.getString(R.string.cancel));
                ensureDialog.setEnsureText(ResourceUtils.getString(R.string.delete));
                ensureDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onSelected(boolean ensure) {
                        if (ensure) {
                            // Clears the cover, then closes; cancelling the dialog changes
                            // nothing.
                            TimelineData.instance().setCoverInfo(null);
                            ToastUtils.show("已删除封面");
                            hidFunsFragment(VideoNewCoverFragment.this.getClass());
                        }
                    }
                });
                ensureDialog.show();
                break;
            case R.id.saveCover:
                saveBitmap();
                break;
            case R.id.tvToPhoto:
                // Opens the picker for a single item; its result returns through onActivityResult
                // under RESULT_COVER_SELECT_CODE.
                UiHelper.with(this)
                        .putExtra("maxSelectCount", 1)
                        .putExtra("mediaType", 3)
                        .putExtra("visitMethod", 4002)
                        .setRequestCode(RESULT_COVER_SELECT_CODE)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
                break;
        }
    }

    //时间线位置变化
    @Override
    public void videoTimeInfoChange(VideoTimeInfo info) {
        // Follows playback. The ratio uses mTimeline's duration while the strip width uses
        // info.timeline's duration, so both must be the same timeline for the pixel to match.
        curentTime = info.currentTime;
        //缩放位置
        float ratio = (float) info.currentTime / (float) mTimeline.getDuration();
        int pixel = Math.round(ratio * nvsView.timeToPixel(info.timeline.getDuration()));
        nvsView.scrollToPixel(pixel);
    }

    /**
     * 播放开始
     */
    @Override
    public void onPlayStart() {
        // The seek flag is off while playback runs and is set back on in onPlayStop.
        nvsView.setIsSeekTimeline(false);
    }

    /**
     * 播放停止
     */
    @Override
    public void onPlayStop() {
        nvsView.setIsSeekTimeline(true);
    }
}
