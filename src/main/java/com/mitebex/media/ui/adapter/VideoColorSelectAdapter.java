/*
 * Lists text colors as swatches; entries with no color use a separate plain layout. getItemType
 * returns the local type 1000 for a null or empty color string. createHolder then picks the empty
 * holder for that type and the swatch holder for every other type.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtColorModel;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoColorSelectAdapter extends RvBaseAdapter<TxtColorModel> {



    @Override
    protected RvBaseHolder<TxtColorModel> createHolder(ViewGroup parent, int type) {
        // 1000 is the value getItemType returns for entries without a color.
        if (type == 1000) {
            return new RvBaseHolder<TxtColorModel>(inflate(R.layout.item_no, parent)) {
                @Override
                public void initView() {
                }

                @Override
                public void bindData(TxtColorModel txtColorModel, RvBaseAdapter adapter, int position) {
                }
            };
        }
        return new RvBaseHolder<TxtColorModel>(inflate(R.layout.item_txt_color, parent)) {

            View colorView;


            @Override
            public void initView() {
                colorView = findView(R.id.vBack);
            }

            @Override
            public void bindData(TxtColorModel txtColorModel, RvBaseAdapter adapter, int position) {
                // Color.parseColor throws IllegalArgumentException on a string it can't parse.
                // Empty strings never reach here, because they get type 1000.
                colorView.setBackgroundColor(Color.parseColor(txtColorModel.txtColor));
            }
        };
    }


    @Override
    protected int getItemType(int position) {
        TxtColorModel model = getData().get(position);
        // TextUtils.isEmpty is true for both null and "", so either sends the entry to the empty
        // layout.
        if (TextUtils.isEmpty(model.txtColor)) {
            return 1000;
        }
        return super.getItemType(position);
    }

    public VideoColorSelectAdapter(Context c, OnItemClickListener<TxtColorModel> onItemClickListener) {
        super(c, onItemClickListener);
    }
}
