/*
 * Lists the permission sets the app asks for and answers whether they are held. The has checks ask
 * PermissionsChecker for the denied ones. isRecordAudioUsable instead opens the microphone and
 * records one buffer to see whether it really works.
 */
package com.syrifen.liblibrary.ui.permission;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The permissions the app works with and their state.
 */
public class PermissionUtils {

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Every permission the app needs: storage and the microphone. */
    public static String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
    }

    public static boolean hasStoragePermission() {
        // True only when both read and write storage are granted.
        return PermissionsChecker.getDeniedPermissions(getStoragePermissions()).isEmpty();
    }

    public static boolean hasRecordAudioPermission() {
        return PermissionsChecker.getDeniedPermissions(Manifest.permission.RECORD_AUDIO).isEmpty();
    }

    /**
     * Whether the microphone can actually record. Before Android 6 there is no runtime
     * permission to check, so a short recording is tried instead.
     */
    public static boolean isRecordAudioUsable() {
        int sampleRate = 44100;
        // 44100 Hz mono 16-bit PCM. A value of 0 or less means the device rejects this format, so
        // the microphone counts as unusable.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // startRecording throws when the recorder could not be set up, and the catch turns
            // that into false.
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // This read blocks the calling thread until data arrives. More than 0 samples means
            // the microphone delivers sound.
            return record.read(new short[bufferSize], 0, bufferSize) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                // Released in every case, so the microphone is free for the app's own recorder
                // afterwards.
                record.release();
            }
        }
    }
}
