/*
 * Lists filter color choices as titles with an icon above them, highlighting the entry at
 * selectedPosition. A tap on a different entry moves the highlight, refreshes and notifies the
 * listener. The nested model class holds each entry's icon, title, code and value.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoFilterColorAdapter extends RvBaseAdapter<VideoFilterColorAdapter.FilterColorModel> {

    /**
     * Defaults to 0, so the first entry starts highlighted.
     */
    private int selectedPosition;

    @Override
    protected void onItemClick(FilterColorModel filterColorModel, RvBaseHolder<FilterColorModel> holder,
                               View itemView, RvBaseAdapter<FilterColorModel> adapter) {
        // Tapping the highlighted entry returns before the listener runs.
        if (selectedPosition == holder.getItemIndex()) {
            return;
        }
        selectedPosition = holder.getItemIndex();
        refresh();
        super.onItemClick(filterColorModel, holder, itemView, adapter);
    }

    public VideoFilterColorAdapter(Context c, OnItemClickListener<FilterColorModel> onItemClickListener) {
        super(c, onItemClickListener);
    }

    public void setSelectedPosition(int position) {
        // Only stores the index. Rows show the new highlight the next time they are bound, e.g.
        // after refresh.
        selectedPosition = position;
    }

    @Override
    protected RvBaseHolder<FilterColorModel> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<FilterColorModel>(inflate(R.layout.item_filter_color, parent)) {

            TextView titleText;

            @Override
            public void bindData(FilterColorModel filterColorModel, RvBaseAdapter adapter, int position) {
                titleText.setText(filterColorModel.title);
                // Puts the icon in the top compound drawable slot, above the title text.
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, filterColorModel.iconRes, 0, 0);
                setSelectState(selectedPosition == position);
            }

            @Override
            public void initView() {
                titleText = findView(R.id.tv_filter_color);
            }

            @Override
            public void setSelectState(boolean selected) {
                titleText.setSelected(selected);
            }
        };
    }


    public static class FilterColorModel {

        public int iconRes;
        public String title;
        public String value;
        public String code;

        /**
         * The parameters run icon, title, code, value, which differs from the field order, so
         * callers must pass code third and value last.
         */
        public FilterColorModel(int iconRes, String title, String code, String value) {
            this.iconRes = iconRes;
            this.title = title;
            this.code = code;
            this.value = value;
        }
    }
}
