/*
 * Lists font entries, each with an icon, a download indicator driven by its isDown code, and a
 * selected background keyed by the entry's id string. The selection is kept as an id rather than
 * an object reference, so matching does not depend on item instances. Both a click and
 * setSelectedId rebind all rows to move the highlight.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtTtf;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class VideoTxtTtfAdapter extends RvBaseAdapter<TxtTtf> {

    /**
     * Null until something is chosen. It is compared with TextUtils.equals, so a null selection
     * matches only an entry whose id is also null.
     */
    private String selectedId;

    @Override
    protected void onItemClick(TxtTtf data, RvBaseHolder<TxtTtf> rvBaseHolder, View itemView, RvBaseAdapter<TxtTtf> adapter) {
        // Set before the base click handling so that handling already sees the new id through
        // getSelectedId.
        selectedId = data.id;
        notifyDataSetChanged();
        super.onItemClick(data, rvBaseHolder, itemView, adapter);
    }

    public VideoTxtTtfAdapter(Context context, OnItemClickListener<TxtTtf> onItemClickListener) {
        super(context, onItemClickListener);
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Always returns 0, whatever the id, and rebinds every row so the highlight follows the new
     * id.
     */
    public int setSelectedId(String id) {
        selectedId = id;
        notifyDataSetChanged();
        return 0;
    }

    @Override
    protected RvBaseHolder<TxtTtf> createHolder(ViewGroup viewGroup, int i) {
        return new RvBaseHolder<TxtTtf>(inflate(R.layout.item_txt_ttf,viewGroup)) {

            View downView;
            ProgressBar progressBar;
            ImageView noView;
            ImageView iconView;
            FrameLayout backView;

            @Override
            public void initView() {
                downView = findView(R.id.iv_down);
                progressBar = findView(R.id.pb_sticker);
                noView = findView(R.id.ivNo);
                iconView = findView(R.id.ivIcon);
                backView = findView(R.id.flBack);
            }

            @Override
            public void bindData(TxtTtf txtTtf, RvBaseAdapter rvBaseAdapter, int i) {
                int isDown = txtTtf.isDown;
                // Code 1 shows the download arrow and 2 the progress bar, whose value is not set
                // here. Code 3 and every other value hide both.
                if (isDown == 3) {
                    downView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else if (isDown == 2) {
                    downView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (isDown == 1) {
                    downView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    downView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                // Entries with a null or empty id show their icon resource in the placeholder
                // view. They also hide both download indicators, overriding the choice made above.
                if(TextUtils.isEmpty(txtTtf.id)){
                    noView.setVisibility(View.VISIBLE);
                    noView.setImageResource(txtTtf.icon);
                    iconView.setVisibility(View.GONE);
                    downView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else{
                    noView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    // The drawable id is looked up from the part of the id before its first dot,
                    // so an id of "abc.ttf" passes "abc". An id without a dot is passed whole.
                    iconView.setImageResource(ResourceUtils.getDrawableId(txtTtf.id.split("\\.")[0]));
                }
                // Selected is set explicitly in both branches because recycled frames would
                // otherwise keep a previous row's state.
                if (TextUtils.equals(selectedId, data.id)) {
                    backView.setSelected(true);
                } else {
                    backView.setSelected(false);
                }
            }
        };
    }
}
