/*
 * Previews a downloadable video theme and, once its asset is on the device, opens the photo/video
 * picker for it. initView finds the views, initClick wires the buttons and makes the player loop,
 * and initData reads the theme item from the intent, registers as listener on the shared
 * NvAssetManager and starts playback. Pressing OK starts the picker at once if the asset is
 * already usable; otherwise it starts a download. The download's progress, failure and success
 * callbacks swap the OK button with the progress bar and text. onPause and onResume pause and
 * restart the player, and onDestroy unregisters the listener and releases the player.
 */
package com.mitebex.media.ui.activity.test;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.widget.player.PlayControllView3;
import com.mitebex.media.ui.widget.player.p.IjkVideoView;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

@BindActivityInit(ActivityInitHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,})
@BindLayout(R.layout.activity_video_them_preview)
public class VideoThemPreviewActivity extends BaseActivity implements NvAssetManager.NvAssetManagerListener {
    // Shared instance from NvAssetManager.getInstance(); this activity is its listener from
    // initData until onDestroy.
    private NvAssetManager assetManager;
    // Theme item passed in under the "dataBean" extra; its id keys the asset lookup and the
    // download, and its videoUrl feeds the preview.
    private VideoThemResponse.DatasBean dataBean;
    private IjkVideoView ijkVideoView;
    private PlayControllView3 pcv_video;
    private TextView batch_action_title;
    private TextView tv_ok;
    private TextView tv_process;
    private SeekBar down_process;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tv_ok);
        setOnClickListener(R.id.batch_action_back);
        // Restarting on completion makes the preview loop for as long as the screen is shown.
        ijkVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ijkVideoView.start();
            }
        });
        ijkVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        // Returning true reports each playback error as handled; nothing is shown to the user.
        ijkVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        // The bar only displays download progress: it takes no focus and the touch listener
        // consumes every event, so the user cannot drag it.
        down_process.setFocusable(false);
        down_process.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // This extra must be present, because dataBean is dereferenced right below and again in
        // onClick.
        dataBean = (VideoThemResponse.DatasBean) getIntent().getSerializableExtra("dataBean");
        assetManager = NvAssetManager.getInstance();
        // Registers for download callbacks; onDestroy clears the listener again.
        assetManager.setManagerListener(this);
        ijkVideoView.setVideoPath(dataBean.videoUrl);
        ijkVideoView.start();
    }

    @Override
    protected void initView() {
        tv_process = findViewById(R.id.tv_process);
        tv_ok = findViewById(R.id.tv_ok);
        down_process = findViewById(R.id.down_process);
        batch_action_title = findViewById(R.id.batch_action_title);
        ijkVideoView = findViewById(R.id.ijkVideoView);
        pcv_video = findViewById(R.id.pcv_video);
        //播放器控制
        ijkVideoView.setIMediaOptionIml(pcv_video);
        ijkVideoView.setIMediaOptionIml(pcv_video);
        pcv_video.setCanRepeate(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.tv_ok:
                // A usable asset means the theme is already installed, so the picker opens at once
                // with the asset's uuid and no download starts.
                NvAsset asset = assetManager.findAsset(dataBean.id, 1);
                if(asset.isUsable()){
                    UiHelper.with(this).putExtra("visitMethod", 1004)
                            .putExtra("isVip", dataBean.isVip == 1)
                            .putExtra("uuid", asset.uuid)
                            .putExtra("name", dataBean.name)
                            .startActivity(VideoPhotoVideoSelectActivity.class);
                    return;
                }
                // Without a network nothing happens and the OK button stays visible.
                if(!NetWorkUtils.isNetworkAvailable()){
                    return;
                }
                // OK is hidden while the download runs, so it cannot be started twice from this
                // screen; the failure and success callbacks bring it back.
                down_process.setVisibility(View.VISIBLE);
                tv_process.setVisibility(View.VISIBLE);
                tv_ok.setVisibility(View.GONE);
                tv_process.setText(getString(R.string.clip_down_on) + "  " + 0 + "%");
                assetManager.downloadAsset(1, dataBean.id);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is a shared instance that outlives this activity, so the listener is cleared
        // first to keep later download callbacks from reaching destroyed views.
        assetManager.setManagerListener(null);
        super.onDestroy();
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

    @Override
    public void onRemoteAssetsChanged(boolean success) {

    }

    @Override
    public void onGetRemoteAssetsFailed() {

    }

    @Override
    public void onDonwloadAssetFailed(final String assetId) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                down_process.setVisibility(View.GONE);
                tv_process.setVisibility(View.GONE);
                tv_ok.setVisibility(View.VISIBLE);
                ToastUtils.show(R.string.clip_down_err);
            }
        });
    }

    @Override
    public void onDonwloadAssetSuccess(final String assetUuid) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                down_process.setVisibility(View.GONE);
                tv_process.setVisibility(View.GONE);
                tv_ok.setVisibility(View.VISIBLE);
                UiHelper.with(VideoThemPreviewActivity.this).putExtra("isVip", dataBean.isVip == 1)
                        .putExtra("visitMethod", 1004)
                        .putExtra("uuid", assetUuid)
                        .putExtra("name", dataBean.name)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
            }
        });
    }

    @Override
    public void onDownloadAssetProgress(final String assetId, final int progress) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                tv_process.setText(getString(R.string.clip_down_on) + progress + "%");
                down_process.post(new Runnable() {
                    @Override
                    public void run() {
                        down_process.setProgress(progress);
                    }
                });

            }
        });
    }

    @Override
    public void onFinishAssetPackageInstallation(String assetPackageUuid) {

    }

    @Override
    public void onFinishAssetPackageUpgrading(String assetPackageUuid) {

    }
}
