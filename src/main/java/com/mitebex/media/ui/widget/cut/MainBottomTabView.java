/*
 * Hosts the bottom toolbar of a video editor: a main row of feature buttons that is filled once,
 * and a sub row whose buttons are rebuilt each time a feature panel opens. Both rows report clicks
 * to onTabClick. It logs every click as an analytics event, then dispatches on the button id: ids
 * 1 to 9 open a panel, and the larger ids are forwarded as actions. Which panel is open is held
 * only in currentTab, which the query methods, isPanelCollapsible and onBackPressed read to decide
 * what to report or where to step back. Events go out through two optional receivers set by the
 * setters: MainBottomTabCallback for panel changes and actions, and a MainTabChangeIml listener to
 * which this view re-emits its own MainTabChangeIml calls.
 */
package com.mitebex.media.ui.widget.cut;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.tab.CleanTab;
import com.syrifen.liblibrary.tab.CleanTabCallback;
import com.syrifen.liblibrary.tab.CleanTabView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.lib.pay.um.MobclickHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MainTabChangeIml itself, so clicks such as split, delete and copy pass through the
 * same interface methods that forward them to tabChangeListener, and it implements
 * CleanTabCallback to receive clicks from both tab rows.
 */
public class MainBottomTabView extends FrameLayout implements MainTabChangeIml, CleanTabCallback {

    /**
     * Initial state before any panel has opened. onClipTabUnselected never returns to it; it
     * moves to TAB_MAIN instead.
     */
    private static final int TAB_NONE = 0;
    /**
     * Panel states stored in currentTab. They are only compared for equality, so they just need to
     * stay distinct, and they are separate from the button ids (1, 101, 201 and so on) that
     * buildTabs gives each tab.
     */
    public static final int TAB_MAIN = 1;
    public static final int TAB_CUT = 2;
    public static final int TAB_MUSIC = 3;
    public static final int TAB_TEXT_ADD = 4;
    public static final int TAB_STICKER = 5;
    public static final int TAB_AUDIO_EDIT = 6;
    public static final int TAB_TEXT_STYLE = 7;
    public static final int TAB_ADJUST = 8;
    public static final int TAB_MOSAIC = 16;
    public static final int TAB_FILTER = 9;
    /**
     * The sub row. Its buttons are replaced whenever a panel opens and emptied when the view
     * returns to TAB_MAIN. The main row exists only as a local in initView and is filled once.
     */
    private CleanTab tabBar;
    /**
     * The only panel state in this view. It is read by the is*Tab queries, isPanelCollapsible and
     * onBackPressed, and each transition method writes it before notifying anyone.
     */
    private int currentTab = TAB_NONE;
    /**
     * Receives panel changes, bar animation requests and most action clicks. It may be null, and
     * every call site checks, so events sent before setMainBottomTabCallback are dropped.
     */
    private MainBottomTabCallback tabCallback;
    /**
     * Receives the MainTabChangeIml events that this view re-emits. In the transition methods it
     * is notified before tabCallback.onTabChanged.
     */
    private MainTabChangeIml tabChangeListener;

    /**
     * Container of the sub row. It is visible while any sub panel is open and set to GONE only by
     * onClipTabUnselected.
     */
    private View changePanel;
    /**
     * Image of the back button. buildTabs changes it for each panel it builds.
     */
    private ImageView leftIcon;

    public MainBottomTabView(@NonNull Context context) {
        this(context, null);
    }

