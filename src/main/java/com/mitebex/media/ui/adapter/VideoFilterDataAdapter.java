/*
 * Lists filters as preview images loaded from app assets, marking the selected one with a top
 * view. Unlike the other selectors here, a tap does not change the selection. onItemClick only
 * forwards taps on entries that are not selected to the listener. The selection changes only
 * through setSelected, which refreshes the rows, and getSelectedId and getSelected expose the
 * current choice.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.bean.FilterBean;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoFilterDataAdapter extends RvBaseAdapter<FilterBean.DataBean> {

    /**
     * Compared by reference with each bound entry; null when nothing is selected.
     */
    private FilterBean.DataBean selected;


    public String getSelectedId() {
        if (selected != null) {
            return selected.getId();
        } else {
            // With nothing selected, the id is the empty string.
            return "";
        }
    }

    @Override
    protected void onItemClick(FilterBean.DataBean dataBean, RvBaseHolder<FilterBean.DataBean> holder,
                               View itemView, RvBaseAdapter<FilterBean.DataBean> adapter) {
        // Taps on the selected entry stop here. Other taps go to the listener without changing
        // selected.
        if (dataBean == selected) {
            return;
        }
        super.onItemClick(dataBean, holder, itemView, adapter);
    }

    public void setSelected(FilterBean.DataBean selected) {
        this.selected = selected;
        refresh();
    }

    public VideoFilterDataAdapter(Context c, OnItemClickListener<FilterBean.DataBean> onItemClickListener) {
        super(c, onItemClickListener);
    }

    public FilterBean.DataBean getSelected() {
        return selected;
    }

    @Override
    protected RvBaseHolder<FilterBean.DataBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<FilterBean.DataBean>(inflate(R.layout.item_filter_data, parent)) {

            ImageView filterImage;
            View topView;

            @Override
            public void initView() {
                filterImage = findView(R.id.ivFilter);
                topView = findView(R.id.vTop);
            }

            @Override
            public void bindData(FilterBean.DataBean dataBean, RvBaseAdapter adapter, int position) {

                // The image comes from assets under filter/, named by the entry id with a .bmp
                // suffix, e.g. id 12 loads filter/12.bmp.
                ImageLoader.with(filterImage).load("file:///android_asset/filter/" + dataBean.getId() + ".bmp");
                if (selected == dataBean) {
                    setSelectState(true);
                } else {
                    setSelectState(false);
                }

            }

            @Override
            public void setSelectState(boolean selected) {
                // The top view shows only for the selected entry and is hidden otherwise, which
                // also clears it on recycled rows.
                topView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        };
    }


}
