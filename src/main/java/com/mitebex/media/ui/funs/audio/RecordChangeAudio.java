/*
 * Selects, among record audio tracks, the one whose stored info hash equals the target from
 * setTargetHash, shows its first clip's in and out points on the layout and reports the track
 * volume as a percentage, so 0.8 becomes 80.
 */
package com.mitebex.media.ui.funs.audio;

import android.app.Activity;

import com.mitebex.media.ui.widget.cut.sqview.SqLayout;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.timeline.TimelineUtil2;

public class RecordChangeAudio extends BaseAudio {
    private int selectedInfoHash;


    public RecordChangeAudio(Activity activity, SqLayout sqLayout) {
        super(activity, sqLayout);
    }

    public void setTargetHash(int hashCode) {
        this.selectedInfoHash = hashCode;
    }

    @Override
    void onTrackChanged(NvsAudioTrack track) {
        if (TimelineUtil2.isRecordAudioTrack(track)) {
            final NvsClip clip = track.getClipByIndex(0);
            if (clip == null) {
                return;
            }
            final RecordAudioInfo info = TimelineUtil2.getRecordAudioInfo(track);
            // Tracks without a clip or with another info hash are ignored and audioTrack stays as
            // it was.
            if (info == null || info.hashCode() != selectedInfoHash) {
                return;
            }
            audioTrack = track;
            layout.setTrackRange(audioTrack.hashCode(), clip.getInPoint(), clip.getOutPoint());
            if (callback != null) {
                float volume = getTrackVolume(audioTrack);
                callback.onTrackSelected(true, (int) (volume * 100), audioTrack);
            }
        }
    }
}