    public MainBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors chain here, so initView runs exactly once, whichever constructor the
     * layout inflater uses.
     */
    public MainBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every method that opens a panel follows the same order: save the old tab, set currentTab,
     * then notify.
     * onTabChanged receives (new, old), and any callback that queries is*Tab already sees the new
     * state.
     */
    private void showAdjustTab() {
        int oldTab = currentTab;
        currentTab = TAB_ADJUST;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_ADJUST));
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Like showAdjustTab and showMosaicTab, this notifies only tabCallback, while
     * onClipTabSelected, onAudioTabSelected, onOtherTabSelected and onTabReset also call
     * tabChangeListener.
     */
    private void showFilterTab() {
        int oldTab = currentTab;
        currentTab = TAB_FILTER;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_FILTER));
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    private void showMosaicTab() {
        int oldTab = currentTab;
        currentTab = TAB_MOSAIC;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_MOSAIC));
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Returns a new list of buttons for one panel and, as a side effect, sets leftIcon's image, so
     * it must run after initView has looked up leftIcon. Each entry passes the same drawable for
     * both icon states and the same colour for both text states, plus the id that onTabClick
     * switches on. A type with no case, such as TAB_MAIN's neighbour TAB_NONE, yields an empty
     * list.
     */
    private List<CleanBaseTable> buildTabs(int type) {
        List<CleanBaseTable> list = new ArrayList<>();
        switch (type) {
            case TAB_MAIN:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                // Main row ids run 1 to 9 but are added out of numeric order, because list order
                // is display order: filter (7) is fourth, id 9 (mosaic panel) is sixth and save
                // frame (8) is last.
                list.add(createTabView(R.mipmap.ic_clip_function_cuselect, R.mipmap.ic_clip_function_cuselect, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_tuc), 1));
                list.add(createTabView(R.mipmap.ic_clip_function_mmusic_main, R.mipmap.ic_clip_function_mmusic_main, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_mmusic1), 2));
                list.add(createTabView(R.mipmap.ic_clip_function_txt_us_main, R.mipmap.ic_clip_function_txt_us_main, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt), 3));
                list.add(createTabView(R.mipmap.ic_clip_filter_small, R.mipmap.ic_clip_filter_small, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_filter), 7));
                list.add(createTabView(R.mipmap.ic_clip_function_paster, R.mipmap.ic_clip_function_paster, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_paster), 4));
                list.add(createTabView(R.mipmap.ic_clip_tab_special, R.mipmap.ic_clip_tab_special, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_texiao), 9));
                list.add(createTabView(R.mipmap.ic_clip_function_cover_select, R.mipmap.ic_clip_function_cover_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_cover), 5));
                list.add(createTabView(R.mipmap.ic_clip_function_back, R.mipmap.ic_clip_function_back, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_back), 6));
                list.add(createTabView(R.mipmap.ic_pic_n, R.mipmap.ic_pic_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_pic), 8));
                break;
            case TAB_CUT:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                // Cut panel ids are 101 to 107 and 109. Each must have a matching case in
                // onTabClick, or the click is only logged.
                list.add(createTabView(R.mipmap.ic_clip_function_cuselect1, R.mipmap.ic_clip_function_cuselect1, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_cut2), 101));
                list.add(createTabView(R.mipmap.ic_clip_function_break_select, R.mipmap.ic_clip_function_break_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_break), 102));
                list.add(createTabView(R.mipmap.ic_clip_function_speed_select, R.mipmap.ic_clip_function_speed_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_speed), 103));
                list.add(createTabView(R.mipmap.clip_volume, R.mipmap.clip_volume, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_volume), 104));
                list.add(createTabView(R.mipmap.ic_clip_function_delete_select, R.mipmap.ic_clip_function_delete_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_delete), 105));
                // 视频复制
                list.add(createTabView(R.mipmap.ic_clip_function_copy_select, R.mipmap.ic_clip_function_copy_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_copy), 106));
                list.add(createTabView(R.mipmap.ic_clip_function_turn_select, R.mipmap.ic_clip_function_turn_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_turn), 107));
                list.add(createTabView(R.mipmap.ic_clip_ic_freeze, R.mipmap.ic_clip_ic_freeze, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_dg), 109));
                break;
            case TAB_MUSIC:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                // Music panel ids are 201 to 204. Ids 202 and 203 share one icon and differ only
                // in their label and id.
                list.add(createTabView(R.mipmap.ic_clip_function_mmusic, R.mipmap.ic_clip_function_mmusic, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_mmusic_cu), 201));
                list.add(createTabView(R.mipmap.ic_clip_function_mmusic_special, R.mipmap.ic_clip_function_mmusic_special, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.clip_string_music_special), 202));
                list.add(createTabView(R.mipmap.ic_clip_function_mmusic_special, R.mipmap.ic_clip_function_mmusic_special, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_mmusic_tu), 203));
                list.add(createTabView(R.mipmap.ic_clip_function_mpy_select, R.mipmap.ic_clip_function_mpy_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_mpy), 204));
                break;
            case TAB_TEXT_ADD:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                list.add(createTabView(R.mipmap.ic_clip_function_txt_us, R.mipmap.ic_clip_function_txt_us, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt_add), 301));
                break;
            case TAB_STICKER:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                list.add(createTabView(R.mipmap.ic_edit_ic_sticker_n, R.mipmap.ic_edit_ic_sticker_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_paster_cur), 401));
                list.add(createTabView(R.mipmap.ic_sticker_ic_extract_n, R.mipmap.ic_sticker_ic_extract_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_paster_his), 402));
                break;
            case TAB_AUDIO_EDIT:
                // The audio edit and text style panels use the ic_clip_left2 back icon. Back from
                // them returns to another sub panel (music or text add) rather than to the main
                // row, as onBackPressed shows.
                leftIcon.setImageResource(R.mipmap.ic_clip_left2);
                list.add(createTabView(R.mipmap.ic_clip_edit_select, R.mipmap.ic_clip_edit_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_music_cut), 501));
                list.add(createTabView(R.mipmap.ic_clip_funs_volume, R.mipmap.ic_clip_funs_volume, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_volume), 502));
                list.add(createTabView(R.mipmap.ic_clip_recorder_change_un, R.mipmap.ic_clip_recorder_change_un, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_mchange), 503));
                list.add(createTabView(R.mipmap.ic_clip_function_delete_select, R.mipmap.ic_clip_function_delete_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_delete), 504));
                break;
            case TAB_TEXT_STYLE:
                leftIcon.setImageResource(R.mipmap.ic_clip_left2);
                // 文字添加
                list.add(createTabView(R.mipmap.ic_clip_function_txt_us, R.mipmap.ic_clip_function_txt_us, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt_add), 301));
                list.add(createTabView(R.mipmap.ic_clip_txt_inout_ys_un, R.mipmap.ic_clip_txt_inout_ys_un, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt_style), 601));
                list.add(createTabView(R.mipmap.ic_clip_txt_inout_zt_un, R.mipmap.ic_clip_txt_inout_zt_un, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt_zt), 602));
                list.add(createTabView(R.mipmap.ic_clip_txt_inout_color_un, R.mipmap.ic_clip_txt_inout_color_un, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_txt_color), 603));
                list.add(createTabView(R.mipmap.ic_clip_function_delete_select, R.mipmap.ic_clip_function_delete_select, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_funtion_delete), 605));
                break;
            case TAB_ADJUST:
                leftIcon.setImageResource(R.mipmap.ic_clip_a_back);
                list.add(createTabView(R.mipmap.ic_adjust_ic_tone_n, R.mipmap.ic_adjust_ic_tone_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_back_color), 701));
                list.add(createTabView(R.mipmap.ic_canvas_ic_pic_n, R.mipmap.ic_canvas_ic_pic_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_back_style), 702));
                list.add(createTabView(R.mipmap.ic_adjust_ic_saturation_n, R.mipmap.ic_adjust_ic_saturation_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.app_video_function_back_video), 703));
                break;
            // The filter and mosaic cases do not touch leftIcon, so it keeps whichever image the
            // previous buildTabs call set.
            case TAB_FILTER:
                list.add(createTabView(R.mipmap.edit_ic_fliter_n, R.mipmap.edit_ic_fliter_n, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.filter_small), 801));
                list.add(createTabView(R.mipmap.eidt_ic_adjust, R.mipmap.eidt_ic_adjust, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.filter_color), 802));
                break;
            case TAB_MOSAIC:
                list.add(createTabView(R.mipmap.ic_clip_funs_mosic, R.mipmap.ic_clip_funs_mosic, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.clip_string_mosic), 901));
                list.add(createTabView(R.mipmap.ic_clip_funs_main_mohu, R.mipmap.ic_clip_funs_main_mohu, R.color.color_txt3, R.color.color_txt3, ResourceUtils.getString(R.string.clip_string_mohu), 902));
                break;
        }
        return list;
    }

    private void initView(Context context) {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById lookups below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_main_tab_bottom, this, true);
        tabBar = findViewById(R.id.mainChangeTab);
        changePanel = findViewById(R.id.flChange);
        leftIcon = findViewById(R.id.ivLeft);
        // Both rows register this view as their callback, so onTabClick receives ids from the main
        // row and from the sub row alike.
        CleanTab mainTab = findViewById(R.id.crMainTable);
        mainTab.setCallback(this);
        tabBar.setCallback(this);
        // The main row is built once, after leftIcon is assigned, because buildTabs sets
        // leftIcon's image. Later panel changes rebuild only tabBar.
        mainTab.setTabs(buildTabs(TAB_MAIN));
        // The back button ignores onBackPressed's result. At TAB_MAIN or TAB_NONE a click does
        // nothing besides returning true.
        findViewById(R.id.flBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds one tab button. aTabId is stored through setIndexTag and read back through
     * getIndexTag in onTabClick, so it is the value that routes the click. Both colour parameters
     * are resource ids rather than colour values.
     */
    protected CleanTabView createTabView(@DrawableRes int aNorId, @DrawableRes int aSelId, @ColorRes int aTxtSelColor, @ColorRes int aTxtNorColor, String aTabNameTxt, int aTabId) {
        CleanTabView tabTag = new CleanTabView(getContext());
        tabTag.setTabData(aNorId, aSelId, aTabNameTxt, 0);
        tabTag.setSelectTxtColor(aTxtSelColor);
        tabTag.setUnSelectTxtColor(aTxtNorColor);
        tabTag.setIndexTag(aTabId);
        tabTag.setNeadChangeColor(false);
        tabTag.setNowSelect(true);
        return tabTag;
    }

    /**
     * Opens the cut panel. The listener is notified first, then tabCallback.onTabChanged receives
     * (new, old); from the main row that is (TAB_CUT 2, TAB_MAIN 1).
     */
    @Override
    public void onClipTabSelected() {
        int oldTab = currentTab;
        currentTab = TAB_CUT;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_CUT));
        if (tabChangeListener != null) tabChangeListener.onClipTabSelected();
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * This method and the copy, split, delete and freeze-frame methods only forward to
     * tabChangeListener and leave currentTab and both rows unchanged.
     */
    @Override
    public void onSaveFrame() {
        if (tabChangeListener != null) tabChangeListener.onSaveFrame();
    }

    @Override
    public void onCopyClip() {
        if (tabChangeListener != null) tabChangeListener.onCopyClip();
    }

    @Override
    public void onSplitClip() {
        if (tabChangeListener != null) tabChangeListener.onSplitClip();
    }

    /**
     * Opens the music panel. It is also reached from onBackPressed on TAB_AUDIO_EDIT, in which
     * case onTabChanged receives (TAB_MUSIC 3, TAB_AUDIO_EDIT 6).
     */
    @Override
    public void onAudioTabSelected() {
        int oldTab = currentTab;
        currentTab = TAB_MUSIC;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_MUSIC));
        if (tabChangeListener != null) tabChangeListener.onAudioTabSelected();
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    @Override
    public void onDeleteClip() {
        if (tabChangeListener != null) tabChangeListener.onDeleteClip();
    }

    /**
     * Handles clicks from both rows. It first reports an analytics event named
     * MainBottomTabView_tab with the button's id and label, then switches on the id. Ids with no
     * case are only reported.
     */
    @Override
    public void onTabClick(CleanBaseTable aTabTag, int position) {
        // Both values are concatenated with an empty string, so the id becomes its decimal text
        // and a null label becomes the text "null" instead of throwing.
        Map map = new HashMap<>();
        map.put("company", aTabTag.getIndexTag() + "");
        map.put("company_txt", aTabTag.getTxt() + "");
        MobclickHelper.onEvent(getContext(), "MainBottomTabView_tab", map);

        // 1-9 are the main tabs, the hundreds belong to the sub panels
        switch (aTabTag.getIndexTag()) {
            // Ids that open a sub panel also hide the main row through onBarAnimChange(false).
            case 1:
                onClipTabSelected();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            case 2:
                onAudioTabSelected();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            // The text button opens the text-add panel through onTabReset, which sets
            // TAB_TEXT_ADD.
            case 3:
                onTabReset();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            // Id 4 opens the sticker panel through onOtherTabSelected, which sets TAB_STICKER.
            case 4:
                onOtherTabSelected();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            // Canvas (id 5) opens the ratio panel through the callback and leaves currentTab as it is.
            case 5:
                if (tabCallback != null) tabCallback.onScaleClick();
                break;
            case 6:
                showAdjustTab();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            case 7:
                showFilterTab();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            // Id 8 asks the listener to save the current frame as a picture and does not change
            // the panel.
            case 8:
                onSaveFrame();
                break;
            case 9:
                showMosaicTab();
                if (tabCallback != null) tabCallback.onBarAnimChange(false);
                break;
            // Sub-row ids never change currentTab. Ids 102, 105 and 106 go through this view's
            // MainTabChangeIml methods to tabChangeListener, and the remaining ids call
            // tabCallback directly.
            case 101:
                if (tabCallback != null) tabCallback.onCutClick();
                break;
            case 102:
                onSplitClip();
                break;
            case 103:
                if (tabCallback != null) tabCallback.onSpeedClick();
                break;
            case 104:
                if (tabCallback != null) tabCallback.onVideoVolumeClick();
                break;
            case 105:
                onDeleteClip();
                break;
            case 106:
                onCopyClip();
                break;
            case 107:
                if (tabCallback != null) tabCallback.onTurnClick();
                break;
            // Id 109 asks the listener for a freeze frame and leaves the panel open.
            case 109:
                onFreezeFrame();
                break;
            case 201:
                if (tabCallback != null) tabCallback.onAddMusicClick();
                break;
            case 202:
                if (tabCallback != null) tabCallback.onMusicSpecialClick();
                break;
            case 203:
                if (tabCallback != null) tabCallback.onMusicVideoClick();
                break;
            case 204:
                if (tabCallback != null) tabCallback.onAudioRecordClick();
                break;
            case 301:
                // 文字添加
                if (tabCallback != null) tabCallback.onAddTextClick();
                break;
            case 401:
                if (tabCallback != null) tabCallback.onCustomStickerClick();
                break;
            case 402:
                // 贴纸记录
                if (tabCallback != null) tabCallback.onStickerHistoryClick();
                break;
            case 501:
                if (tabCallback != null) tabCallback.onAudioEditClick();
                break;
            case 502:
                if (tabCallback != null) tabCallback.onAudioVolumeClick();
                break;
            case 503:
                if (tabCallback != null) tabCallback.onAudioWhineClick();
                break;
            case 504:
                if (tabCallback != null) tabCallback.onAudioDeleteClick();
                break;
            case 601:
                // Ids 601 to 603 share one callback and differ only in the TxtEdit value passed to
                // it.
                if (tabCallback != null) tabCallback.onTextEditClick(TxtEdit.TXT_STYLE);
                break;
            case 602:
                if (tabCallback != null) tabCallback.onTextEditClick(TxtEdit.TXT_SCRIPT);
                break;
            case 603:
                if (tabCallback != null) tabCallback.onTextEditClick(TxtEdit.TXT_COLOR);
                break;
            case 605:
                if (tabCallback != null) tabCallback.onTextClearClick();
                break;
            case 701:
                if (tabCallback != null) tabCallback.onBackColorClick();
                break;
            // The order of case labels does not matter to the switch. Id 703 is handled the same
            // whether it is listed before or after 702.
            case 703:
                if (tabCallback != null) tabCallback.onBackVideoClick();
                break;
            case 702:
                if (tabCallback != null) tabCallback.onBackTypeClick();
                break;
            case 801:
                if (tabCallback != null) tabCallback.onFilterClick();
                break;
            case 802:
                if (tabCallback != null) tabCallback.onFilterColorClick();
                break;
            case 901:
                if (tabCallback != null) tabCallback.onSpecialFontClick();
                break;
            case 902:
                if (tabCallback != null) tabCallback.onSpecialStickerClick();
                break;
        }
    }

    /**
     * Every query compares currentTab only. Because the state starts at TAB_NONE, all of them,
     * isMainTab included, return false until the first panel change.
     */
    public boolean isTextStyleTab() {
        return currentTab == TAB_TEXT_STYLE;
    }

    public boolean isCutTab() {
        return currentTab == TAB_CUT;
    }

    public boolean isMainTab() {
        return currentTab == TAB_MAIN;
    }

    /**
     * True for both text panels. For example, currentTab 7 (TAB_TEXT_STYLE) makes this true and
     * isTextAddTab false.
     */
    public boolean isTextTab() {
        return currentTab == TAB_TEXT_ADD || currentTab == TAB_TEXT_STYLE;
    }

    public boolean isStickerTab() {
        return currentTab == TAB_STICKER;
    }

    public boolean isTextAddTab() {
        return currentTab == TAB_TEXT_ADD;
    }

    @Override
    public void onFreezeFrame() {
        if (tabChangeListener != null) tabChangeListener.onFreezeFrame();
    }

    /**
     * Opens the sticker panel, with the same order of steps as onClipTabSelected: state first,
     * then the listener, then onTabChanged.
     */
    @Override
    public void onOtherTabSelected() {
        int oldTab = currentTab;
        currentTab = TAB_STICKER;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_STICKER));
        if (tabChangeListener != null) tabChangeListener.onOtherTabSelected();
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Returns to TAB_MAIN by emptying the sub row and hiding its container.
     * onBarAnimChange(true) runs before the listener and onTabChanged, so both already see the
     * main row restored.
     */
    @Override
    public void onClipTabUnselected() {
        int oldTab = currentTab;
        currentTab = TAB_MAIN;
        // Passing an empty list removes the sub row's buttons. Hiding the container alone would
        // leave the old buttons in place for the next time it is shown.
        tabBar.setTabs(new ArrayList<>());
        changePanel.setVisibility(GONE);
        if (tabCallback != null) tabCallback.onBarAnimChange(true);
        if (tabChangeListener != null) tabChangeListener.onClipTabUnselected();
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Opens the text-add panel and sets TAB_TEXT_ADD. It is reached from main button 3 and from
     * onBackPressed on TAB_TEXT_STYLE, where onTabChanged receives (4, 7).
     */
    @Override
    public void onTabReset() {
        int oldTab = currentTab;
        currentTab = TAB_TEXT_ADD;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_TEXT_ADD));
        if (tabChangeListener != null) tabChangeListener.onTabReset();
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Returns false when it handled the press by moving to another panel, and true only at
     * TAB_MAIN or TAB_NONE. For example, on TAB_STICKER the first press returns false and leaves
     * the view at TAB_MAIN, and a second press returns true.
     */
    public boolean onBackPressed() {
        switch (currentTab) {
            case TAB_CUT:
            case TAB_MUSIC:
            case TAB_TEXT_ADD:
            case TAB_STICKER:
                onClipTabUnselected();
                return false;
            case TAB_TEXT_STYLE:
                onTabReset();
                return false;
            // Audio edit steps back to the music panel.
            case TAB_AUDIO_EDIT:
                onAudioTabSelected();
                return false;
            case TAB_ADJUST:
            case TAB_FILTER:
            case TAB_MOSAIC:
                onClipTabUnselected();
                return false;
            case TAB_MAIN:
            default:
                return true;
        }
    }

    /**
     * Has no button id of its own, so it is only entered by calls from outside this view. Like the
     * other show*Tab helpers, it notifies tabCallback but not tabChangeListener.
     */
    public void showAudioEditTab() {
        int oldTab = currentTab;
        currentTab = TAB_AUDIO_EDIT;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_AUDIO_EDIT));
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * Entered only from outside this view. A later back press from this panel goes to the text-add
     * panel through onTabReset.
     */
    public void showTextStyleTab() {
        int oldTab = currentTab;
        currentTab = TAB_TEXT_STYLE;
        changePanel.setVisibility(VISIBLE);
        tabBar.setTabs(buildTabs(TAB_TEXT_STYLE));
        if (tabCallback != null) tabCallback.onTabChanged(currentTab, oldTab);
    }

    /**
     * False only for the sticker and both text panels. Every other state, including TAB_NONE and
     * TAB_MAIN, returns true.
     */
    public boolean isPanelCollapsible() {
        return currentTab != TAB_STICKER && currentTab != TAB_TEXT_ADD && currentTab != TAB_TEXT_STYLE;
    }

    /**
     * Replaces any earlier callback, and null detaches it. Each use is null-checked, so a missing
     * callback drops events silently.
     */
    public void setMainBottomTabCallback(MainBottomTabCallback callback) {
        this.tabCallback = callback;
    }

    /**
     * Replaces any earlier listener. It receives only the re-emitted MainTabChangeIml events,
     * never onTabChanged.
     */
    public void setMainTabChangeIml(MainTabChangeIml listener) {
        this.tabChangeListener = listener;
    }
}
