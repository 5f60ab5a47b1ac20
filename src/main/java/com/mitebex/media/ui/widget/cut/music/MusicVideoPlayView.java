/*
 * Plays one track, local or online, with a play/pause icon, a 0–1000 progress bar and a time
 * label. setMusicInfo resets the AudioPlayer and points it at the file path, or at the URL when
 * the path is empty. Player callbacks move the bar and label and set the icon's selected state,
 * which the click handler reads to pause or play. NetWorkUtils.checkNetwork is called before play
 * when the caller has marked playback as needing the network, and whenever the player reports an
 * error.
 */
package com.mitebex.media.ui.widget.cut.music;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.syrifen.liblibrary.utils.media.MusicInfo;

public class MusicVideoPlayView extends LinearLayout implements View.OnClickListener, AudioPlayer.OnPlayCallback, AudioPlayer.OnErrorCallback {

    private ImageView playIcon;
    private SeekBar progressSeekBar;
    private TextView playTimeText;

    private AudioPlayer audioPlayer;
    /**
     * 播放时将消耗网络流量
     */
    private boolean needNetWork;

    public MusicVideoPlayView(Context context) {
        this(context, null);
    }

    public MusicVideoPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicVideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_music_video_play, this, true);
        playIcon = findViewById(R.id.iv_play);
        progressSeekBar = findViewById(R.id.sb_volume_musci);
        playTimeText = findViewById(R.id.tv_play_time);
        // Only the play icon gets a click listener, and onClick ignores any other id.
        playIcon.setOnClickListener(new LibDoubleClickListener(this));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 500 with duration 180 seeks to 90 and shows formatTime(90000);
                // a programmatic setProgress reports fromUser false and does not seek.
                if (fromUser) {
                    long duration = audioPlayer.getDuration();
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
        audioPlayer = new AudioPlayer(context);
        audioPlayer.setOnPlayCallback(this);
        // Errors from the player arrive in onError, which runs the network check.
        audioPlayer.setOnErrorCallback(this);
        audioPlayer.setLooping(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_play) {
            if (view.isSelected()) {
                audioPlayer.pause();
            } else {
                // The network check runs only when starting a source marked as needing the
                // network, never on pause.
                if (needNetWork) {
                    NetWorkUtils.checkNetwork();
                }
                audioPlayer.play();
            }
        }
    }

    @Override
    public void positionCallback(int sec, int duration) {
        playTimeText.setText(TimeUtils.formatTime(sec * 1000));
        // Example: sec 45 with duration 90 sets progress 500, the middle of the bar.
        progressSeekBar.setProgress((int) (sec * 1.0f / duration * 1000));
    }

    @Override
    public void onMusicStop() {
        playIcon.setSelected(false);
    }

    @Override
    public void onMusicPlay() {
        playIcon.setSelected(true);
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        // A null argument leaves the previous source loaded.
        if (musicInfo == null) {
            return;
        }
        audioPlayer.setStartTime(0);
        audioPlayer.setEndTime(0);
        audioPlayer.seekTo(0);
        // The label is reset to zero at once instead of waiting for the next position callback.
        playTimeText.setText(TimeUtils.formatTime(0));
        // A stored local path wins; the URL is used only when the path is null or empty.
        if (TextUtils.isEmpty(musicInfo.getFilePath())) {
            audioPlayer.setDataSource(musicInfo.getFileUrl());
        } else {
            audioPlayer.setDataSource(musicInfo.getFilePath());
        }
    }

    public void pause() {
        audioPlayer.pause();
    }

    public void setNeadNetWork(boolean needNetWork) {
        this.needNetWork = needNetWork;
    }

    @Override
    public void onError() {
        // Called for any player error, whether or not needNetWork is set.
        NetWorkUtils.checkNetwork();
    }
}
