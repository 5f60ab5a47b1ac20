/*
 * Lists the device's local audio and opens MusicEditorCutActivity in stuck mode for the song the
 * user taps. initView creates the list and its adapter. initData shows a loading dialog, loads the
 * audio asynchronously, and in the callback dismisses the dialog and hands the list to the
 * adapter, so the adapter must already exist. Each selection passes the chosen MusicInfo under
 * "data" together with MusicEditorCutActivity.FORM_TYPE_STUCK, and this screen stays open
 * underneath.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.adapter.MusicStuckSelectAdapter;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalAudioCallback;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_stuck_select)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
@BindAction(actionNead = true, actionTitle = R.string.clip_music_stuck_select, actionRightTxtColor = R.color.color_main, actionRightTxt = R.string.music_save_tomain)
public class MusicStuckSelectActivity extends BaseActivity {

    private MusicStuckSelectAdapter musicStuckSelectAdapter;

    @Override
    protected void initData() {
        // The loading dialog stays up until the audio callback arrives and dismisses it.
        getLoading().show(null);
        AudioUtils.loadLocalAudio(this, new LocalAudioCallback() {
            @Override
            public void onAudioLoaded(List<MusicInfo> list) {
                getLoading().dismiss(null);
                musicStuckSelectAdapter.setData(list);
            }
        });
    }

    @Override
    protected void initView() {
        RecyclerView rvMusicSelect = findViewById(R.id.rvMusicSelect);
        rvMusicSelect.setLayoutManager(new LinearLayoutManager(this));
        rvMusicSelect.setAdapter(musicStuckSelectAdapter = new MusicStuckSelectAdapter(this, new MusicStuckSelectAdapter.MusicStuckSelectCallback() {
            @Override
            public void onMusicSelected(MusicInfo musicInfo) {
                UiHelper.with(MusicStuckSelectActivity.this).putExtra("data", musicInfo).putExtra("fromType", MusicEditorCutActivity.FORM_TYPE_STUCK).startActivity(MusicEditorCutActivity.class);
            }
        }));
    }
}
