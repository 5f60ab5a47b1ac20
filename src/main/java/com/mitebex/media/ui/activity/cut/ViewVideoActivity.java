/*
 * Plays the video named by the launching Intent's "path" extra with a control view, restarting it
 * each time it finishes. initView links the player to its control view and stops the soft keyboard
 * from resizing the window, and initData then sets the path and starts playback. Pausing the
 * screen pauses the player, resuming restarts it, and destroy releases it. The back button returns
 * result code 10 with the launching Intent before finishing.
 */
package com.mitebex.media.ui.activity.cut;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.widget.player.PlayControllView;
import com.mitebex.media.ui.widget.player.ijk.IjkVideoView;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;

/**
 * 视频预览
 */
@BindLayout(R.layout.activity_view_video)
@BindActivityInit(ActivityInitHelper.class)
public class ViewVideoActivity extends BaseActivity {

    private IjkVideoView ijkVideoView;
    private PlayControllView pcv_video;
    private ImageView videoBack;

    @Override
    protected void initClick() {
        setOnClickListener(videoBack);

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
        String path = intent.getStringExtra("path");
        ijkVideoView.setVideoPath(path);
        ijkVideoView.start();
    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ijkVideoView = findViewById(R.id.ijkVideoView);
        pcv_video = findViewById(R.id.pcv_video);
        ijkVideoView.setIMediaOptionIml(pcv_video);
        pcv_video.setCanRepeate(true);

        videoBack = findViewById(R.id.videoBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.videoBack:
                // Result code 10 carries back the same Intent this screen was started with, extras
                // included.
                setResult(10,getIntent());
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and clears the control view's playback state once the screen is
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
