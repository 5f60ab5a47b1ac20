/*
 * Builds a tab of an icon above an 11sp single-line label. Every setter stores its value and then
 * calls applyState, which derives the icon, the label colour and the selected flag from the
 * current fields. The setters can therefore be called in any order.
 */
package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * Tab with an icon above its label. The icon follows the selection; the label colour follows it
 * only when setNeadChangeColor(true), otherwise it keeps the unselected colour.
 */
public class CleanTabView extends CleanBaseTable {

    private final ImageView iconView;
    private final TextView textView;
    private int normalIconRes;
    private int selectedIconRes;
    private int selectTxtColorRes;
    private int unSelectTxtColorRes;
    /**
     * True by default, so the label takes the selected colour when selected.
     */
    private boolean neadChangeColor = true;
    private boolean nowSelect;

    public CleanTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setMaxLines(1);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 4 dp between the icon and the label.
        textParams.topMargin = ResourceUtils.dp2px(4);
        addView(textView, textParams);
    }

    /**
     * @param textSizeSp label size in sp; 0 keeps the default
     */
    public void setTabData(int normalIconRes, int selectedIconRes, String text, int textSizeSp) {
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        textView.setText(text);
        // 0 or a negative size keeps the current size.
        if (textSizeSp > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
        applyState();
    }

    public void setSelectTxtColor(int colorRes) {
        this.selectTxtColorRes = colorRes;
        applyState();
    }

    public void setUnSelectTxtColor(int colorRes) {
        this.unSelectTxtColorRes = colorRes;
        applyState();
    }

    public void setNeadChangeColor(boolean neadChangeColor) {
        this.neadChangeColor = neadChangeColor;
        applyState();
    }

    public void setNowSelect(boolean nowSelect) {
        this.nowSelect = nowSelect;
        applyState();
    }

    @Override
    public String getTxt() {
        return textView.getText().toString();
    }

    private void applyState() {
        int icon = nowSelect ? selectedIconRes : normalIconRes;
        // Resource id 0 means not set, and the icon is left as it was.
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        // For example, with neadChangeColor false and the tab selected, the label still gets
        // unSelectTxtColorRes; only when both flags are true does it get selectTxtColorRes.
        int color = neadChangeColor && nowSelect ? selectTxtColorRes : unSelectTxtColorRes;
        // Colour id 0 means not set, and the label keeps its colour.
        if (color != 0) {
            textView.setTextColor(ContextCompat.getColor(getContext(), color));
        }
        // Marks the view itself selected as well, so state-list backgrounds or drawables follow
        // the selection.
        setSelected(nowSelect);
    }
}
