/*
 * Sound-effect picker panel for the video editor. initView builds a horizontal tab list and a
 * vertical effect list, fills them from MusicSpecialHelper.loadSpecialList and shows the first
 * tab's effects. initData runs on each showing; it reads the placement time and registers
 * downloadCallback. Picking an effect goes through selectMusic, which either uses the cached file
 * at once or starts a download whose callback, posted to the main thread, ends in useMusic.
 * useMusic stores the result in MusicSpecialHelper and closes the panel, and every close
 * unregisters the callback.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.VideoMusicSpecialModel;
import com.mitebex.media.helper.MusicSpecialHelper;
import com.mitebex.media.ui.adapter.VideoMusicSpecialMsgAdapter;
import com.mitebex.media.ui.adapter.VideoMusicSpecialTitleAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.io.File;
import java.util.List;

/**
 * 音效: the sound effects of the asset list, in tabs by category. "Use" downloads the effect once
 * into FileNameUtils.musicSpecialDir, hands it to MusicSpecialHelper with the playhead time the
 * panel was opened at ("currentTime") and closes the panel; VideoNewMainFragment adds it there.
 */
@BindLayout(R.layout.fragment_new_audio_music_special)
public class VideoNewAudioMusicSpecialFragment extends BaseVideoFragment {

    private RecyclerView rv_special_title, rv_special_msg;
    private VideoMusicSpecialTitleAdapter titleAdapter;
    private VideoMusicSpecialMsgAdapter msgAdapter;
    /**
     * Timeline position (µs) the effect is placed at.
     */
    private long currentTime;
    /**
     * The effect whose download is awaited, by its url (the download key), and its local file.
     * Only the effect picked last is used when its download ends.
     */
    private String downloadUrl;
    private File downloadFile;

    /**
     * Registered with MusicSpecialHelper in initData on each showing; both outcomes check the key
     * against downloadUrl before acting.
     */
    private final OkDownLoad.OkDownCallback2 downloadCallback = new OkDownLoad.OkDownCallback2() {
        @Override
        public void onDownloadComplete(String savePath, final String key) {
            // Download callbacks come from the download thread.
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    // A completion for an effect that was replaced by a later pick is ignored.
                    // Clearing downloadUrl makes a second completion for the same key a no-op.
                    if (TextUtils.equals(key, downloadUrl)) {
                        downloadUrl = null;
                        useMusic(downloadFile);
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(int progress, String key) {
        }

        @Override
        public void onDownloadCanceled(final String key) {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Only the awaited download shows the error toast; a cancelled earlier pick
                    // stays silent.
                    if (TextUtils.equals(key, downloadUrl)) {
                        downloadUrl = null;
                        ToastUtils.show(R.string.clip_down_err);
                    }
                }
            });
        }

        @Override
        public void onDownloadStart(String key) {
        }
    };

    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> funs) {
        // However the panel closes (OK, back, an effect used), a download still running is no
        // longer awaited.
        MusicSpecialHelper.setDownloadCallback(null);
        super.hidFunsFragment(funs);
    }

    @Override
    protected void initView() {
        rv_special_title = findViewById(R.id.rv_special_title);
        rv_special_msg = findViewById(R.id.rv_special_msg);
        rv_special_title.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_special_msg.setLayoutManager(new LinearLayoutManager(mContext));
        titleAdapter = new VideoMusicSpecialTitleAdapter(mContext, new OnItemClickListener<VideoMusicSpecialModel>() {
            @Override
            public void itemClick(VideoMusicSpecialModel model, int position, View view, RvBaseAdapter adapter) {
                // Each tab's model carries its own effect list, so switching tabs swaps the whole
                // list and jumps back to its top.
                msgAdapter.setData(model.data);
                rv_special_msg.scrollToPosition(0);
            }
        });
        rv_special_title.setAdapter(titleAdapter);
        msgAdapter = new VideoMusicSpecialMsgAdapter(mContext, null);
        msgAdapter.setCallback(new VideoMusicSpecialMsgAdapter.VideoMusicSpecialCallback() {
            @Override
            public void onSelect(VideoMusicSpecialModel.DataBean dataBean) {
                selectMusic(dataBean);
            }
        });
        rv_special_msg.setAdapter(msgAdapter);
        MusicSpecialHelper.loadSpecialList(new MusicSpecialHelper.OnMusicSpecialCallback() {
            @Override
            public void onLoaded(List<VideoMusicSpecialModel> list) {
                titleAdapter.setData(list);
                // With a null or empty list the tabs stay empty, and the effect list keeps the
                // null it was built with.
                if (list != null && list.size() > 0) {
                    titleAdapter.setSelectedIndex(0);
                    msgAdapter.setData(list.get(0).data);
                }
            }
        });
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }

    @Override
    protected void initData() {
        // Runs again each time the panel is shown, with the new playhead time.
        currentTime = 0;
        // With no arguments, or no currentTime key, the effect is placed at time 0.
        if (getArguments() != null) {
            currentTime = getArguments().getLong("currentTime", 0);
        }
        // Forgets a download awaited during an earlier showing, so its late completion cannot hand
        // over an effect now.
        downloadUrl = null;
        MusicSpecialHelper.setDownloadCallback(downloadCallback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            // OK only closes the panel; nothing is handed over unless an effect was used.
            hidFunsFragment(getClass());
        }
    }

    /**
     * Uses the effect's file when it was downloaded before, otherwise downloads it first. The file
     * keeps the name the url gives.
     */
    private void selectMusic(VideoMusicSpecialModel.DataBean dataBean) {
        // Example: a url ending in /boom.mp3 gives musicSpecialDir/boom.mp3. A url with no slash
        // keeps its whole text as the name, because lastIndexOf returns -1 and substring then
        // starts at 0.
        File file = new File(FileNameUtils.musicSpecialDir, dataBean.url.substring(dataBean.url.lastIndexOf('/') + 1));
        if (file.exists()) {
            useMusic(file);
            return;
        }
        downloadUrl = dataBean.url;
        downloadFile = file;
        ToastUtils.show(R.string.clip_down_on);
        MusicSpecialHelper.downloadMusic(dataBean.name, file.getName(), dataBean.url);
    }

    /**
     * Hands the effect to VideoNewMainFragment, which adds it at currentTime when this panel
     * closes.
     */
    private void useMusic(File file) {
        MusicInfo musicInfo = AudioUtils.getMusicInfo(file.getAbsolutePath());
        // On a null result the toast shows, the panel stays open and nothing is handed over.
        if (musicInfo == null) {
            ToastUtils.show(R.string.file_destroy_hint);
            return;
        }
        // The info and the time are stored before hidFunsFragment, because the close is when
        // VideoNewMainFragment picks them up. setDuration is given the placement time here, not a
        // length.
        MusicSpecialHelper.setMusicInfo(musicInfo);
        MusicSpecialHelper.setDuration(currentTime);
        hidFunsFragment(getClass());
    }
}
