/*
 * Lists the three kinds of text editing: style, script and color.
 */
package com.mitebex.media.ui.widget.cut;

public enum TxtEdit {
    TXT_STYLE, TXT_SCRIPT, TXT_COLOR
}
