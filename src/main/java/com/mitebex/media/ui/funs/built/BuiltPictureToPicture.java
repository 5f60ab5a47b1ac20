/*
 * Scale transition component that reuses BuiltScaleTrans without changes.
 */
package com.mitebex.media.ui.funs.built;

public class BuiltPictureToPicture extends BuiltScaleTrans {
}
