/*
 * Edits the selected timeline caption's text and style while keeping the live caption object and
 * its CaptionInfo record in step. Setters generally return early when nothing is selected or no
 * info exists, then change the caption and/or its info, then call notifyPlayCallback so playback
 * is refreshed. Alignment is worked out from the caption's bounding-rectangle vertices:
 * computeAlignOffset turns one request into a translation and merges it with the previous one
 * (lastAlign) into a combined positionMode, which applyStyleToAll replays on every other caption
 * through computeSyncTranslation. A small drag state, driven by handleTouch, onCaptionChanged and
 * onGestureEnd, decides when the input dialog reopens after a gesture. Mode changes reset
 * alignment state, and mode 2 snapshots the info so restoreInitialInfo can roll back.
 */
package com.mitebex.media.ui.funs.built;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.mitebex.media.ui.dialog.TxtInputDialog2;
import com.mitebex.media.ui.funs.TxtPositionModel;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ColorUtil;
import com.nv.sdk.utils.Util;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.Collections;
import java.util.List;

/**
 * 字幕-显示和处理时间线上添加的标题
 */
public class BuidTxtIml extends BuiltTxt implements TxtInputDialog2.TxtInputCallback {
    // 拖动开始
    private static final int STATE_START = 1;
    // 拖动中
    private static final int STATE_MOVING = 2;
    //编辑中
    private static final int STATE_EDITING = 3;

    // 原始字幕
    protected CaptionInfo initialInfo;
    /**
     * Gets onResult whenever selection, text, tap or stop events change whether a caption is being
     * edited, and onRequestEdit from notifyEditRequested; may be null, and every use here checks
     * for that first.
     */
    protected OnTxtImlCallback imlCallback;
    /**
     * Notified only from onAdd, and only for non-empty text.
     */
    private OnTxtAddCallback addCallback;
    // 输入框
    protected TxtInputDialog2 inputDialog;
    // 上一次对齐方式
    protected int lastAlign = -1;
    // 位置模式
    protected int positionMode = -1;
    /**
     * Keyed by each callback's hashCode, so registering a second callback with the same hash code
     * replaces the first in that slot.
     */
    private SparseArray<OnTxtRemoveCallback> removeCallbacks = new SparseArray<>();
    // 拖动状态
    private int dragState;

    /**
     * In mode 1 the dialog reopens only if dragState is MOVING or EDITING when the gesture ends; a
     * START left by a touch release skips it. Modes 2 and 3 reopen the dialog without checking
     * imlCallback, and any other mode does nothing.
     */
    @Override
    public void onGestureEnd() {
        if (selectedObject == null) {
            return;
        }
        if (mode == 1) {
            if (dragState == STATE_MOVING) {
                dragState = STATE_EDITING;
            }
            if (dragState == STATE_EDITING && imlCallback != null) {
                //拖动结束后，恢复显示输入框
                reopenInputDialog();
            }
            // Left at MOVING after every mode-1 gesture end, so the next gesture end reopens the
            // dialog unless a release sets START in between.
            dragState = STATE_MOVING;
        } else if (mode == 2 || mode == 3) {
            //重新显示输入框
            reopenInputDialog();
        }

    }

    @Override
    protected void handleTouch(PointF point, boolean pressed) {
        // Press marks a drag as under way; release returns to START, which onCaptionChanged then
        // leaves untouched.
        if (pressed) {
            dragState = STATE_MOVING;
        } else {
            dragState = STATE_START;
        }
    }


    /**
     * Returns {inPoint, outPoint} of the selected caption, or {-1, -1} when nothing is selected.
     */
    private long[] getInOutPoints() {
        long[] range = new long[2];
        if (selectedObject == null) {
            range[0] = -1;
            range[1] = -1;
        } else {
            range[0] = selectedObject.getInPoint();
            range[1] = selectedObject.getOutPoint();
        }
        return range;
    }

