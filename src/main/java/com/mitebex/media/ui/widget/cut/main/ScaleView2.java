/*
 * Shows a scale preview made of two rows of thumbnails, each a horizontal scroll view holding ten
 * copies of one bitmap, and visible only between scaleBegin and scaleEnd. setTimeRange supplies
 * the scale and the clip times. From these, updatePadding sets the rows' padding so the strip
 * lines up with the clip on a timeline centred on the screen. For each scale step, onScale shifts
 * the top row one way and the bottom row the other by an amount derived from the scale factor.
 * Both rows consume their own touches, so only this class's scrollTo calls move them.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ScaleView2 extends FrameLayout {

    private int itemSize;
    private RecyclerView recyclerTop;
    private RecyclerView recyclerBottom;
    private HorizontalScrollView scrollTop;
    private HorizontalScrollView scrollBottom;

    private PicAdapter topAdapter;
    private PicAdapter bottomAdapter;
    private Bitmap bitmap;
    /**
     * Current scroll x of the top and bottom rows; they start equal in scaleBegin and move apart
     * by the same amount in each onScale call.
     */
    private float leftOffset;
    private float rightOffset;
    //素材在时间线中的时间位置和微妙->px的比
    private double pixelPerMicrosecond;
    private long endTime;
    private long startTime;
    private int screenWidth;

    public ScaleView2(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ScaleView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //根据素材的起止位置调整两侧留白
    private void updatePadding() {
        // With a 1080 px screen and 0.0001 px/µs, a start of 2,000,000 µs gives 200 px. Left
        // padding is then 540 - 200 = 340, so the strip starts where the clip does. The same rule
        // uses the clip length to set the right padding.
        int startPixels = (int) Math.floor(startTime * pixelPerMicrosecond + 0.5);
        // At or past half the screen width the clip start needs no padding, which also keeps the
        // padding from going negative.
        if (startPixels >= screenWidth / 2) {
            scrollTop.setPadding(0, 0, 0, 0);
        } else {
            scrollTop.setPadding(screenWidth / 2 - startPixels, 0, 0, 0);
        }

        // Right padding of the bottom row follows the clip length: 3,000,000 µs at 0.0001 px/µs is
        // 300 px, giving 540 - 300 = 240 on a 1080 px screen.
        int lengthPixels = (int) Math.floor((endTime - startTime) * pixelPerMicrosecond + 0.5);
        if (lengthPixels >= screenWidth / 2) {
            scrollBottom.setPadding(0, 0, 0, 0);
        } else {
            scrollBottom.setPadding(0, 0, screenWidth / 2 - lengthPixels, 0);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_scale, this, true);
        itemSize = ResourceUtils.getDimensionPixelSize(R.dimen.base40dp);
        screenWidth = ResourceUtils.getScreenWidth();
        scrollTop = findViewById(R.id.nest1);
        scrollBottom = findViewById(R.id.nest2);
        recyclerTop = findViewById(R.id.rv1);
        recyclerBottom = findViewById(R.id.rv2);
        recyclerTop.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerBottom.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        recyclerTop.setNestedScrollingEnabled(false);
        recyclerBottom.setNestedScrollingEnabled(false);
        topAdapter = new PicAdapter(context, null);
        bottomAdapter = new PicAdapter(context, null);
        recyclerTop.setAdapter(topAdapter);
        recyclerBottom.setAdapter(bottomAdapter);
        // Ten placeholder items. Only the count matters, since bindData ignores the string and
        // shows the bitmap or a default icon.
        List<String> strings1 = new ArrayList<>();
        List<String> strings2 = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            strings1.add("");
            strings2.add("");
        }
        topAdapter.setData(strings1);
        bottomAdapter.setData(strings2);

        // Consuming every touch stops the user from scrolling the rows.
        scrollTop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Hidden until scaleBegin.
        scrollTop.setVisibility(GONE);
        scrollBottom.setVisibility(GONE);
    }

    /**
     * Turns a scale factor into a pixel shift, weighting growth by 500 and shrinking by 200: 1.02
     * gives about +10 px and 0.98 about -4 px. The top row scrolls by +x and the bottom row by -x,
     * and the offsets add up over calls.
     */
    public void onScale(float scale) {
        float x = scale - 1;
        if (x > 0) {
            x = x * 1000 / 2;
        } else {
            x = x * 100 * 2;
        }
        leftOffset += x;
        rightOffset -= x;

        // Padding is recomputed on each step from the stored time range.
        updatePadding();

        scrollTop.scrollTo((int) leftOffset, 0);
        scrollBottom.scrollTo((int) rightOffset, 0);
    }

    /**
     * Call after setTimeRange and after layout, because padding uses the stored times and the
     * start offset uses getHeight. With a height of 120 px, the integer expression 120 * 10 / 2
     * gives 600: half the width of ten images that are each as wide as the view is tall.
     */
    public void scaleBegin() {
        LogUtils.debug("ScaleView2 ==> scaleBegain");
        updatePadding();
        setBackgroundResource(R.color.color_main);
        scrollTop.setVisibility(VISIBLE);
        scrollBottom.setVisibility(VISIBLE);
        leftOffset = getHeight() * 10 / 2;
        rightOffset = leftOffset;
        scrollTop.scrollTo((int) leftOffset, 0);
        scrollBottom.scrollTo((int) rightOffset, 0);
    }

    /**
     * Hides the rows and switches the background colour. The offsets are kept, but the next
     * scaleBegin resets them.
     */
    public void scaleEnd() {
        LogUtils.debug("ScaleView2 ==> scaleEnd");
        setBackgroundResource(R.color.color_indicator);
        scrollTop.setVisibility(GONE);
        scrollBottom.setVisibility(GONE);
    }

    /**
     * Argument order is end before start. The values are only stored; padding picks them up on the
     * next scaleBegin or onScale.
     */
    public void setTimeRange(double pixelPerMicrosecond, long endTime, long startTime) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    /**
     * Rebinding both adapters shows the new bitmap in every item; null falls back to the launcher
     * icon.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        topAdapter.refresh();
        bottomAdapter.refresh();
    }

    /**
     * Binds every item to the shared bitmap field and sets the image's width to the height of
     * ScaleView2, read at bind time.
     */
    class PicAdapter extends RvBaseAdapter<String> {
        PicAdapter(Context context, OnItemClickListener<String> listener) {
            super(context, listener);
        }

        @Override
        protected RvBaseHolder<String> createHolder(ViewGroup parent, int viewType) {
            return new RvBaseHolder<String>(inflate(R.layout.item_pic, parent)) {
                ImageView imageView;

                @Override
                public void bindData(String item, RvBaseAdapter adapter, int position) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = ScaleView2.this.getHeight();
                    imageView.setLayoutParams(layoutParams);
                    if (bitmap == null) {
                        imageView.setImageResource(R.mipmap.ic_launcher);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void initView() {
                    imageView = (ImageView) findView(R.id.ivImage);
                }
            };
        }
    }
}
