// Stand-in for the native video engine's NvsAudioResolution (com.meicam.sdk): sample rate and channels.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
