// Stand-in for the native video engine's NvsAudioClip (com.meicam.sdk): an audio clip with fades
// and builtin audio effects.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioClip extends NvsClip {
    private final List<NvsAudioFx> fxList = new ArrayList<>();
    private long fadeInDuration;
    private long fadeOutDuration;

    NvsAudioClip(String filePath, long[] trims) {
        super(filePath, trims[2], trims[0], trims[1]);
    }

    public NvsAudioFx appendFx(String fxName) {
        if (fxName == null || fxName.isEmpty()) {
            return null;
        }
        NvsAudioFx fx = new NvsAudioFx(fxName);
        fxList.add(fx);
        return fx;
    }

    public boolean removeFx(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= fxList.size()) {
            return false;
        }
        fxList.remove(fxIndex);
        return true;
    }

    public int getFxCount() {
        return fxList.size();
    }

    public NvsAudioFx getFxByIndex(int fxIndex) {
        return fxIndex >= 0 && fxIndex < fxList.size() ? fxList.get(fxIndex) : null;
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
        StringBuilder sb = new StringBuilder(super.describe());
        sb.append(" fadeIn=").append(fadeInDuration).append(" fadeOut=").append(fadeOutDuration);
        for (NvsAudioFx fx : fxList) {
            sb.append("\n    fx \"").append(fx.getBuiltinAudioFxName()).append('"').append(fx.describeParams());
        }
        return sb.toString();
    }
}
