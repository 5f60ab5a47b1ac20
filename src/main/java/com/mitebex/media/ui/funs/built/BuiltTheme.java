/*
 * Lets the user edit the text of theme captions on the timeline. onStart picks the caption at the
 * playhead whose category is 2 and whose role in the theme is nonzero. onSpanObjectChanged draws
 * its frame in the live window, and onTap opens the text dialog when a tap lands inside that
 * frame. onAdd stores the text in TimelineData as the theme title (role 1) or trailer (role 2),
 * reapplies the current theme, refreshes the preview and rebuilds the selection through onStop.
 * showInputDialog must run before onTap, because onTap uses the dialog that it creates.
 */
package com.mitebex.media.ui.funs.built;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.mitebex.media.R;
import com.mitebex.media.ui.dialog.TxtInputDialog2;
import com.mitebex.media.ui.funs.built.info.CaptionTimeSpanInfo;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;

public class BuiltTheme extends BaseBuilt<NvsTimelineCaption, CaptionTimeSpanInfo, CaptionInfo> implements TxtInputDialog2.TxtInputCallback {


    /**
     * Set only by showInputDialog, so it has to have been called before a tap inside the frame
     * reaches onTap.
     */
    private TxtInputDialog2 txtInputDialog;

    @Override
    public void onStart() {
        // Selection is rebuilt from scratch from whatever captions lie under the current playhead.
        long curTime = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineCaption> captions = timeline.getCaptionsByTimelinePosition(curTime);
        // A null list is handled like an empty one: nothing is selected.
        if (captions == null) {
            clearSelection();
            return;
        }
        int size = captions.size();
        if (size > 0) {
            int index = -1;
            // Takes the first caption in list order with category 2 and a nonzero role. If only
            // ordinary captions lie under the playhead, nothing is selected.
            for (int i = 0; i < size; i++) {
                NvsTimelineCaption caption = captions.get(i);
                if (caption.getCategory() == 2 && caption.getRoleInTheme() != 0) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                selectedObject = captions.get(index);
            } else {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    @Override
    public void onStop() {
        // Re-selects from the playhead before drawing, so the frame follows the theme caption now
        // under the playhead. With no selection, onSpanObjectChanged does nothing.
        onStart();
        onSpanObjectChanged(selectedObject);
        updateVisibility();
    }

    @Override
    public void onAdd(String text) {
        if (selectedObject == null) {
            return;
        }
        // Empty input falls back to the app name plus the theme title string, so the stored text
        // is never empty.
        if (TextUtils.isEmpty(text)) {
            String appName = Utils.getAppName(LibUtils.getContext());
            text = appName + ResourceUtils.getString(R.string.clip_string_theme_title);
        }
        // A role other than 1 or 2 stores nothing, but the theme is still reapplied below.
        if (selectedObject.getRoleInTheme() == 1) {
            TimelineData.instance().setThemeCptionTitle(text);
        } else if (selectedObject.getRoleInTheme() == 2) {
            TimelineData.instance().setThemeCptionTrailer(text);
        }
        String themePackageId = timeline.getCurrentThemeId();
        // With no current theme id, only TimelineData is updated and the theme is not reapplied.
        if (!TextUtils.isEmpty(themePackageId)) {
            TimelineUtil2.applyTheme(timeline, themePackageId);
        }
        long curTimelineTime = TimelineUtil2.getCurrentPosition(timeline);
        notifyPlayCallback(curTimelineTime, timeline.getDuration(), true, 2);
        // onStop selects the caption again and redraws its frame after the theme has been
        // reapplied.
        onStop();
    }


    @Override
    public void onTap(PointF p) {
        // Taps outside the drawn frame are ignored, because this builder never changes its
        // selection by tapping.
        boolean selected = drawRect.isPointInRect((int) p.x, (int) p.y);
        if (!selected) {
            return;
        }
        if (selectedObject == null) {
            return;
        }
        String text = selectedObject.getText();
        // Fills the dialog with the caption's current text.
        txtInputDialog.showTxt(text);
    }


    /**
     * Only creates the dialog in add mode with this as callback. It is shown from onTap,
     * and each call replaces the previous dialog.
     */
    public void showInputDialog(Context context) {
        txtInputDialog = new TxtInputDialog2(context);
        txtInputDialog.setTxtInputCallback(this);
        txtInputDialog.setAdd(true);
    }

    @Override
    protected int getDefaultViewMode() {
        // Passed to drawRect.setDrawRect in onSpanObjectChanged, whereas BuiltTxt passes 0.
        return 3;
    }

    @Override
    public void onModeChanged(int mode) {
        // Only reattaches the touch listener; the mode value is not stored.
        attachTouchListener();
    }

    @Override
    public void onTextResult(String txt, boolean isAdd) {

    }

    public boolean hasFirstCaption() {
        // True when the timeline has any caption at all, theme or ordinary.
        return timeline.getFirstCaption() != null;
    }

    @Override
    protected void onSpanObjectChanged(NvsTimelineCaption caption) {
        if (caption != null) {
            // Runs later on the live window's message queue, so the bounding box is read after the
            // calls that changed the caption have returned.
            liveWindow.post(new Runnable() {
                @Override
                public void run() {
                    // 开始绘制
                    List<PointF> boundingRectangleVertices = caption.getBoundingRectangleVertices();
                    // Fewer than four vertices cannot form a frame, so the previous frame is left
                    // as it is.
                    if (boundingRectangleVertices == null || boundingRectangleVertices.size() < 4) {
                        return;
                    }
                    List<PointF> boxPoints = new ArrayList<>();
                    for (int i = 0; i < boundingRectangleVertices.size(); i++) {
                        boxPoints.add(liveWindow.mapCanonicalToView(boundingRectangleVertices.get(i)));
                    }
                    drawRect.setDrawRect(boxPoints, getDefaultViewMode());

                }
            });
        }
    }

    @Override
    public int getDefaultLineCount() {
        return 2;
    }
}
