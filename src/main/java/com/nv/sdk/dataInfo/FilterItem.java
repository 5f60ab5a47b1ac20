/*
 * Two mode codes: 0 marks a built-in effect name and 1 marks a package uuid.
 */
package com.nv.sdk.dataInfo;

/**
 * Where an effect id comes from: the engine's built-in effects or an installed package.
 */
public class FilterItem {
    public static final int FILTERMODE_BUILTIN = 0;
    public static final int FILTERMODE_PACKAGE = 1;
}
