// Stand-in for the native video engine's NvsAudioFx (com.meicam.sdk): a builtin audio effect on a clip.
package com.meicam.sdk;

public class NvsAudioFx extends NvsFx {
    private final String name;

    NvsAudioFx(String name) {
        this.name = name;
    }

    public String getBuiltinAudioFxName() {
        return name;
    }

    @Override
    String describe() {
        return "\"" + name + "\"" + describeParams();
    }
}
