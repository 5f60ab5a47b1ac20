/*
 * Shows a play/pause button, a 0–1000 progress bar and a time label for one local music file, plus
 * a row of actions on that file: set it as ringtone, open the cut screen, rename it and share it.
 * setMusicInfo stores the file and loads it into the AudioPlayer, and each action except play
 * returns early while no file is stored. The player reports back through positionCallback,
 * onMusicPlay and onMusicStop. These move the bar and label and set the play icon's selected
 * state, which onClick reads to choose between pause and play. A successful rename updates the
 * stored MusicInfo and notifies the registered MusicEditSelectViewCallback.
 */
package com.mitebex.media.ui.widget.cut.music;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.helper.MusicRingtoneHelper;
import com.mitebex.media.ui.activity.cut.MusicEditorCutActivity;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.lib.pay.ShareUtils;

import java.io.File;

public class MusicEditSelectSeekView extends LinearLayout implements View.OnClickListener, AudioPlayer.OnPlayCallback {

    /**
     * Its selected state mirrors playback: onMusicPlay sets it and onMusicStop clears it.
     */
    private ImageView playIcon;
    /**
     * Runs from 0 to 1000, so its progress is thousandths of the track duration.
     */
    private SeekBar progressSeekBar;
    private TextView playTimeText;
    private View funcsLayout;

    private AudioPlayer audioPlayer;
    /**
     * Null until setMusicInfo gets a non-null value; the action buttons check it before use.
     */
    private MusicInfo musicInfo;
    private MusicEditSelectViewCallback selectViewCallback;

    public MusicEditSelectSeekView(Context context) {
        this(context, null);
    }

    public MusicEditSelectSeekView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicEditSelectSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // Attached with attachToRoot true, so the layout's views become children of this
        // LinearLayout and findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_music_edit_select, this, true);
        playIcon = findViewById(R.id.iv_play);
        progressSeekBar = findViewById(R.id.sb_volume_musci);
        playTimeText = findViewById(R.id.tv_play_time);
        funcsLayout = findViewById(R.id.llFuncs);

