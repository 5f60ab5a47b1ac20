/*
 * Wraps one MediaRecorder behind a lazily created singleton, writing AAC audio in an MPEG-4
 * container to a new file per recording and reporting start and end to a single registered
 * listener. setRecordListener must be called before startRecording, which calls the listener once
 * the recorder runs. stopRecording acts on the recorder from the latest startRecording.
 * isMicAvailable is a separate static probe that touches none of this state.
 */
package com.mitebex.media.ui.funs.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RecordManager {
    private OnRecordStartListener recordListener;
    private static RecordManager instance;
    private MediaRecorder mediaRecorder;
    private File outputFile;

    /**
     * Double-checked locking creates the single instance on first use; every caller shares it and
     * its listener.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public static boolean isMicAvailable() {
        // Opens a 22050 Hz mono 16-bit AudioRecord with the minimum buffer and starts it; if it
        // stays stopped or any step throws, the mic counts as unavailable, and the AudioRecord is
        // released on every path.
        int requestedSampleRate = 22050;
        AudioRecord audioRecord = null;
        try {
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int source = MediaRecorder.AudioSource.MIC;
            int bufferSize = AudioRecord.getMinBufferSize(
                    requestedSampleRate,
                    channelConfig,
                    audioFormat);

            audioRecord = new AudioRecord(source, requestedSampleRate, channelConfig, audioFormat, bufferSize);
            audioRecord.startRecording();

            int recordingState = audioRecord.getRecordingState();

            if (recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.release();
                return false;
            }

            audioRecord.release();
            return true;
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }

            return false;
        }
    }

    public interface OnRecordStartListener {
        void onRecordStart(Long createTime, String absolutePath);

        void onRecordEnd();
    }


    public void startRecording(String fileRoot) {
        try {
            File file = new File(fileRoot);
            if (!file.exists()) {
                file.mkdirs();
            }

            long createTime = System.currentTimeMillis();
            // The file is named by the creation time in milliseconds with no extension, and the
            // same value goes to onRecordStart as the id.
            outputFile = new File(file, "" + createTime);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            String path = outputFile.getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mediaRecorder.prepare();
            mediaRecorder.start();
            // The listener hears of the start only after start succeeds; a failure goes to the
            // catch below and no callback runs.
            recordListener.onRecordStart(createTime, path);
        } catch (IllegalStateException | IOException e) {
            // A failed start or prepare releases the recorder, deletes the empty file and shows a
            // toast.
            ToastUtils.show(R.string.clip_start_record_err);
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no recorder exists; in that case onRecordEnd is not called either. With
     * isEnd set, onRecordEnd still fires when stop() throws, as it can right after start; the
     * recorder is released then too.
     */
    public void stopRecording(boolean isEnd) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                if (isEnd) {
                    recordListener.onRecordEnd();
                }
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            if (isEnd) {
                recordListener.onRecordEnd();
            }
        }
    }

    public void setRecordListener(OnRecordStartListener listener) {
        // Replaces any earlier listener; only one receives callbacks.
        this.recordListener = listener;
    }
}
