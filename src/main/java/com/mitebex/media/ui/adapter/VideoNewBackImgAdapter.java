/*
 * Shows background choices in a grid of square cells. Each cell's edge is a fifth of the screen
 * width less 60dp, computed once when the adapter is built. Each BackImgBean's type picks the
 * cell's look. The current background and the no-background option show a frame with a text or an
 * icon, and an image option shows its picture with rounded corners. Clicks go to the
 * OnItemClickListener passed to the base adapter.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.bean.BackImgBean;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * 背景 Adapter
 */
public class VideoNewBackImgAdapter extends RvBaseAdapter<BackImgBean> {

    /**
     * Screen width minus the base60dp dimen, in pixels, which bindData divides by five. On a
     * 1080px screen where that dimen is 180px, this is 900, so each cell is 180px square.
     */
    private int itemSize;

    public VideoNewBackImgAdapter(Context context, OnItemClickListener<BackImgBean> onItemClickListener) {
        super(context, onItemClickListener);
        itemSize = ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.base60dp);
    }

    @Override
    protected RvBaseHolder<BackImgBean> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<BackImgBean>(inflate(R.layout.item_back_img, viewGroup)) {

            ImageView imageView;
            View removeView;
            View sizeView;
            View noView;
            View curView;

            @Override
            public void initView() {
                imageView = findView(R.id.ivBackImg);
                removeView = findView(R.id.flRemove);
                noView = findView(R.id.ivNo);
                curView = findView(R.id.tvCur);
                sizeView = findView(R.id.flBackSize);
            }

            @Override
            public void bindData(BackImgBean backImgBean, RvBaseAdapter adapter, int i) {

                // The size is set on the wrapping frame, not on the image, so every type of cell
                // takes the same square.
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) sizeView.getLayoutParams();
                imageParams.width = itemSize / 5;
                imageParams.height = itemSize / 5;
                sizeView.setLayoutParams(imageParams);

                switch (backImgBean.type) {
                    // Current background: the frame shows the "cur" text, with no image and no
                    // "no" icon.
                    case BackImgBean.TYPE_CUR:
                        removeView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        noView.setVisibility(View.GONE);
                        curView.setVisibility(View.VISIBLE);
                        break;
                    case BackImgBean.TYPE_IMG:
                        removeView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // Loads the bean's imageAssets with a corner radius of 10.
                        ImageLoader.with(imageView).radius(10).load(backImgBean.imageAssets);
                        break;
                    // No background: the frame shows the "no" icon in place of the "cur" text.
                    case BackImgBean.TYPE_NO:
                        removeView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        noView.setVisibility(View.VISIBLE);
                        curView.setVisibility(View.GONE);
                        break;
                }
            }

        };
    }
}
