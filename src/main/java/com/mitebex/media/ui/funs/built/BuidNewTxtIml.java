/*
 * Caption editing component that adds an on/off gate for taps on top of the inherited caption
 * behavior. Taps are ignored until setEnabled(true) and while mode is 2. Otherwise a tap outside
 * the current rectangle reselects through onDrawPoint, stops playback and syncs the span before
 * handleTouch runs. Text from the input dialog is written to the selected caption, copied into its
 * CaptionInfo and refreshed on the timeline, and then the dialog closes. duplicateCaption clones
 * the selected caption's info to start where the selection ends, and adds the copy to the
 * timeline, the shared caption data and the span list.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.PointF;

import com.mitebex.media.R;
import com.mitebex.media.ui.funs.built.info.CaptionTimeSpanInfo;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.Map;

public class BuidNewTxtIml extends BuidTxtIml {
    /**
     * Defaults to false, so onTap ignores every tap until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * 修改模式
     *
     * @param mode 模式
     */
    @Override
    public void onModeChanged(int mode) {
        this.mode = mode;
        attachTouchListener();
        // Both are reset to -1 on every mode change so no value from the previous mode carries
        // over.
        lastAlign = -1;
        positionMode = -1;

        // Entering mode 2 takes a snapshot of the selected caption's info into initialInfo.
        if (mode == 2) {
            CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
            if (info != null) {
                // Taken only when entering mode 2 with a selection that has its info. Otherwise
                // initialInfo keeps whatever it held before.
                initialInfo = info.clone();
            }
        }
    }

    /**
     * 未启用时不响应点击
     */
    @Override
    public void onTap(PointF point) {
        if (!enabled) {
            return;
        }

        // In mode 2 taps are swallowed entirely, with no reselection and no result callback.
        if (mode == 2) {
            return;
        }

        // A tap inside the current rectangle keeps the selection and goes straight to handleTouch
        // with exist set to true.
        boolean exist = drawRect.isPointInRect((int) point.x, (int) point.y);

        if (!exist) {
            onDrawPoint(point);

            // Playback stops only when the tap found a caption.
            if (selectedObject != null) {
                stopPlayback();
            }

            updateVisibility();
            syncSelectedSpan();
            if (selectedObject != null) {
                drawRect.setAlignIndex(selectedObject.getTextAlignment());
            }
        }

        handleTouch(point, exist);


        // Reports true whenever a caption is selected after the tap, whether it was just picked or
        // was already selected.
        if (selectedObject != null && imlCallback != null) {
            imlCallback.onResult(true);
        }
    }

    /**
     * Removes the selected caption, drops the selection, hides the panel and requests playback
     * over the whole timeline with a final argument of 2.
     */
    public void restoreCaption() {
        removeObject(selectedObject);
        clearSelection();
        setPanelVisible(false);
        notifyPlayCallback(getTimelineStart(), getTimelineDuration(), true, 2);
    }

    @Override
    public void onTextResult(String text, boolean reset) {
        LogUtils.debug("inputCallback ==> " + text + "    " + reset + "    " + (selectedObject == null) +
                "    " + (selectedObject == currentCaption) + "    " + inputDialog.isAdd());

        // Without a selection the text is dropped and onClose is never reached, so the dialog is
        // not closed here.
        if (selectedObject == null) {
            return;
        }

        // Reset input and edit input always overwrite the text; in add mode, while the selection
        // is still currentCaption, onShow runs instead and no text is set here.
        if (reset) {
            selectedObject.setText(text);
        } else if (inputDialog.isAdd()) {
            if (selectedObject == currentCaption) {
                onShow();
            } else {
                selectedObject.setText(text);
            }
        } else {
            selectedObject.setText(text);
        }


        // Copies the caption's resulting text back into its CaptionInfo so the stored data matches
        // the timeline object, including on the onShow path where the text was not set directly.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo != null) {
            captionInfo.setText(selectedObject.getText());
        }


        TimelineUtil2.refreshCaption(selectedObject);

        onSpanObjectChanged(selectedObject);

        if (selectedObject != null && imlCallback != null) {
            imlCallback.onResult(true);
        }
        notifyPlayCallback(getTimelineStart(), 0, true, 2);


        onClose();
    }

    public void duplicateCaption() {
        if (selectedObject == null) {
            return;
        }

        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(selectedObject);
        if (captionInfo == null) {
            return;
        }

        // Requires at least 1,000,000 timeline units after the selected caption's out point; e.g.
        // a 10,000,000 timeline with the caption ending at 9,500,000 leaves 500,000, so a toast is
        // shown and nothing is added.
        if (getTimelineDuration() - selectedObject.getOutPoint() < 1000000) {
            ToastUtils.show(R.string.clip_time_little);
            return;
        }

        CaptionInfo captionInfo2 = captionInfo.clone();
        captionInfo2.setInPoint(selectedObject.getOutPoint());
        // Clips the copy so it ends at the timeline end; e.g. in point 8,000,000 with duration
        // 4,000,000 on a 10,000,000 timeline becomes duration 2,000,000.
        if (captionInfo2.getInPoint() + captionInfo2.getDuration() > timeline.getDuration()) {
            captionInfo2.setDuration(timeline.getDuration() - captionInfo2.getInPoint());
        }

        NvsTimelineCaption newCaption = TimelineUtil2.addCaption(timeline, captionInfo2);
        // Registers the info in the shared TimelineData caption list alongside the timeline
        // object.
        TimelineData.instance().getCaptionData().add(captionInfo2);

        NvsTimelineTimeSpan newSpan = addTimeSpan(captionInfo2.getInPoint(), captionInfo2.getInPoint() + captionInfo2.getDuration());
        // If no span could be made, the caption stays on the timeline and in TimelineData but gets
        // no span entry and no play notification.
        if (newSpan == null) {
            return;
        }

        newSpan.refresh();

        spanInfoList.add(new CaptionTimeSpanInfo(newCaption, newSpan));
        notifyPlayCallback(getTimelineStart(), getTimelineDuration(), true, getDefaultLineCount());
    }

    /**
     * 先清空当前字幕，再应用参数
     *
     * @param params 参数
     */
    @Override
    public void applyParams(Map<String, Object> params) {
        // Cleared before the base applies the parameters, so currentCaption holds nothing from
        // earlier.
        currentCaption = null;
        super.applyParams(params);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
