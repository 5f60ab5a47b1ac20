/*
 * Shows local videos in a four-column grid once storage permission is granted, and sends the
 * tapped video to MusicRecognitionActivity along with the save mode from the "type" extra. In mode
 * 1601 the recognition screen is only launched. In mode 1602 it is started for result with request
 * code 100, and onActivityResult turns the returned audio path into a MusicInfo. That MusicInfo,
 * flagged with isVideoToMusic, becomes this activity's own result before it finishes. Media
 * loading starts only from the permission callback, and the adapter created in initView receives
 * the list when loading completes.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.adapter.MusicVideoSelectAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalMediaCallback;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_video_select)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
@BindAction(actionNead = true,
        actionBackground = R.color.color_main,
        actionBackImage = R.mipmap.ic_clip_a_back,
        actionTitle = R.string.app_video_local_all,
        actionTitleColor = R.color.color_white)
public class MusicVideoSelectActivity extends BaseActivity implements OnItemClickListener<MediaData> {

    // Save mode passed on to MusicRecognitionActivity; 1601 unless the intent's extras say
    // otherwise.
    private int type = 1601;
    private MusicVideoSelectAdapter videoSelectAdapter;

    @Override
    protected void initData() {
        // With no extras at all the default 1601 stays; with extras but no "type" key getInt also
        // falls back to 1601.
        if (getIntent().getExtras()!=null)
        type = getIntent().getExtras().getInt("type",1601);

        getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // A denied request leaves the grid empty, since media is only loaded on grant.
                if (granted) {
                    initMedia();
                }
            }
        });

    }

    private void initMedia() {
        // The loading dialog is dismissed in the load callback right before the adapter gets the
        // list.
        getLoading().show(null);
        MediaUtils.loadLocalMedia(this, 2, new LocalMediaCallback() {
            @Override
            public void onLoaded(List<MediaData> list) {
                getLoading().dismiss(null);
                videoSelectAdapter.setData(list);
            }
        });
    }

    @Override
    protected void initView() {
        RecyclerView rvAllVideo = findViewById(R.id.rvAllVideo);
        rvAllVideo.setLayoutManager(new GridLayoutManager(this, 4));
        rvAllVideo.setAdapter(videoSelectAdapter = new MusicVideoSelectAdapter(this, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 100 is used only for mode 1602, and the recognition screen returns the
            // saved file under "path".
            if (requestCode == 100) {
                String path = data.getStringExtra("path");
                MusicInfo musicInfo = AudioUtils.getMusicInfo(path);
                NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
                if (avFileInfo != null) {
                    // The trim-out becomes the duration of the file's first audio stream; when
                    // file info cannot be read it keeps whatever getMusicInfo produced.
                    musicInfo.setTrimOut(avFileInfo.getAudioStreamDuration(0));
                }
                // An empty title falls back to the file name without its extension.
                if (TextUtils.isEmpty(musicInfo.getTitle())) {
                    musicInfo.setTitle(FileUtils.getNameWithoutExtension(new File(path).getName()));
                }
                // Passes the music back to this activity's caller and finishes.
                UiHelper.with(this).putExtra("select", musicInfo).putExtra("isVideoToMusic", Boolean.TRUE).andFinish().setResult();
            }
        }
    }

    @Override
    public void itemClick(MediaData data, int position, View view, RvBaseAdapter host) {
        // Mode 1601 starts the recognition screen without expecting a result; mode 1602 waits for
        // one under request code 100; other modes ignore the tap.
        if (type == 1601) {
            UiHelper.with(this).putExtra("type", type).putExtra("recognition", data).startActivity(MusicRecognitionActivity.class);
        } else if (type == 1602) {
            UiHelper.with(this).setRequestCode(100).putExtra("type", type).putExtra("recognition", data).startActivity(MusicRecognitionActivity.class);
        }
    }
}
