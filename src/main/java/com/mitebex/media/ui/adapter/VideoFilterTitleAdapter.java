/*
 * Lists filter group names with one highlighted. A tap on another group stores it, refreshes and
 * notifies the listener, and setSelected sets the highlight from outside. While nothing is
 * selected, the first row is highlighted.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.FilterBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoFilterTitleAdapter extends RvBaseAdapter<FilterBean> {


    /**
     * Compared by reference; null until a tap or a call to setSelected.
     */
    private FilterBean selected;

    @Override
    protected void onItemClick(FilterBean filterBean, RvBaseHolder<FilterBean> holder,
                               View itemView, RvBaseAdapter<FilterBean> adapter) {
        // Re-tapping the selected group returns before the listener runs.
        if (selected == filterBean) {
            return;
        }
        selected = filterBean;
        refresh();
        super.onItemClick(filterBean, holder, itemView, adapter);
    }


    public void setSelected(FilterBean selected) {
        this.selected = selected;
        refresh();
    }

    public VideoFilterTitleAdapter(Context c, OnItemClickListener<FilterBean> onItemClickListener) {
        super(c, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<FilterBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<FilterBean>(inflate(R.layout.item_video_filter_title, parent)) {

            TextView titleText;

            @Override
            public void initView() {
                titleText = findView(R.id.tv_filter_title);
            }

            @Override
            public void bindData(FilterBean filterBean, RvBaseAdapter adapter, int position) {
                titleText.setText(filterBean.getName());
                // With no selection, the row at position 0 is highlighted as a default, but
                // selected stays null until a tap or setSelected.
                if (selected == null && position == 0) {
                    setSelectState(true);
                } else if (selected == filterBean) {
                    setSelectState(true);
                } else {
                    setSelectState(false);
                }
            }

            @Override
            public void setSelectState(boolean selected) {
                // Setting the selected state on the title lets its styling show the highlight.
                titleText.setSelected(selected);
            }
        };
    }


}
