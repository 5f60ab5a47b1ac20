// Stand-in for the native video engine's NvsVideoFx (com.meicam.sdk): a builtin or packaged video
// effect on a clip. Builtin effects the app reads before setting start from the engine's defaults.
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    public static final int VIDEOFX_TYPE_BUILTIN = 0;
    public static final int VIDEOFX_TYPE_PACKAGE = 1;

    final NvsVideoClip clip;
    private final int type;
    private final String name;

    NvsVideoFx(NvsVideoClip clip, int type, String name) {
        this.clip = clip;
        this.type = type;
        this.name = name;
        // Only these two builtins get starting values in this stub, unlike the engine, where every
        // parameter of a builtin effect starts at its own default.
        if ("Color Property".equals(name)) {
            setFloatVal("Brightness", 1);
            setFloatVal("Contrast", 1);
            setFloatVal("Saturation", 1);
        } else if ("Transform 2D".equals(name)) {
            setFloatVal("Scale X", 1);
            setFloatVal("Scale Y", 1);
        }
    }

    public String getBuiltinVideoFxName() {
        return type == VIDEOFX_TYPE_BUILTIN ? name : "";
    }

    public String getVideoFxPackageId() {
        return type == VIDEOFX_TYPE_PACKAGE ? name : "";
    }

    /** Position in the clip's effect list, -1 once removed. */
    public int getIndex() {
        return clip.fxList.indexOf(this);
    }

    @Override
    String describe() {
        return (type == VIDEOFX_TYPE_BUILTIN ? "builtin \"" + name + "\"" : "package " + name) + describeParams();
    }
}
