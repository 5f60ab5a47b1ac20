// Stand-in for the native video engine's NvsVolume (com.meicam.sdk): left and right gain.
package com.meicam.sdk;

public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    NvsVolume copy() {
        return new NvsVolume(leftVolume, rightVolume);
    }

    @Override
    public String toString() {
        return leftVolume + "/" + rightVolume;
    }
}
