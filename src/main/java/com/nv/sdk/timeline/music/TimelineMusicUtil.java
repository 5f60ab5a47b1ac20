/*
 * Builds and edits timelines that play a list of music pieces back to back, then exports their
 * sound. buildMusicTrack is the central step: it clears the timeline, gives each piece its own
 * audio track tagged with its MusicInfo, and mirrors the pieces as silent clips on a video track.
 * applyVolume and applySpeed later read those tags back, so they only work on timelines that
 * buildMusicTrack has filled. compileMusic writes out only the audio of a chosen range.
 */
package com.nv.sdk.timeline.music;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.VideoCompileUtil;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

/**
 * Timelines of the music editor: the pieces play one after another, each on its own audio track
 * carrying its MusicInfo.
 */
public class TimelineMusicUtil {

    /**
     * An empty timeline for music, starting the engine when needed.
     */
    public static NvsTimeline createTimeline() {
        // Uses 1280x720 with square pixels, 25 fps, and 44.1 kHz stereo.
        NvsStreamingContext context = NvSdk.initStreamingContext(LibUtils.getContext());
        NvsVideoResolution res = new NvsVideoResolution();
        res.imageWidth = 1280;
        res.imageHeight = 720;
        res.imagePAR = new NvsRational(1, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        return context.createTimeline(res, new NvsRational(25, 1), audioRes);
    }

    /**
     * Replaces the timeline's sound by the pieces, one after another, each with its trims (an
     * unset end takes the whole file), speed and volume. The main video track holds the same
     * pieces, silent: the cut view (CutFineView) draws its sequence from that track.
     */
    public static void buildMusicTrack(NvsTimeline timeline, ArrayList<MusicInfo> musicInfos) {
        // Always removes index 0 because the remaining tracks shift down after each removal, which
        // empties the list without skipping any track.
        while (timeline.audioTrackCount() > 0) {
            timeline.removeAudioTrack(0);
        }
        while (timeline.videoTrackCount() > 0) {
            timeline.removeVideoTrack(0);
        }
        ArrayList<ClipInfo> pictures = new ArrayList<>();
        // Running start time on the timeline; each piece begins where the previous one ended.
        long inPoint = 0;
        for (MusicInfo info : musicInfos) {
            long trimOut = info.getTrimOut();
            // A trim end that is unset or not after the trim start falls back to the file's full
            // length. It falls back to 0 if the file cannot be read, and addClip then gets an
            // empty range.
            if (trimOut <= info.getTrimIn()) {
                NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(info.getFilePath());
                trimOut = fileInfo == null ? 0 : fileInfo.getDuration();
            }
            NvsAudioTrack track = timeline.appendAudioTrack();
            TimelineUtil2.setMusicInfo(track, info);
            NvsAudioClip clip = track.addClip(info.getFilePath(), inPoint, info.getTrimIn(), trimOut);
            if (clip == null) {
                continue;
            }
            // A speed of zero or below is treated as normal speed.
            float speed = info.getSpeed() > 0 ? info.getSpeed() : 1;
            clip.changeSpeed(speed);
            clip.setVolumeGain(info.getVolume(), info.getVolume());
            // This is read after the speed change, so the next piece starts where this one ends at
            // its new speed. For example, a 2s to 8s trim at speed 2 would take 3s.
            inPoint = clip.getOutPoint();
            ClipInfo picture = new ClipInfo();
            picture.setFilePath(info.getFilePath());
            picture.changeTrimIn(info.getTrimIn());
            picture.changeTrimOut(trimOut);
            picture.setSpeed(speed);
            // Volume 0 keeps the video copy silent, so only the audio tracks are heard.
            picture.setVolume(0);
            pictures.add(picture);
        }
        TimelineUtil2.addClips(timeline, pictures);
    }

    /**
     * Applies the volume each piece's MusicInfo now has.
     */
    public static void applyVolume(NvsTimeline timeline) {
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            MusicInfo info = TimelineUtil2.getMusicInfo(track);
            // Only the first clip is touched, matching the single clip per track that
            // buildMusicTrack adds. Tracks without a MusicInfo are skipped.
            NvsAudioClip clip = track.getClipByIndex(0);
            if (info != null && clip != null) {
                clip.setVolumeGain(info.getVolume(), info.getVolume());
            }
        }
    }

    /**
     * Applies the speed each piece's MusicInfo now has; the pieces stay one after another.
     */
    public static void applySpeed(NvsTimeline timeline) {
        // The infos must be gathered before buildMusicTrack removes the tracks that hold them. A
        // full rebuild is needed because a new speed changes each piece's length and therefore
        // every later start time.
        ArrayList<MusicInfo> infos = new ArrayList<>();
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            MusicInfo info = TimelineUtil2.getMusicInfo(timeline.getAudioTrackByIndex(i));
            if (info != null) {
                infos.add(info);
            }
        }
        buildMusicTrack(timeline, infos);
    }

    /**
     * Exports the sound of inPoint..outPoint to outputPath.
     */
    public static void compileMusic(NvsStreamingContext context, NvsTimeline timeline, String outputPath,
                                    long inPoint, long outPoint) {
        // The only-audio flag leaves the silent video track out of the export.
        VideoCompileUtil.compileAudio(context, timeline, outputPath, inPoint, outPoint,
                NvsStreamingContext.STREAMING_ENGINE_COMPILE_FLAG_ONLY_AUDIO);
    }
}