    /**
     * 对齐方式：1左 2水平居中 3右 4顶部 5垂直居中 6底部；
     * 组合后的位置模式：7/8/9 左+上/中/下，19/20/21 水平居中+上/中/下，16/17/18 右+上/中/下
     */
    private PointF computeAlignOffset(NvsTimelineCaption caption, int alignFlag) {
        // Vertices are in frame coordinates centred on the origin, with y growing upward (the top
        // case moves the highest y to +halfHeight). Fewer than four vertices gives null. After
        // sorting by x, element 0 is the leftmost vertex and element 3 the rightmost; after
        // sorting by y, element 0 is the lowest and element 3 the highest.
        List<PointF> list = caption.getBoundingRectangleVertices();
        if (list == null || list.size() < 4) {
            return null;
        }
        PointF pointF = null;
        // Starts as the raw flag and becomes a combined mode only when lastAlign is on the other
        // axis; a same-axis or unset lastAlign keeps the raw flag. An unknown flag still lands
        // here and the method returns null.
        positionMode = alignFlag;
        switch (alignFlag) {
            case TxtPositionModel.ALIGN_LEFT:
                Collections.sort(list, new Util.PointXComparator());
                // Moves the left edge onto -halfWidth. With imageWidth 1280 (half 640, integer
                // division) and leftmost x -200: dx = -(640 + -200) = -440, so the edge ends at
                // -640.
                float dx = -(timeline.getVideoRes().imageWidth / 2 + list.get(0).x);
                pointF = new PointF(dx, 0);
                // 将位置模式转为左对齐
                if (lastAlign == TxtPositionModel.ALIGN_TOP) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_TOP;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_VERTICAL) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_CENTER;
                } else if (lastAlign == TxtPositionModel.ALIGN_BOTTOM) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_BOTTOM;
                }
                break;
            case TxtPositionModel.ALIGN_CENTER_HORIZONTAL:
                Collections.sort(list, new Util.PointXComparator());
                // Moves the box centre onto x = 0. Leftmost -200, rightmost 100: width 300, centre
                // -200 + 150 = -50, so dx = 50.
                float dx1 = -((list.get(3).x - list.get(0).x) / 2 + list.get(0).x);
                pointF = new PointF(dx1, 0);
                // 将位置模式转为居中对齐
                if (lastAlign == TxtPositionModel.ALIGN_TOP) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_TOP;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_VERTICAL) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_CENTER;
                } else if (lastAlign == TxtPositionModel.ALIGN_BOTTOM) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_BOTTOM;
                }
                break;
            case TxtPositionModel.ALIGN_RIGHT:
                Collections.sort(list, new Util.PointXComparator());
                // Moves the right edge onto +halfWidth. With half 640 and rightmost x 100, dx =
                // 540.
                float dx2 = timeline.getVideoRes().imageWidth / 2 - list.get(3).x;
                pointF = new PointF(dx2, 0);
                // 将位置模式转为右对齐
                if (lastAlign == TxtPositionModel.ALIGN_TOP) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_TOP;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_VERTICAL) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_CENTER;
                } else if (lastAlign == TxtPositionModel.ALIGN_BOTTOM) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_BOTTOM;
                }
                break;
            case TxtPositionModel.ALIGN_TOP:
                Collections.sort(list, new Util.PointYComparator());
                float textHeight = list.get(3).y - list.get(0).y;
                // Reduces to halfHeight minus the highest y. With imageHeight 720 (half 360),
                // lowest -50 and highest 30: textHeight 80, dy = 360 + 50 - 80 = 330, putting the
                // top edge at 360.
                float dy = timeline.getVideoRes().imageHeight / 2 - list.get(0).y - textHeight;
                pointF = new PointF(0, dy);
                // 将位置模式转为顶部对齐
                if (lastAlign == TxtPositionModel.ALIGN_LEFT) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_TOP;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_HORIZONTAL) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_TOP;
                } else if (lastAlign == TxtPositionModel.ALIGN_RIGHT) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_TOP;
                }
                break;
            case TxtPositionModel.ALIGN_CENTER_VERTICAL:
                Collections.sort(list, new Util.PointYComparator());
                // Same centring as the horizontal case, on y: lowest -50, highest 30 gives centre
                // -10 and dy = 10.
                float dy1 = -((list.get(3).y - list.get(0).y) / 2 + list.get(0).y);
                pointF = new PointF(0, dy1);
                // 将位置模式转为垂直居中
                if (lastAlign == TxtPositionModel.ALIGN_LEFT) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_CENTER;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_HORIZONTAL) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_CENTER;
                } else if (lastAlign == TxtPositionModel.ALIGN_RIGHT) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_CENTER;
                }
                break;
            case TxtPositionModel.ALIGN_BOTTOM:
                Collections.sort(list, new Util.PointYComparator());
                float height = list.get(3).y - list.get(0).y;
                // Reduces to -(halfHeight + lowest y), moving the bottom edge onto -halfHeight.
                // With half 360 and lowest y -50, dy2 = -310.
                float dy2 = -(timeline.getVideoRes().imageHeight / 2 + list.get(3).y - height);
                pointF = new PointF(0, dy2);
                // 将位置模式转为底部对齐
                if (lastAlign == TxtPositionModel.ALIGN_LEFT) {
                    positionMode = TxtPositionModel.ALIGN_LEFT_BOTTOM;
                } else if (lastAlign == TxtPositionModel.ALIGN_CENTER_HORIZONTAL) {
                    positionMode = TxtPositionModel.ALIGN_CENTER_BOTTOM;
                } else if (lastAlign == TxtPositionModel.ALIGN_RIGHT) {
                    positionMode = TxtPositionModel.ALIGN_RIGHT_BOTTOM;
                }
                break;
        }
        // Null for an unrecognised flag or missing vertices; only one axis is non-zero in each
        // case.
        return pointF;
    }

    /**
     * 按当前位置模式计算其他字幕需要平移的距离
     */
    private PointF computeSyncTranslation(NvsTimelineCaption caption) {
        // Uses the stored positionMode rather than a new flag, so the combined mode from
        // setAlignment is replayed on another caption measured by that caption's own bounds. Half
        // sizes use integer division, for example 1080 / 2 = 540.
        int halfWidth = timeline.getVideoRes().imageWidth / 2;
        int halfHeight = timeline.getVideoRes().imageHeight / 2;
        List<PointF> list = caption.getBoundingRectangleVertices();
        if (list == null || list.size() < 4) {
            return null;
        }
        float dx1 = 0;
        float dy1 = 0;
        // Formulas match computeAlignOffset. Combined modes fill both axes; a single-axis mode
        // leaves the other at 0, and an unset mode (-1) falls through to (0, 0).
        switch (positionMode) {
            case TxtPositionModel.ALIGN_LEFT:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -(halfWidth + list.get(0).x);
                break;
            case TxtPositionModel.ALIGN_CENTER_HORIZONTAL:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -((list.get(3).x - list.get(0).x) / 2 + list.get(0).x);
                break;
            case TxtPositionModel.ALIGN_RIGHT:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = halfWidth - list.get(3).x;
                break;
            case TxtPositionModel.ALIGN_TOP:
                Collections.sort(list, new Util.PointYComparator());
                dy1 = halfHeight - list.get(0).y - (list.get(3).y - list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_CENTER_VERTICAL:
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -((list.get(3).y - list.get(0).y) / 2 + list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_BOTTOM:
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -(halfHeight + list.get(3).y - (list.get(3).y - list.get(0).y));
                break;
            case TxtPositionModel.ALIGN_LEFT_TOP:
                // Each sort reorders the same list, so the x offset must be read before re-sorting
                // by y. The ALIGN_CENTER_TOP and ALIGN_CENTER_BOTTOM cases do y first, which gives
                // the same result.
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -(halfWidth + list.get(0).x);
                Collections.sort(list, new Util.PointYComparator());
                dy1 = halfHeight - list.get(0).y - (list.get(3).y - list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_LEFT_CENTER:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -(halfWidth + list.get(0).x);
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -((list.get(3).y - list.get(0).y) / 2 + list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_LEFT_BOTTOM:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -(halfWidth + list.get(0).x);
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -(halfHeight + list.get(3).y - (list.get(3).y - list.get(0).y));
                break;
            case TxtPositionModel.ALIGN_RIGHT_TOP:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = halfWidth - list.get(3).x;
                Collections.sort(list, new Util.PointYComparator());
                dy1 = halfHeight - list.get(0).y - (list.get(3).y - list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_RIGHT_CENTER:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = halfWidth - list.get(3).x;
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -((list.get(3).y - list.get(0).y) / 2 + list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_RIGHT_BOTTOM:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = halfWidth - list.get(3).x;
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -(halfHeight + list.get(3).y - (list.get(3).y - list.get(0).y));
                break;
            case TxtPositionModel.ALIGN_CENTER_TOP:
                Collections.sort(list, new Util.PointYComparator());
                dy1 = halfHeight - list.get(0).y - (list.get(3).y - list.get(0).y);
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -((list.get(3).x - list.get(0).x) / 2 + list.get(0).x);
                break;
            case TxtPositionModel.ALIGN_CENTER_CENTER:
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -((list.get(3).x - list.get(0).x) / 2 + list.get(0).x);
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -((list.get(3).y - list.get(0).y) / 2 + list.get(0).y);
                break;
            case TxtPositionModel.ALIGN_CENTER_BOTTOM:
                Collections.sort(list, new Util.PointYComparator());
                dy1 = -(halfHeight + list.get(3).y - (list.get(3).y - list.get(0).y));
                Collections.sort(list, new Util.PointXComparator());
                dx1 = -((list.get(3).x - list.get(0).x) / 2 + list.get(0).x);
                break;
        }
        return new PointF(dx1, dy1);
    }


    /**
     * A change after a release (START) is not treated as a drag; otherwise the state goes back to
     * MOVING, which also turns a pending EDITING back into MOVING.
     */
    @Override
    void onCaptionChanged() {
        if (dragState != STATE_START) {
            dragState = STATE_MOVING;
        }
    }

    /**
     * 获取字幕信息
     */
    public CaptionInfo getCaptionInfo() {
        // Null when nothing is selected or when TimelineUtil2 finds no info for the caption.
        if (selectedObject == null) {
            return null;
        }
        return TimelineUtil2.getCaptionInfo(selectedObject);
    }

    /**
     * Requires both a selection and its info, yet the path itself is read from the caption object,
     * not from the info.
     */
    public String getFontPath() {
        if (selectedObject == null) {
            return "";
        }
        if (TimelineUtil2.getCaptionInfo(selectedObject) == null) {
            return "";
        }
        return selectedObject.getFontFilePath();
    }

    @Override
    protected void onSelectChanged(boolean cleared) {
        // A cleared selection always reports false; otherwise the result reports whether a caption
        // is selected, and playback is refreshed with getDefaultLineCount as the last argument
        // where the setters pass 2.
        if (imlCallback != null) {
            if (!cleared) {
                imlCallback.onResult(selectedObject != null);
                notifyPlayCallback(getTimelineStart(), getTimelineDuration(), true, getDefaultLineCount());
            } else {
                imlCallback.onResult(false);
            }
        }
    }

    public void changeStyle(String packageId, boolean resetFont) {
        if (selectedObject == null) {
            return;
        }
        // Read before the caption is removed, because the re-added caption is built from this
        // info.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);

        if (captionInfo == null) {
            return;
        }
        // Scale, rotation, translation and size are reset on the info so the new style is not
        // mixed with the old caption's geometry.
        captionInfo.setCaptionStyleUuid(packageId);
        captionInfo.setScaleFactorX(1);
        captionInfo.setScaleFactorY(1);
        captionInfo.setRotation(0);
        captionInfo.setTranslation(null);
        captionInfo.setCaptionSize(-1);
        // The old object is no longer on the timeline after removal, so selectedObject must be
        // replaced with the newly added caption before it is used again.
        timeline.removeCaption(selectedObject);
        selectedObject = TimelineUtil2.addCaption(timeline, captionInfo);
        onSpanObjectChanged(selectedObject);
        // Refresh runs from the new caption's in point over the full timeline duration.
        notifyPlayCallback(selectedObject.getInPoint(), timeline.getDuration(), true, 2);
    }

    /**
     * Only the info is changed here; the caption object is not touched directly and
     * TimelineUtil2.refreshCaption is called afterwards.
     */
    public void setColorAlpha(int alpha) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        captionInfo.setCaptionColorAlpha(alpha);
        TimelineUtil2.refreshCaption(selectedObject);
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Does nothing while the info has shadow off. The new x is paired with the stored y, so the
     * other axis is kept; stored y -7 and shadowX 10 gives offset (10, -7).
     */
    public void setShadowX(int shadowX) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        if (captionInfo.isShadow()) {
            PointF shadowOffset = new PointF(shadowX, captionInfo.getShadowY());
            selectedObject.setShadowOffset(shadowOffset);
            captionInfo.setShadowX(shadowX);
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
        }
    }

    /**
     * Mirror of setShadowX: keeps the stored x and replaces y, only while shadow is on.
     */
    public void setShadowY(int shadowY) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        if (captionInfo.isShadow()) {
            PointF shadowOffset = new PointF(captionInfo.getShadowX(), shadowY);
            selectedObject.setShadowOffset(shadowOffset);
            captionInfo.setShadowY(shadowY);
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
        }
    }

    /**
     * Defaults to 100 when there is no selection or no info.
     */
    public int getCaptionColorAlpha() {
        if (selectedObject == null) {
            return 100;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return 100;
        }
        return captionInfo.getCaptionColorAlpha();
    }

    /**
     * Like setColorAlpha, writes only the info and then calls refreshCaption.
     */
    public void setCaptionColor(String color) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        captionInfo.setCaptionColor(color);
        TimelineUtil2.refreshCaption(selectedObject);
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Sets the font on both the caption object and the info, then calls onSpanObjectChanged, as
     * after style, alignment and text changes.
     */
    public void setFontPath(String fontPath) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        selectedObject.setFontByFilePath(fontPath);
        captionInfo.setCaptionFont(fontPath);
        onSpanObjectChanged(selectedObject);
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * computeAlignOffset must run before lastAlign is updated, because it reads the previous
     * alignment to build positionMode; ALIGN_TOP followed by ALIGN_LEFT yields ALIGN_LEFT_TOP. The
     * info then takes the caption's resulting translation, so it holds the total position, not
     * just this step.
     */
    public void setAlignment(int alignment) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        PointF pointF = computeAlignOffset(selectedObject, alignment);
        lastAlign = alignment;
        selectedObject.translateCaption(pointF);
        onSpanObjectChanged(selectedObject);
        captionInfo.setTranslation(selectedObject.getCaptionTranslation());
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * True only when the info has a non-empty style uuid, the asset manager finds an asset for it
     * with the type argument shown, and that asset's isVipOnly equals 1.
     */
    public boolean isVipStyle() {
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(captionInfo.getCaptionStyleUuid())) {
            NvAsset asset = NvAssetManager.getInstance().findAsset(captionInfo.getCaptionStyleUuid(), 3);
            return asset != null && asset.isVipOnly == 1;

        }
        return false;
    }

    /**
     * True when the info holds a non-empty font path.
     */
    public boolean hasCustomFont() {
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(captionInfo.getCaptionFont());
    }

    /**
     * True when either the text colour or the outline colour equals one of the two literals
     * exactly; TextUtils.equals is case-sensitive, so a different letter case would not match.
     */
    public boolean hasPresetColor() {
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return false;
        }
        return TextUtils.equals(captionInfo.getCaptionColor(), "#eb6100") || TextUtils.equals(captionInfo.getCaptionColor(), "#2da2b4") ||
                TextUtils.equals(captionInfo.getOutlineColor(), "#eb6100") || TextUtils.equals(captionInfo.getOutlineColor(), "#2da2b4");
    }

    private boolean isPresetColor(String color) {
        return TextUtils.equals("#eb6100", color) || TextUtils.equals("2da2b4", color);
    }

    /**
     * Removes by the callback's hashCode, the same key used when registering; the argument must
     * not be null.
     */
    public void unregisterRemoveCallback(OnTxtRemoveCallback removeCallback) {
        removeCallbacks.remove(removeCallback.hashCode());
    }


    /**
     * 设置字幕编辑回调
     */
    public void setImlCallback(OnTxtImlCallback imlCallback) {
        this.imlCallback = imlCallback;
    }


    @Override
    public void onModeChanged(int mode) {
        super.onModeChanged(mode);
        // Cleared so the first alignment in the new mode does not combine with one chosen earlier,
        // and so applyStyleToAll skips repositioning until an alignment is chosen again.
        lastAlign = -1;
        positionMode = -1;
        if (mode == 2) {
            CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
            if (info != null) {
                // Snapshot taken on entering mode 2. A clone is stored so later edits to the live
                // info do not change it. initialInfo is set only here, so it stays unset if mode 2
                // was never entered with a selection that has its info.
                initialInfo = info.clone();
            }
        }
        // Skipped when showInputDialog has not run yet; the dialog is told whether it is first
        // shown in mode 3.
        if (inputDialog != null) {
            inputDialog.setFirstShowInNewUi(mode == 3);
        }
    }

    @Override
    public void onTextResult(String txt, boolean isNew) {
        if (selectedObject == null) {
            return;
        }
        if (isNew) {
            selectedObject.setText(txt);
        } else {
            if (mode == 3) {
                // 编辑字幕内容
                selectedObject.setText(txt);
            } else if (selectedObject == currentCaption) {
                onShow();
            } else {
                selectedObject.setText(txt);
            }
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null) {
            captionInfo.setText(selectedObject.getText());
        }
        TimelineUtil2.refreshCaption(selectedObject);
        onSpanObjectChanged(selectedObject);
        if (selectedObject != null && imlCallback != null) {
            imlCallback.onResult(true);
        }
        // Passes 0L as the second argument where most setters pass the timeline duration.
        notifyPlayCallback(getTimelineStart(), 0L, true, 2);

    }

    /**
     * Only creates the dialog and registers this object for its text and add results;
     * showTxtDialog and reopenInputDialog use inputDialog without a null check, so this must run
     * first.
     */
    public void showInputDialog(Context context) {
        inputDialog = new TxtInputDialog2(context);
        inputDialog.setTxtInputCallback(this);
    }


    public void notifyEditRequested() {
        if (imlCallback != null) {
            imlCallback.onRequestEdit();
        }
    }

    /**
     * SparseArray.append falls back to put when the key is not larger than existing ones, so an
     * equal hash code replaces the earlier callback.
     */
    public void registerRemoveCallback(OnTxtRemoveCallback removeCallback) {
        removeCallbacks.append(removeCallback.hashCode(), removeCallback);
    }

    @Override
    public void applyVisibility(boolean show, boolean inputOpen) {
        drawRect.setVisibility(View.VISIBLE);
        if (!show) {
            drawRect.setDrawRect(null, getDefaultViewMode());
        }
        if (inputOpen && !show&&imlCallback != null) {
            imlCallback.onResult(false);
        }
        drawRect.setMuteVisible(false);
    }

    public void setPreviewEnabled(boolean visible) {

    }

    @Override
    public void onStop() {
        // After the base stop, reports that editing continues while a caption is still selected.
        super.onStop();
        if (selectedObject != null && imlCallback != null) {
            imlCallback.onResult(true);
        }
    }


    /**
     * Returns -1 with no selection. A playhead outside [inPoint, outPoint] (both ends inclusive)
     * is moved to inPoint + 40000: with in 2,000,000, out 5,000,000 and position 6,000,000, it
     * returns 2,040,000 and asks playback to run from there to the out point.
     */
    public long getClampedTime() {
        if (selectedObject == null) {
            return -1;
        }
        long time = TimelineUtil2.getCurrentPosition(timeline);
        if (time > selectedObject.getOutPoint() || time < selectedObject.getInPoint()) {
            notifyPlayCallback(selectedObject.getInPoint() + 40000L, selectedObject.getOutPoint(), true, 2);
            time = selectedObject.getInPoint() + 40000L;
        }
        onSpanObjectChanged(selectedObject);
        return time;
    }

    /**
     * Copies the snapshot taken in onModeChanged for mode 2 back into the live info, then
     * refreshes the caption, span and playback.
     */
    public void restoreInitialInfo() {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null) {
            captionInfo.cloneFrom(initialInfo);
            TimelineUtil2.refreshCaption(selectedObject);
            onSpanObjectChanged(selectedObject);
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
        }
    }

    /**
     * onResult carries whether a caption is currently selected for editing.
     */
    public interface OnTxtImlCallback {
        void onRequestEdit();

        void onResult(boolean result);
    }

    public interface OnTxtAddCallback {
        void onTxtAdded();
    }

    /**
     * Receives the mode that was active when the delete tap happened.
     */
    public interface OnTxtRemoveCallback {
        void txtRemove(int mode);
    }

    @Override
    protected int getDefaultViewMode() {
        return 0;
    }

    public void applyCaptionInfo(boolean next, boolean applyInNextCaption, boolean applyPosition) {
        if (selectedObject == null) {
            return;
        }
        // The selected caption's info goes to copyStyle first and defaultCaptionInfo second.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }
        copyStyle(captionInfo, defaultCaptionInfo);
    }

    @Override
    public void onDeleteTap() {
        // After the base delete, each registered callback gets the current mode, in ascending
        // hash-code order since SparseArray keeps keys sorted.
        super.onDeleteTap();
        for (int i = 0; i < removeCallbacks.size(); i++) {
            OnTxtRemoveCallback removeCallback = removeCallbacks.valueAt(i);
            removeCallback.txtRemove(mode);
        }
    }

    /**
     * Reads the flag from the caption object, not from the info.
     */
    public boolean isDrawShadow() {
        if (selectedObject == null) {
            return false;
        }
        return selectedObject.getDrawShadow();
    }

    public void setOutlineWidth(int outlineWidth) {
        if (selectedObject == null) {
            return;
        }
        // The caption object is changed even when no info exists; only the info update depends on
        // it.
        selectedObject.setOutlineWidth(outlineWidth);
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null) {
            captionInfo.setOutlineWidth(outlineWidth);
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    public void setOutlineAlpha(int alpha) {
        if (selectedObject == null) {
            return;
        }
        // Maps 0–100 onto 0–1; 50 becomes 0.5. The float cast matters, since integer 50 / 100
        // would give 0.
        NvsColor outlineColor = selectedObject.getOutlineColor();
        outlineColor.a = ((float) alpha) / 100;
        selectedObject.setOutlineColor(outlineColor);
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null) {
            captionInfo.setOutlineColorAlpha(alpha);
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Empty string when nothing is selected or no info exists.
     */
    public String getCaptionColor() {
        if (selectedObject == null) {
            return "";
        } else {
            CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
            if (captionInfo != null)
                return captionInfo.getCaptionColor();
        }
        return "";
    }

    /**
     * Read from the caption object, whereas getCaptionStyleUuid reads the info; the two can differ
     * after the info changes.
     */
    public String getStylePackageId() {
        if (selectedObject == null) {
            return "";
        }
        return selectedObject.getCaptionStylePackageId();
    }

    public String getCaptionStyleUuid() {
        // Empty string when the info lookup yields null.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return "";
        } else {
            return captionInfo.getCaptionStyleUuid();
        }
    }


    public boolean isItalic() {
        if (selectedObject == null) {
            return false;
        }
        return selectedObject.getItalic();
    }

    /**
     * Marks italic as used in the info through ATTRIBUTE_USED_FLAG; playback is refreshed even
     * with no selection.
     */
    public void setItalic(boolean italic) {
        if (selectedObject != null) {
            selectedObject.setItalic(italic);
            CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
            if (captionInfo != null) {
                captionInfo.setItalic(italic);
                captionInfo.setUsedIsItalicFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    public boolean isBold() {
        if (selectedObject == null) {
            return false;
        }
        return selectedObject.getBold();
    }

    /**
     * Same pattern as setItalic for bold, with its own used flag.
     */
    public void setBold(boolean bold) {
        if (selectedObject != null) {
            selectedObject.setBold(bold);
            CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
            if (captionInfo != null) {
                captionInfo.setBold(bold);
                captionInfo.setUsedIsBoldFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }


    /**
     * Sets whether the dialog is adding, then shows the caption's current text; requires a
     * selection and a dialog from showInputDialog.
     */
    public void showTxtDialog(boolean isNew) {
        if (selectedObject == null) {
            return;
        }
        inputDialog.setAdd(isNew);
        if (isNew) {
            inputDialog.showTxt(selectedObject.getText());
        } else {
            inputDialog.showTxt(selectedObject.getText());
        }
    }

    /**
     * 重新显示编辑输入框
     */
    public void reopenInputDialog() {
        // Always opens the dialog in edit mode, never as a new caption.
        showTxtDialog(false);
    }


    @Override
    public void onAdd(String txt) {
        // TextUtils.isEmpty is true for null as well as "", so neither triggers the add callback.
        if (addCallback != null && !TextUtils.isEmpty(txt)) {
            addCallback.onTxtAdded();
        }
    }

    public void setAddCallback(OnTxtAddCallback addCallback) {
        this.addCallback = addCallback;
    }

    @Override
    public void onTap(PointF pointF) {
        // After the base handles the tap, reports true only if a caption ended up selected.
        super.onTap(pointF);
        if (selectedObject != null && imlCallback != null) {
            imlCallback.onResult(true);
        }
    }

    /**
     * Enabling sets a fixed outline width of 8, and the info also gets alpha 100; disabling only
     * clears the flags and keeps the stored colour and width.
     */
    public void setOutlineEnabled(boolean enabled, String color) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (!enabled) {
            selectedObject.setDrawOutline(false);

            if (captionInfo != null) {
                captionInfo.setHasOutline(false);
            }
        } else {
            selectedObject.setDrawOutline(true);
            NvsColor color1 = ColorUtil.toNvsColor(color);
            selectedObject.setOutlineColor(color1);
            selectedObject.setOutlineWidth(8);

            if (captionInfo != null) {
                captionInfo.setHasOutline(true);
                captionInfo.setOutlineColor(color);
                captionInfo.setOutlineWidth(8);
                captionInfo.setOutlineColorAlpha(100);
            }
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Enabling sets a (7, -7) offset and black at 0.5 alpha on the caption object; disabling
     * leaves those values in place. The info records only the on/off flag and its used flag.
     */
    public void setShadowEnabled(boolean enabled) {
        if (selectedObject != null) {
            selectedObject.setDrawShadow(enabled);
            if (enabled) {
                PointF shadowOffset = new PointF(7, -7);
                NvsColor shadowColor = new NvsColor(0, 0, 0, 0.5f);
                selectedObject.setShadowOffset(shadowOffset);
                selectedObject.setShadowColor(shadowColor);
            }
            CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
            if (captionInfo != null) {
                captionInfo.setShadow(enabled);
                captionInfo.setUsedShadowFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Unlike setShadowEnabled, the info receives offset 7/-7, transparency 0.5 and the colour
     * string even when disabling, so setShadowX and setShadowY later find values to pair with.
     */
    public void setShadowEnabledWithColor(boolean enabled, String shadowColorString) {
        if (selectedObject != null) {
            selectedObject.setDrawShadow(enabled);
            if (enabled) {
                PointF shadowOffset = new PointF(7, -7);
                NvsColor shadowColor = ColorUtil.toNvsColor(shadowColorString);
                shadowColor.a = 0.5f;
                selectedObject.setShadowOffset(shadowOffset);
                selectedObject.setShadowColor(shadowColor);
            }
            CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
            if (captionInfo != null) {
                captionInfo.setShadowTrans(0.5f);
                captionInfo.setShadowColor(shadowColorString);
                captionInfo.setShadowY(-7);
                captionInfo.setShadowX(7);
                captionInfo.setShadow(enabled);
                captionInfo.setUsedShadowFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    /**
     * Needs shadow on and a non-empty stored shadow colour. The colour is rebuilt from the stored
     * string each time, so the new alpha replaces the old one rather than compounding; alpha 0.3
     * stores 0.3.
     */
    public void setShadowAlpha(float alpha) {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null && captionInfo.isShadow()) {
            if (!TextUtils.isEmpty(captionInfo.getShadowColor())) {
                NvsColor shadowColor = ColorUtil.toNvsColor(captionInfo.getShadowColor());
                shadowColor.a = alpha;
                selectedObject.setShadowColor(shadowColor);
                captionInfo.setShadowTrans(alpha);
                notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
            }
        }
    }

    /**
     * Walks every caption through getFirstCaption/getNextCaption, skipping the selected one. Style
     * fields are copied only into each info, and rebuildCaptions runs once after the loop. For
     * shadow only the on/off flag is copied, not its colour, offset or transparency.
     */
    public void applyStyleToAll() {
        if (selectedObject == null) {
            return;
        }
        CaptionInfo srcInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (srcInfo == null) {
            return;
        }
        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            if (caption != selectedObject) {
                //已有字幕使用最新的全局样式覆盖
                CaptionInfo targetInfo = TimelineUtil2.getCaptionInfo(caption);
                if (targetInfo != null) {
                    //如果对齐方式有过修改，字幕位置需要更新。
                    if (lastAlign > 0) {
                        // Each caption is measured by its own bounds under the shared
                        // positionMode, so captions of different sizes reach the same edge; the
                        // move is done before the style fields change.
                        PointF pt = computeSyncTranslation(caption);
                        caption.translateCaption(pt);
                        targetInfo.setTranslation(caption.getCaptionTranslation());
                    }
                    targetInfo.setCaptionStyleUuid(srcInfo.getCaptionStyleUuid());
                    targetInfo.setCaptionColor(srcInfo.getCaptionColor());
                    targetInfo.setCaptionColorAlpha(srcInfo.getCaptionColorAlpha());

                    targetInfo.setHasOutline(srcInfo.isHasOutline());
                    targetInfo.setOutlineColor(srcInfo.getOutlineColor());
                    targetInfo.setOutlineColorAlpha(srcInfo.getOutlineColorAlpha());
                    targetInfo.setOutlineWidth(srcInfo.getOutlineWidth());

                    targetInfo.setCaptionFont(srcInfo.getCaptionFont());
                    targetInfo.setBold(srcInfo.isBold());
                    targetInfo.setItalic(srcInfo.isItalic());
                    targetInfo.setShadow(srcInfo.isShadow());
                    targetInfo.setCaptionSize(srcInfo.getCaptionSize());
                }
            }

            caption = timeline.getNextCaption(caption);
        }
        TimelineUtil2.rebuildCaptions(timeline);
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }


}
