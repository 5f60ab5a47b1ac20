/*
 * Shows a clickable cover tile. initView inflates the cover layout into this view, keeps its image
 * view and passes any click on the whole tile to the listener from setOnCoverClick, if one is set.
 * setCoverImage hides the image for a null or empty path; otherwise it shows the image and loads
 * the path through ImageLoader.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.syrifen.imageloader.ImageLoader;

public class MainCoverView extends RelativeLayout {

    private OnCoverClick clickListener;
    private float coverRatio;

    private ImageView coverImage;

    public MainCoverView(Context context) {
        this(context, null);
    }

    public MainCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }


    public void setOnCoverClick(OnCoverClick clickListener) {
        this.clickListener = clickListener;
    }

    private void initView(Context context) {
        // Passing true attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.view_main_cover, this, true);
        coverImage = findViewById(R.id.ivCover);
        setBackgroundResource(R.drawable.bg_main_cover);
        setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick();
        });
    }

    public void setCoverImage(String path) {
        // TextUtils.isEmpty treats null as empty, so no load is attempted for null.
        if (TextUtils.isEmpty(path)) {
            coverImage.setVisibility(GONE);
            return;
        }
        coverImage.setVisibility(VISIBLE);
        ImageLoader.with(coverImage).load(path);
    }

    public interface OnCoverClick {
        void onClick();
    }
}
