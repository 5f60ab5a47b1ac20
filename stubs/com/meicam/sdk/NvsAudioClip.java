// Stand-in for the native video engine's NvsAudioClip (com.meicam.sdk): an audio clip with fades
// and builtin audio effects.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    private long fadeInDuration;
    private long fadeOutDuration;

    NvsAudioClip(String filePath, NvsAVFileInfo info) {
        super(filePath, info);
    }

    public NvsAudioFx appendFx(String fxName) {
        // Any non-empty name is accepted in this stub, while the engine gives null for a name that
        // is not one of its builtin audio effects.
        if (fxName == null || fxName.isEmpty()) {
            return null;
        }
        NvsAudioFx fx = new NvsAudioFx(fxName);
        fxList.add(fx);
        return fx;
    }

    public NvsAudioFx getFxByIndex(int fxIndex) {
        return (NvsAudioFx) fxAt(fxIndex);
    }

    public void setFadeInDuration(long duration) {
        fadeInDuration = duration;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    @Override
    String describe() {
        return super.describe() + " fadeIn=" + fadeInDuration + " fadeOut=" + fadeOutDuration + describeFx();
    }
}
