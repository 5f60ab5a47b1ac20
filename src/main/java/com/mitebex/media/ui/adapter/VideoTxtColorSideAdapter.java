/*
 * Shows subtitle color choices, each one image taken from the bean's imgRes drawable resource. It
 * keeps no selection, and clicks go to the OnItemClickListener passed to the base adapter.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtStBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

/**
 * 字幕颜色
 */
public class VideoTxtColorSideAdapter extends RvBaseAdapter<TxtStBean> {

    public VideoTxtColorSideAdapter(Context context, OnItemClickListener<TxtStBean> onItemClickListener) {
        super(context, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<TxtStBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<TxtStBean>(inflate(R.layout.item_video_txt_side, parent)) {

            ImageView colorView;

            @Override
            public void initView() {
                colorView = findView(R.id.ivTxtRes);
            }

            @Override
            public void bindData(TxtStBean txtStBean, RvBaseAdapter adapter, int i) {
                // imgRes must be a drawable resource id, and each bind replaces the recycled
                // view's image.
                colorView.setImageResource(txtStBean.imgRes);
            }
        };
    }
}
