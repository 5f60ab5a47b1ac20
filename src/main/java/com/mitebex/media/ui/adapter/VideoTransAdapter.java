/*
 * Lists transition effects with a leading placeholder entry and marks one selected item. setData
 * puts a fixed placeholder in front of the given list. The selection is held as an object
 * reference and compared with ==; clicks or selectById set it, and refresh() shows it. An item
 * with an empty id is drawn as "无" with a plain frame. Any other item shows its name and an
 * animated GIF preview from the app's assets, named by its id.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.TransBean;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 转场adapter
 */
public class VideoTransAdapter extends RvBaseAdapter<TransBean.DataBean> {

    private TransBean.DataBean selected;
    /**
     * One instance is kept for the adapter's life, so the same object heads every list, and an
     * earlier selection of it still matches after setData.
     */
    private TransBean.DataBean placeholder = new TransBean.DataBean();

    @Override
    public void setData(List<TransBean.DataBean> list) {
        List<TransBean.DataBean> dataBeanArrayList = new ArrayList<>();
        dataBeanArrayList.add(placeholder);
        dataBeanArrayList.addAll(list);
        // An earlier selection is kept across setData, and only the first load defaults to the
        // placeholder. A kept selection is matched by reference, so it shows only if the new list
        // holds that same object.
        if (selected == null) {
            selected = placeholder;
        }
        super.setData(dataBeanArrayList);
    }

    @Override
    protected void onItemClick(TransBean.DataBean data, RvBaseHolder<TransBean.DataBean> holder, View view, RvBaseAdapter<TransBean.DataBean> adapter) {
        // A click on the row that is already selected returns before the listener is called, so
        // repeated taps reach the listener only once.
        if (data == selected) return;
        selected = data;
        refresh();
        super.onItemClick(data, holder, view, adapter);
    }

    /**
     * Matches with TextUtils.equals, so a null id matches an item whose id is null. If nothing
     * matches, the selection stays as it was.
     */
    public void selectById(String id) {
        for (TransBean.DataBean data : getData()) {
            if (TextUtils.equals(id, data.getId())) {
                selected = data;
                refresh();
                break;
            }
        }
    }

    public VideoTransAdapter(Context context, OnItemClickListener<TransBean.DataBean> onItemClickListener) {
        super(context, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<TransBean.DataBean> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<TransBean.DataBean>(inflate(R.layout.item_video_trans, viewGroup)) {

            ImageView imageView;
            TextView titleView;
            View noView;
            View selectView;

            @Override
            public void initView() {
                imageView = findView(R.id.ivTrans);
                titleView = findView(R.id.tvTitle);
                noView = findView(R.id.flNo);
                selectView = findView(R.id.flSelect);
            }

            @Override
            public void bindData(TransBean.DataBean dataBean, RvBaseAdapter adapter, int i) {
                if (TextUtils.isEmpty(dataBean.getId())) {
                    noView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    titleView.setText("无");
                } else {
                    noView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    titleView.setText(dataBean.getName());
                    ImageLoader.with(imageView)
                            .asGif(true)
                            .load("file:///android_asset/trans/" + dataBean.getId() + ".gif");
                }

                // Identity comparison: only the exact object held in selected gets the mark.
                selectView.setVisibility(selected == dataBean ? View.VISIBLE : View.GONE);
            }
        };
    }
}
