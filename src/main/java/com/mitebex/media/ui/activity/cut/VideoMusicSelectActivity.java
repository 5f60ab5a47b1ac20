/*
 * Lists local audio files and returns the one picked to the caller. Once storage permission is
 * granted, initMedia loads the audio through AudioUtils behind a loading indicator, drops items
 * shorter than a second and hands the rest to MusicSelectV2Adapter. The adapter calls
 * musicInfoSelect, which returns the MusicInfo in the select extra with RESULT_OK if its file
 * still exists.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.adapter.MusicSelectV2Adapter;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalAudioCallback;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_select)
@BindAction(
        actionTitle = R.string.app_video_funtion_mmusic_cu,
        actionNead = true,
        actionBackImage = R.mipmap.ic_clip_a_back,
        actionTitleColor = R.color.color_white,
        actionBackground = R.color.color_main
)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class VideoMusicSelectActivity extends BaseActivity implements MusicSelectV2Adapter
        .OnMusicInfoUseSelect {

    private MusicSelectV2Adapter mMusicAdapter;

    // The same list is reused for each load and given to the adapter after it is refilled.
    private List<MusicInfo> mData = new ArrayList<>();

    @Override
    protected void initView() {
        RecyclerView rv_music = findViewById(R.id.rv_music);
        rv_music.setLayoutManager(new LinearLayoutManager(this));
        mMusicAdapter = new MusicSelectV2Adapter(this);
        mMusicAdapter.setUseSelectListener(this);
        rv_music.setAdapter(mMusicAdapter);
    }

    @Override
    protected void initData() {

        // Media loads only when the request succeeds; on refusal the list stays empty.
        getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    initMedia();
                }
            }
        });

    }

    private void initMedia() {
        getLoading().show(null);
        AudioUtils.loadLocalAudio(this, new LocalAudioCallback() {
            @Override
            public void onAudioLoaded(List<MusicInfo> musics) {
                // The indicator is dismissed before filtering. A null result leaves mData as it
                // was, and that list is set on the adapter again.
                getLoading().dismiss(null);
                if (musics != null) {
                    // The list is cleared first, so a second load does not duplicate entries.
                    mData.clear();
                    for (MusicInfo music : musics) {
                        // skip clips shorter than one second
                        if (music.getDuration() < 1 * 1000) {
                            continue;
                        }
                        mData.add(music);
                    }
                }
                mMusicAdapter.setData(mData);
            }
        });
    }

    @Override
    public void musicInfoSelect(MusicInfo musicInfo) {
        // A null pick is ignored and the activity stays open.
        if (musicInfo == null) {
            return;
        }

        // The path is checked again at pick time, so a file removed since loading shows a toast
        // instead of returning a result.
        if (new File(musicInfo.getFilePath()).exists()) {
            Intent intent = new Intent();
            intent.putExtra("select", musicInfo);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.show(R.string.clip_file_not_exist);
        }

    }
}
