package com.mitebex.media.ui.widget.cut;

/**
 * What the bottom tab bar tells the timeline strip (MainVideoShowView): which panel opened, and
 * the clip actions of the cut panel and the main row. MainBottomTabView implements it too and
 * passes each call on to the listener set with setMainTabChangeIml.
 */
public interface MainTabChangeIml {

    /** The cut panel opened: the clip under the playhead is framed. */
    void onClipTabSelected();

    /** Main id 8: save the frame at the playhead as a picture. */
    void onSaveFrame();

    /** Cut panel id 106: duplicate the selected clip. */
    void onCopyClip();

    /** Cut panel id 102: split the selected clip at the playhead. */
    void onSplitClip();

    /** The music panel opened: the voice track is shown. */
    void onAudioTabSelected();

    /** Cut panel id 105: delete the selected clip. */
    void onDeleteClip();

    /** Cut panel id 109: insert a still of the frame at the playhead into the clip. */
    void onFreezeFrame();

    /** The sticker panel opened. */
    void onOtherTabSelected();

    /** The panel closed and the main row is back. */
    void onClipTabUnselected();

    /** The text add panel opened. */
    void onTabReset();
}