        // One shared listener routes taps on the play icon and all four action buttons to this
        // view's onClick.
        LibDoubleClickListener listener = new LibDoubleClickListener(this);
        playIcon.setOnClickListener(listener);
        findViewById(R.id.tv_ls).setOnClickListener(listener);
        findViewById(R.id.tv_cut).setOnClickListener(listener);
        findViewById(R.id.tv_rename).setOnClickListener(listener);
        findViewById(R.id.tv_share).setOnClickListener(listener);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress calls from positionCallback report
                // fromUser false, so they do not feed back into another seek.
                if (fromUser) {
                    long duration = audioPlayer.getDuration();
                    // Example: progress 250 with duration 200 gives percent 0.25 and playTime 50,
                    // shown as formatTime(50000); the factor of 1000 matches the scaling
                    // positionCallback applies to its position.
                    float percent = progress * 1.0f / 1000;
                    long playTime = (long) (percent * duration);
                    audioPlayer.seekTo(playTime);
                    playTimeText.setText(TimeUtils.formatTime(playTime * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        progressSeekBar.setMax(1000);
        // The player is created once per view and reused for every file passed to setMusicInfo.
        audioPlayer = new AudioPlayer(context);
        audioPlayer.setOnPlayCallback(this);
        audioPlayer.setLooping(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                // A selected icon means the track is playing, so a tap pauses it; otherwise the
                // tap starts playback.
                if (view.isSelected()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
                break;
            case R.id.tv_ls:
                if (musicInfo == null) {
                    return;
                }
                EnsureDialog dialog = new EnsureDialog(getContext());
                // The file becomes a ringtone only after the user confirms; cancelling does
                // nothing.
                dialog.setContent(ResourceUtils.getString(R.string.music_set_ls)).setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onSelected(boolean isOk) {
                        if (isOk) {
                            MusicRingtoneHelper.setAsRingtone(getContext(), musicInfo.getFilePath(), 0);
                        }
                    }
                }).show();
                break;
            case R.id.tv_cut:
                if (musicInfo != null) {
                    // The cast requires this view to sit in an Activity context; the current
                    // MusicInfo is passed under the key "data" with request code 100.
                    UiHelper.with((Activity) getContext()).putExtra("data", musicInfo).setRequestCode(100).startActivity(MusicEditorCutActivity.class);
                }
                break;
            case R.id.tv_rename:
                // As with the ringtone, nothing is renamed while no file is loaded.
                if (musicInfo == null) {
                    return;
                }
                // Playback is paused before the file can be moved to a new name.
                audioPlayer.pause();
                RenameDialog dialog1 = new RenameDialog(getContext());
                // The taken-name check uses the extension the renamed file keeps.
                dialog1.setPathDir(new File(musicInfo.getFilePath()).getParent(), "." + FileUtils.getExtension(musicInfo.getFilePath()));
                dialog1.setTitle(R.string.save);
                dialog1.setName(musicInfo.getTitle());
                dialog1.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
                    @Override
                    public void onNo() {
                        dialog1.dismiss();
                    }
                });
                dialog1.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
                    @Override
                    public void onYes(String message) {
                        dialog1.dismiss();
                        File oldOne = new File(musicInfo.getFilePath());
                        String ext = FileUtils.getExtension(oldOne.getName());
                        // The new file keeps the old directory and extension, so renaming
                        // "song.mp3" to "intro" gives "intro.mp3" in the same folder.
                        File newFile = new File(new File(musicInfo.getFilePath()).getParent(), message + "." + ext);
                        // A file that cannot be moved keeps its path and title.
                        if (!oldOne.renameTo(newFile)) {
                            ToastUtils.show("重命名失败");
                            return;
                        }
                        // Path and title change only after the move has succeeded, so the stored
                        // MusicInfo names the file as it now is on disk.
                        musicInfo.setFilePath(newFile.getAbsolutePath());
                        musicInfo.setTitle(message);
                        ToastUtils.show("重命名成功");
                        // The callback is optional and fires only after a successful rename.
                        if (selectViewCallback != null) {
                            selectViewCallback.onFileRenamed();
                        }
                    }
                });
                dialog1.show();
                break;
            case R.id.tv_share:
                if (musicInfo == null) {
                    return;
                }
                ShareUtils.shareFile(getContext(), new File(musicInfo.getFilePath()));
                break;
            default:
        }
    }

    @Override
    public void positionCallback(int sec, int duration) {
        // Example: sec 30 with duration 120 shows formatTime(30000) and sets progress 250, a
        // quarter of the bar.
        playTimeText.setText(TimeUtils.formatTime(sec * 1000));
        progressSeekBar.setProgress((int) (sec * 1.0f / duration * 1000));
    }

    @Override
    public void onMusicStop() {
        // Clearing the selection makes the next tap on the play icon call play.
        playIcon.setSelected(false);
    }

    @Override
    public void onMusicPlay() {
        playIcon.setSelected(true);
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        // Stored before the null check, so passing null clears the file and disables the actions,
        // while the player keeps its previous source.
        this.musicInfo = musicInfo;
        if (musicInfo == null) {
            return;
        }
        // Start and end are reset and the position is rewound before the new source is set, so no
        // range or position carries over from the previous file.
        audioPlayer.setStartTime(0);
        audioPlayer.setEndTime(0);
        audioPlayer.seekTo(0);

        audioPlayer.setDataSource(musicInfo.getFilePath());
    }

    public void pause() {
        audioPlayer.pause();
    }

    public void setFunsVisible(boolean isCanUse) {
        // GONE removes the action row from the layout instead of leaving blank space.
        funcsLayout.setVisibility(isCanUse ? VISIBLE : GONE);
    }

    public void setSelectViewCallback(MusicEditSelectViewCallback callback) {
        this.selectViewCallback = callback;
    }

    public interface MusicEditSelectViewCallback{
        /** 重名命回调 */
        void onFileRenamed();
    }
}
