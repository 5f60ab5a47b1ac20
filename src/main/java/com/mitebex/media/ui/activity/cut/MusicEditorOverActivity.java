/*
 * Shows a finished audio file named by the "path" intent extra and lets the user play, pause and
 * seek it, set it as the ringtone, share it, or jump back to the main screen. initView reads the
 * path and binds the views. initData then prepares an AudioPlayer on that path, and initClick
 * wires listeners onto the bound views, so both depend on initView having run first. While
 * playing, the player reports its position through positionCallback, which drives the seek bar and
 * time labels. onMusicPlay and onMusicStop keep the play button's selected state in step with
 * playback, and onClick reads that state to choose between pause and play.
 */
package com.mitebex.media.ui.activity.cut;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.MusicRingtoneHelper;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.lib.pay.ShareUtils;

import java.io.File;

@BindLayout(R.layout.activity_music_edit_over)
@BindActivityInit(ActivityInitHelper.class)
public class MusicEditorOverActivity extends BaseActivity implements AudioPlayer.OnPlayCallback {

    /**
     * Selected while the player reports playing and cleared when it reports stopping; onClick uses
     * this flag as the play/pause state.
     */
    private View iv_play;
    private SeekBar sb_music_time;
    private TextView tv_cur_time;
    private TextView tv_end_time;
    private AudioPlayer audioPlayer;
    private View batch_action_right;
    /**
     * Audio file taken from the intent; it is required, and an empty value closes the screen in
     * initView.
     */
    private String path;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tv_set_ls);
        setOnClickListener(R.id.tbv_share);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(batch_action_right);
        setOnClickListener(iv_play);
        sb_music_time.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // positionCallback also moves the bar with setProgress, which arrives here with
                // fromUser false; only real drags seek the player, so position updates do not feed
                // back into seeks.
                if (fromUser) {
                    // The bar runs on a 0..1000 scale, so progress is a fraction of the player's
                    // duration, e.g. progress 250 with duration 200000 gives 0.25 * 200000 =
                    // 50000.
                    long cutTime = (long) (progress * 1.0f / 1000 * audioPlayer.getDuration());
                    audioPlayer.seekTo(cutTime);
                    // cutTime is multiplied by 1000 before formatTime, so it is treated here as
                    // milliseconds.
                    tv_cur_time.setText(TimeUtils.formatTime(cutTime * 1000));
                }
            }
        });
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this);
        audioPlayer.setOnPlayCallback(this);
        audioPlayer.setLooping(false);
        audioPlayer.prepare(path);
    }

    @Override
    protected void initView() {
        path = getIntent().getStringExtra("path");
        // A missing or empty path finishes the activity and returns before any view is looked up.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        // Pushes the action bar down by the status bar height; the cast requires the bar's parent
        // to be a LinearLayout.
        layoutParams.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(layoutParams);
        // The home button is shown unless the caller passes false for this extra.
        boolean neadHome = getIntent().getBooleanExtra("neadHome", true);
        iv_play = findViewById(R.id.iv_play);
        sb_music_time = findViewById(R.id.sb_music_time);
        tv_cur_time = findViewById(R.id.tv_cur_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        batch_action_right = findViewById(R.id.batch_action_right);
        batch_action_right.setVisibility(neadHome ? View.VISIBLE : View.GONE);
        // Fixes the shared 0..1000 scale that both the drag handler and positionCallback convert
        // to and from.
        sb_music_time.setMax(1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right:
                rightClick();
                break;
            case R.id.iv_play:
                // A selected button means the player last reported playing, so a tap pauses;
                // otherwise it starts playback.
                if (iv_play.isSelected()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
                break;
            case R.id.tv_set_ls:
                MusicRingtoneHelper.setAsRingtone(this, path, MusicRingtoneHelper.TYPE_RINGTONE);
                break;
            case R.id.tbv_share:
                ShareUtils.shareFile(this, new File(path));
                break;
        }
    }

    @Override
    public void positionCallback(int curPosition, int duration) {
        tv_end_time.setText(TimeUtils.formatMillis(duration));
        tv_cur_time.setText(TimeUtils.formatMillis(curPosition));
        // Maps the position onto the 0..1000 bar, e.g. curPosition 30000 of duration 120000 gives
        // 0.25 * 1000 = 250.
        sb_music_time.setProgress((int) (curPosition * 1.0f / duration * 1000));
    }

    @Override
    public void onMusicPlay() {
        iv_play.setSelected(true);
    }

    @Override
    public void onMusicStop() {
        iv_play.setSelected(false);
    }

    @Override
    protected void rightClick() {
        // Opens MainActivity with from=editSave and finishes this screen.
        UiHelper.with(this).putExtra("from", "editSave").andFinish().startActivity(MainActivity.class);
    }
}
