/*
 * Shows a set of options as equal square tiles, four across the screen width less 60dp, each with
 * an icon above its text. VideoTurnBean carries the text, an icon resource and a public value
 * field. The tile size is computed once in the constructor and applied on each bind, and clicks go
 * to the listener given to the base adapter.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * 转向界面adapter
 */
public class VideoTurnAdapter extends RvBaseAdapter<VideoTurnAdapter.VideoTurnBean> {

    private int itemSize;

    /**
     * text and iconRes are package-private, while value is public.
     */
    public static class VideoTurnBean {
        String text;
        int iconRes;
        public int value;
        public static final int TYPE_NONE = 0;
        public static final int TYPE_FIRST = 1;
        public static final int TYPE_SECOND = 2;
        public static final int TYPE_THIRD = 3;

        public VideoTurnBean(String text, int iconRes, int value) {
            this.text = text;
            this.iconRes = iconRes;
            this.value = value;
        }
    }

    public VideoTurnAdapter(Context context, OnItemClickListener<VideoTurnBean> onItemClickListener) {
        super(context, onItemClickListener);
        // For example, a 1080px screen at density 3 has 60dp = 180px, which gives (1080 - 180) / 4
        // = 225px per tile. Integer division drops any remainder.
        itemSize = (ResourceUtils.getScreenWidth() - ResourceUtils.dp2px(60f)) / 4;
    }

    @Override
    protected RvBaseHolder<VideoTurnBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<VideoTurnBean>(inflate(R.layout.item_video_turn, parent)) {

            TextView turnView;
            View frameView;

            @Override
            public void initView() {
                turnView = findView(R.id.tvTurn);
                frameView = findView(R.id.rcTurn);
            }

            @Override
            public void bindData(VideoTurnBean videoTurnBean, RvBaseAdapter adapter, int i) {
                // Sizing the frame, not the text, keeps every tile the same square whatever its
                // text length.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                frameView.setLayoutParams(params);

                turnView.setText(videoTurnBean.text);
                // The arguments are left, top, right and bottom, and 0 means no drawable, so the
                // icon sits only above the text.
                turnView.setCompoundDrawablesWithIntrinsicBounds(0, videoTurnBean.iconRes, 0, 0);
            }
        };
    }
}
