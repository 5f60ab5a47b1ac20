/*
 * Lets the user pick the start and end regions of a still-image clip's motion over a scaled
 * preview of the photo, and writes them back to the clip. setClip sizes the preview from the
 * file's dimensions. loadClip then reads the clip's current regions from the live timeline,
 * converts them from the normalized -1..1 space to preview pixels and positions the draggable
 * rectangle views over them. Every drag, mode change or movement toggle goes through applyToClip,
 * which normalizes the pixel rectangles again and stores them in the ClipInfo model and, through
 * applyMotion, on the NvsVideoClip. imageWidth and imageHeight are the shared coordinate space for
 * every conversion, so the photo must be sized before any region is converted.
 */
package com.mitebex.media.ui.widget.cut;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ScreenUtils;
import com.nv.sdk.utils.Util;
import com.nv.sdk.widget.PhotoDrawRect;

public class PhotoMotionChangeView extends RelativeLayout {
    private ImageView photoView;
    /**
     * Both hold the displayed preview size, the space every pixel rectangle here lives in; they
     * stay 0 until loadPhoto reads the file's dimensions.
     */
    private int imageWidth, imageHeight; //photoView的宽、高
    private PhotoDrawRect startDrawRect, endDrawRect, closeMoveDrawRect, totalDrawRect;
    private RectF startRect; //缩放开始的位置
    private RectF endRect; //缩放结束的位置
    /**
     * It begins as the same RectF object as startRect and is used for both ends of the motion
     * while movement is off.
     */
    private RectF closeMoveRect; //不开启缩放的位置
    private int displayPosition; //预览位置
    private boolean movementEnabled = true; //是否开启图片动画（缩放或移动）
    /**
     * Marker type holding the two display mode ids that are stored in ClipInfo and compared with
     * imgDisplayMode; applyMotion maps them to the SDK's own mode values.
     */
    @interface ImageMotionMode {
        int ZOOM_MODE = 2001;
        int PAN_AND_ZOOM_MODE = 2002;
    }

    private ClipInfo clipInfo;
    private int bottomHeight;
    private int imgDisplayMode = ImageMotionMode.ZOOM_MODE;//缩放模式

    public PhotoMotionChangeView(Context ctx) {
        this(ctx, null);
    }

