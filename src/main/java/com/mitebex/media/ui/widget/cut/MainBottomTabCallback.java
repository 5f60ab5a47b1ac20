package com.mitebex.media.ui.widget.cut;

/**
 * What the bottom tab bar (MainBottomTabView) asks of the editor's main fragment: one method for
 * each tool button, plus the panel changes. Ids are the bar's click ids.
 */
public interface MainBottomTabCallback {

    /** A panel was opened or closed; the modes are MainBottomTabView's TAB_ constants. */
    void onTabChanged(int mode, int oldMode);

    /** The main row is hidden (false) when a panel opens and shown again (true) when it closes. */
    void onBarAnimChange(boolean isMain);

    /** 101: trim the clip, or set a photo's duration. */
    void onCutClick();

    /** 103: clip speed. */
    void onSpeedClick();

    /** 104: clip volume. */
    void onVideoVolumeClick();

    /** 107: flip or rotate the clip. */
    void onTurnClick();

    /** 201: add music. */
    void onAddMusicClick();

    /** 202: sound effects. */
    void onMusicSpecialClick();

    /** 203: take the music from a video. */
    void onMusicVideoClick();

    /** 204: record a voice-over. */
    void onAudioRecordClick();

    /** 301: add a caption. */
    void onAddTextClick();

    /** 401: make a sticker from a photo. */
    void onCustomStickerClick();

    /** 402: stickers made before. */
    void onStickerHistoryClick();

    /** 501: trim, volume and fades of the selected music or recording. */
    void onAudioEditClick();

    /** 502: volume of the selected music or recording. */
    void onAudioVolumeClick();

    /** 503: voice change. */
    void onAudioWhineClick();

    /** 504: delete the selected music or recording. */
    void onAudioDeleteClick();

    /** 601-603: caption style, font or colour. */
    void onTextEditClick(TxtEdit txtEdit);

    /** 605: drop the caption's style template. */
    void onTextClearClick();

    /** 701: background colour. */
    void onBackColorClick();

    /** 702: background picture. */
    void onBackTypeClick();

    /** 703: the clip itself, blurred, as background. */
    void onBackVideoClick();

    /** 801: filters. */
    void onFilterClick();

    /** 802: brightness, contrast and the other colour adjustments. */
    void onFilterColorClick();

    /** 901: mosaic. */
    void onSpecialFontClick();

    /** 902: blur. */
    void onSpecialStickerClick();

    /** Main id 5: the canvas ratio panel. */
    void onScaleClick();

    /** Split the clip at the playhead; the bar's split button (102) goes through onSplitClip. */
    void onSplitClick();
}
