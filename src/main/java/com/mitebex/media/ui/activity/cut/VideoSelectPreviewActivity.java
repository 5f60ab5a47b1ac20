/*
 * Previews one selected item before it is picked. The launching Intent carries a serialized
 * WorkModel under "workMediadata", and its isPhoto flag decides whether an image view or a looping
 * video player is shown. Confirming returns the model's two position values as result extras and
 * finishes. The player is linked to its control view in initView and started in initData, then
 * started again on each resume, paused on pause and released on destroy.
 */
package com.mitebex.media.ui.activity.cut;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.WorkModel;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.widget.player.PlayControllView3;
import com.mitebex.media.ui.widget.player.ijk.IjkVideoView;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * 视频预览
 */
@BindAction(
        actionTitle = R.string.clip_video_preview,
        actionNead = true,
        actionTitleColor = R.color.color_white,
        actionBackground = R.color.color_main,
        actionBackImage = R.mipmap.ic_clip_a_back)
@BindLayout(R.layout.activity_video_select_preview)
@BindActivityInit(ActivityInitHelper.class)
public class VideoSelectPreviewActivity extends BaseActivity {

    private IjkVideoView ijkVideoView;
    private PlayControllView3 pcv_video;
    private View ll_video;
    private TextView tv_ok;
    private ImageView iv_photo;
    /**
     * Read in initData. The confirm click reads its position fields, which is why the screen
     * finishes when the model is absent.
     */
    private WorkModel workModel;
    @Override
    protected void initClick() {
        setOnClickListener(tv_ok);
        // Restarting on completion makes the video loop.
        ijkVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ijkVideoView.start();
            }
        });
        ijkVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are reported as handled and are otherwise ignored: no message is shown
                // and playback is not retried here.
                return true;
            }
        });

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        workModel = (WorkModel) intent.getSerializableExtra("workMediadata");
        if(workModel == null){
            finish();
        }else {
            // For a photo, the player block is hidden and the path is loaded as an image. For a
            // video, the image is hidden and the path plays at once. The button text and header
            // title change to match.
            if(workModel.isPhoto){
                ll_video.setVisibility(View.GONE);
                iv_photo.setVisibility(View.VISIBLE);
                ImageLoader.with(iv_photo).load(workModel.path);
                tv_ok.setText(R.string.clip_select_photo);
                setActionTitle(getString(R.string.clip_photo_preview));
            }else {
                ll_video.setVisibility(View.VISIBLE);
                iv_photo.setVisibility(View.GONE);
                ijkVideoView.setVideoPath(workModel.path);
                ijkVideoView.start();
                tv_ok.setText(R.string.clip_select_video);
                setActionTitle(ResourceUtils.getString(R.string.clip_video_preview));
            }
        }
    }

    @Override
    protected void initView() {
        tv_ok = findViewById(R.id.tv_ok);
        ijkVideoView = findViewById(R.id.ijkVideoView);
        pcv_video = findViewById(R.id.pcv_video);
        ll_video = findViewById(R.id.ll_video);
        iv_photo = findViewById(R.id.iv_photo);
        // Links the player to the control view, which is set to allow repeat play, in line with
        // the loop set in initClick.
        ijkVideoView.setIMediaOptionIml(pcv_video);
        pcv_video.setCanRepeate(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                // Hands back the model's isToSelectPosition and isToCurrentSelectPosition under
                // "position" and "currentSelectPosition", then finishes with that result.
                UiHelper.with(this).putExtra("position",workModel.isToSelectPosition)
                        .putExtra("currentSelectPosition",workModel.isToCurrentSelectPosition)
                        .andFinish()
                        .setResult();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and resets the control view's playback state once the screen is
        // destroyed.
        ijkVideoView.release(true);
        pcv_video.resetPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.start();
    }
}