    public PhotoMotionChangeView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public PhotoMotionChangeView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        // Inflating with attachToRoot true puts the layout's children inside this view, so the
        // findViewById lookups below can resolve them.
        LayoutInflater.from(ctx).inflate(R.layout.view_photo_motion, this, true);
        photoView = findViewById(R.id.photoDisplay);
        startDrawRect = findViewById(R.id.areaStartDrawROI);
        endDrawRect = findViewById(R.id.areaEndDrawROI);
        closeMoveDrawRect = findViewById(R.id.closeMoveDrawROI);
        totalDrawRect = findViewById(R.id.totalDrawROI);
    }

    /**
     * Only takes effect if called before setClip, because loadPhoto reads it to cap the preview
     * height; 0 means the 220dp default is used.
     */
    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    /**
     * 设置要显示的片段
     *
     * @param clipInfo       片段数据
     * @param displayPositon 显示预览效果的位置
     */
    public void setClip(ClipInfo clipInfo, int displayPositon) {
        if (clipInfo == null) {
            return;
        }
        this.displayPosition = displayPositon;

        this.clipInfo = clipInfo;
        imgDisplayMode = clipInfo.getImgDispalyMode();
        movementEnabled = clipInfo.isOpenPhotoMove();
        // A null clip or an empty path leaves the view unchanged. Regions are loaded only after
        // the photo is sized, because the pixel conversions divide by imageWidth and imageHeight.
        if (!loadPhoto(clipInfo.getFilePath())) {
            return;
        }

        //加载片段的区域
        loadClip(clipInfo);
    }

    /**
     * 根据片段的起止区域初始化绘制框
     *
     * @param clipInfo 片段数据
     */
    private void loadClip(ClipInfo clipInfo) {
        // Regions are read from the live timeline clip, not from clipInfo, so the boxes match what
        // is rendered; if the clip is not found the boxes are left where they were.
        NvsVideoClip clip = TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), clipInfo);
        if (clip == null) {
            return;
        }

        //片段当前使用的区域
        startRect = toPixelRect(clip.getStartROI());
        endRect = toPixelRect(clip.getEndROI());
        // This shares the startRect object, so with movement off the still frame starts where the
        // zoom would begin.
        closeMoveRect = startRect;

        int ratio = TimelineData.instance().getMakeRatio();
        startDrawRect.setCurMakeRatio(ratio);
        startDrawRect.setImageSize(imageWidth, imageHeight);
        startDrawRect.setLabelAndMode(ResourceUtils.getString(R.string.clip_start_rect), ImageMotionMode.ZOOM_MODE);
        layoutRect(startDrawRect, startRect);
        // Each listener replaces its own rectangle with the dragged one and pushes the change to
        // the clip at once.
        startDrawRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rectF) {
                startRect = rectF;
                applyToClip();
            }
        });

        endDrawRect.setCurMakeRatio(ratio);
        endDrawRect.setImageSize(imageWidth, imageHeight);
        endDrawRect.setLabelAndMode(ResourceUtils.getString(R.string.clip_end_rect), ImageMotionMode.ZOOM_MODE);
        layoutRect(endDrawRect, endRect);
        endDrawRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rectF) {
                endRect = rectF;
                applyToClip();
            }
        });

        closeMoveDrawRect.setCurMakeRatio(ratio);
        closeMoveDrawRect.setImageSize(imageWidth, imageHeight);
        closeMoveDrawRect.setLabelAndMode("", ImageMotionMode.ZOOM_MODE);
        layoutRect(closeMoveDrawRect, closeMoveRect);
        closeMoveDrawRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rectF) {
                closeMoveRect = rectF;
                applyToClip();
            }
        });


        // This box spans the whole preview and has no listener; it is only shown in
        // PAN_AND_ZOOM_MODE, where no region is chosen.
        totalDrawRect.setImageSize(imageWidth, imageHeight);
        totalDrawRect.setLabelAndMode("", ImageMotionMode.PAN_AND_ZOOM_MODE);
        RectF totalRect = new RectF(0, 0, imageWidth, imageHeight);
        layoutRect(totalDrawRect, totalRect);

        // This also runs applyToClip, so loading a clip immediately writes its regions back to the
        // model and to the timeline clip.
        setDrawRectVisible(movementEnabled);
    }

    /**
     * 将标准化区域转换为图片上的像素区域
     *
     * @param rect 标准化区域
     * @return 像素区域
     */
    private RectF toPixelRect(RectF rect) {
        float x, y, r, b;
        // Normalized space runs from -1 to 1 with y pointing up. With imageWidth 400, left -0.5
        // becomes (0.5/2)*400 = 100; top 1 becomes y 0 and bottom -1 becomes imageHeight.
        x = (rect.left + 1) / 2 * imageWidth;
        y = (1 - rect.top) / 2 * imageHeight;
        r = (rect.right + 1) / 2 * imageWidth;
        b = (1 - rect.bottom) / 2 * imageHeight;
        return new RectF(x, y, r, b);
    }


    /**
     * 将区域应用到CLiP中
     */
    private void applyToClip() {
        if (clipInfo == null) {
            return;
        }
        if (imgDisplayMode == ImageMotionMode.ZOOM_MODE) {
            clipInfo.setImgDispalyMode(ImageMotionMode.ZOOM_MODE);
            // With movement off both ends use closeMoveRect, so the stored start and end are equal
            // and the image stays still.
            RectF start = toNormalizedRect(movementEnabled ? startRect : closeMoveRect);
            RectF end = toNormalizedRect(movementEnabled ? endRect : closeMoveRect);
            clipInfo.setNormalStartROI(start);
            clipInfo.setNormalEndROI(end);
        } else if (imgDisplayMode == ImageMotionMode.PAN_AND_ZOOM_MODE) {
            clipInfo.setImgDispalyMode(ImageMotionMode.PAN_AND_ZOOM_MODE);
        }

        //应用
        NvsVideoClip clip = TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), clipInfo);
        if (clip == null) {
            return;
        }
        applyMotion(clip);
    }

    /**
     * 加载要绘制的图片，并按图片比例设置显示大小
     *
     * @param filePath 图片路径
     * @return 路径为空时返回false
     */
    private boolean loadPhoto(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        ImageLoader.with(photoView).load(filePath);

        int winW = ScreenUtils.getScreenWidth(getContext());
        // A zero bottomHeight means none was set, so the preview height is capped at 220dp.
        if (bottomHeight == 0) {
            bottomHeight = ResourceUtils.dp2px(220);
        }

        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (info != null) {
            ViewGroup.LayoutParams params = photoView.getLayoutParams();

            NvsSize size = info.getVideoStreamDimension(0);
            // For a 90 or 270 degree rotation the stored dimensions are swapped, so the ratio
            // matches the upright photo.
            if (Util.getImageRotation(filePath) == 90 || Util.getImageRotation(filePath) == 270) {
                int temp = size.width;
                size.width = size.height;
                size.height = temp;
            }


            float ratio = size.width / (size.height * 1.0f);
            int maxHeight = bottomHeight;
            // Landscape fills the screen width. With a 1080-pixel screen, 1920x1080 gives ratio
            // 1.778 and height floor(607.5+0.5) = 608; a square photo gives 1080, and above a 660
            // cap the height becomes 660 and the width 660/1080*1080 = 660.
            if (ratio >= 1.0f) {
                int fitHeight = (int) Math.floor(winW / ratio + 0.5);
                params.width = winW;
                params.height = fitHeight;
                if (fitHeight > maxHeight) {
                    params.height = maxHeight;
                    params.width = (int) (maxHeight * 1.0f / fitHeight * winW);
                }
            } else {
                // Portrait takes the full allowed height: 1080x1920 has ratio 0.5625, so with a
                // 660 cap the width is floor(371.25+0.5) = 371.
                int fitWidth = (int) Math.floor(maxHeight * ratio + 0.5);
                params.width = fitWidth;
                params.height = maxHeight;
            }
            // If the file info cannot be read, these keep their previous values and the method
            // still returns true.
            imageWidth = params.width;
            imageHeight = params.height;
            photoView.setLayoutParams(params);
        }

        return true;
    }


    /**
     * 设置绘制区域在PhotoView 的布局位置
     *
     * @param rect 像素区域
     */
    private void layoutRect(PhotoDrawRect drawRect, RectF rect) {
        RelativeLayout.LayoutParams params = (LayoutParams) drawRect.getLayoutParams();
        int w, h, left, top;
        // Each value is rounded to the nearest pixel. For the rect (100.4, 50.6, 300.2, 250.9)
        // this gives width 200, height 200, left 100 and top 51 as margins inside this layout.
        w = (int) (Math.floor(rect.right - rect.left + 0.5));
        h = (int) (Math.floor(rect.bottom - rect.top + 0.5));
        left = (int) (Math.floor(rect.left + 0.5));
        top = (int) (Math.floor(rect.top + 0.5));
        params.width = w;
        params.height = h;
        params.leftMargin = left;
        params.topMargin = top;
        drawRect.setLayoutParams(params);
    }

    /**
     * 标准化屏幕位置坐标
     *
     * @param rect 屏幕位置坐标
     * @return 标准化后的屏幕位置坐标
     */
    private RectF toNormalizedRect(RectF rect) {
        float l, t, r, b;
        // Inverse of toPixelRect. With imageWidth 400, left 100 gives 100/400*2-1 = -0.5, and y
        // flips so top 0 becomes 1.
        l = rect.left / imageWidth * 2 - 1;
        t = 1 - rect.top / imageHeight * 2;
        r = rect.right / imageWidth * 2 - 1;
        b = 1 - rect.bottom / imageHeight * 2;
        return new RectF(l, t, r, b);
    }

    /**
     * 将图片动画应用到片段
     *
     * @param clip 要应用的片段
     */
    public void applyMotion(NvsVideoClip clip) {
        if (clip == null) {
            return;
        }

        // ZOOM_MODE maps to SDK motion mode 2 with explicit start and end regions, and
        // PAN_AND_ZOOM_MODE maps to mode 0 with no regions. For any other mode the motion mode and
        // regions are left untouched, but the animation flag below is still set from
        // movementEnabled.
        if (imgDisplayMode == ImageMotionMode.ZOOM_MODE) {
            clip.setImageMotionMode(2);
            RectF start = toNormalizedRect(movementEnabled ? startRect : closeMoveRect);
            RectF end = toNormalizedRect(movementEnabled ? endRect : closeMoveRect);
            clip.setImageMotionROI(start, end);
        } else if (imgDisplayMode == ImageMotionMode.PAN_AND_ZOOM_MODE) {
            clip.setImageMotionMode(0);
        }
        clip.setImageMotionAnimationEnabled(movementEnabled);
    }


    /**
     * Besides visibility, this sets movementEnabled. True shows the start and end boxes; false
     * shows the single still box. The rectangles must already be set by loadClip, because the
     * visible boxes are laid out again from them before the result is applied to the clip.
     */
    public void setDrawRectVisible(boolean visible) {
        movementEnabled = visible;
        if (imgDisplayMode == ImageMotionMode.ZOOM_MODE) {
            startDrawRect.setVisibility(visible ? VISIBLE : GONE);
            endDrawRect.setVisibility(visible ? VISIBLE : GONE);
            closeMoveDrawRect.setVisibility(visible ? GONE : VISIBLE);
            totalDrawRect.setVisibility(GONE);
            if (movementEnabled) {
                layoutRect(startDrawRect, startRect);
                layoutRect(endDrawRect, endRect);
            } else {
                layoutRect(closeMoveDrawRect, closeMoveRect);
            }

        } else if (imgDisplayMode == ImageMotionMode.PAN_AND_ZOOM_MODE) {
            startDrawRect.setVisibility(GONE);
            endDrawRect.setVisibility(GONE);
            closeMoveDrawRect.setVisibility(GONE);
            totalDrawRect.setVisibility(VISIBLE);
        }

        //应用一次
        applyToClip();
    }

    /**
     * Setting the current mode again does nothing. A new mode is applied to the clip, then box
     * visibility is refreshed, which applies it once more.
     */
    public void setImgDispalyMode(int mode) {
        if (imgDisplayMode == mode) {
            return;
        }
        imgDisplayMode = mode;
        applyToClip();
        setDrawRectVisible(movementEnabled);
    }

    /**
     * Consumes every touch that reaches this layout so the event is not passed on to its parent;
     * the rectangle children still receive touches first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
