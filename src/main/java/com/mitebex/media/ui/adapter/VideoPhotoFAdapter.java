/*
 * Lists media folders. Each row shows the bucket's name, how many items it holds and a thumbnail
 * of its first item. Rows are bound straight from BucketBean with no selection state, and clicks
 * go to the listener given to the base adapter.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.media.BucketBean;

public class VideoPhotoFAdapter extends RvBaseAdapter<BucketBean> {

    public VideoPhotoFAdapter(Context context, OnItemClickListener<BucketBean> onItemClickListener) {
        super(context, onItemClickListener);
    }

    @Override
    protected RvBaseHolder<BucketBean> createHolder(ViewGroup viewGroup, int viewType) {
        return new RvBaseHolder<BucketBean>(inflate(R.layout.item_video_photo_f, viewGroup)) {

            TextView nameView;
            TextView countView;
            ImageView imageView;

            @Override
            public void initView() {
                nameView = findView(R.id.tvName);
                countView = findView(R.id.tvCount);
                imageView = findView(R.id.ivImg);
            }

            @Override
            public void bindData(BucketBean bucketBean, RvBaseAdapter adapter, int i) {
                nameView.setText(bucketBean.getName());
                // The count is the size of the bucket's media list turned into text, since an int
                // passed to setText would be read as a string resource id.
                countView.setText(String.valueOf(bucketBean.getMediaList().size()));
                // An empty bucket loads no thumbnail, because it has no first item to take a path
                // from.
                if (bucketBean.getMediaList().size() > 0) {
                    ImageLoader.with(imageView).load(bucketBean.getMediaList().get(0).getPath());
                }
            }

        };
    }
}
