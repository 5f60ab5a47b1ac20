/*
 * Holds one process-wide set of project settings, reached through instance(). Util reads the
 * export resolution and the default width and height from here whenever it builds a frame size.
 * The setters store any value as given, with no check of range.
 */
package com.nv.sdk.utils;

/**
 * Project settings that outlive a single screen: the export resolution and the frame size used
 * for the "original" aspect (makeRatio 100).
 */
public class ParameterSettingValues {

    /**
     * Created when the class loads, so instance() never returns null.
     */
    private static final ParameterSettingValues instance = new ParameterSettingValues();

    /** Height of the exported video for landscape frames (the shorter side): 480, 720, 1080 or 2160. */
    private int compileVideoRes = 720;
    /**
     * Width and height for the original aspect; both stay 0 until set, and Util then gives a 0x0
     * frame for makeRatio 100.
     */
    private int defultWidth;
    private int defultHeight;

    private ParameterSettingValues() {
    }

    public static ParameterSettingValues instance() {
        return instance;
    }

    public int getCompileVideoRes() {
        return compileVideoRes;
    }

    public void setCompileVideoRes(int compileVideoRes) {
        this.compileVideoRes = compileVideoRes;
    }

    public int getDefultWidth() {
        return defultWidth;
    }

    public void setDefultWidth(int defultWidth) {
        this.defultWidth = defultWidth;
    }

    public int getDefultHeight() {
        return defultHeight;
    }

    public void setDefultHeight(int defultHeight) {
        this.defultHeight = defultHeight;
    }
}
