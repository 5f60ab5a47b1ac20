/*
 * Lets the user cut a sticker out of an image. initData fits the preview and the crop overlay to
 * one shared box on screen. The shape buttons pick free, circle, square or whole-image mode and
 * reset the crop rectangle, and Next produces the sticker. Whole-image mode records the source
 * path directly. The other modes decode, rotate and scale the image to the preview box, crop it to
 * the overlay's rectangle (masked to a circle in circle mode), save a PNG and record that file.
 * Each record is appended to NvAssetManager's custom sticker list and saved before the screen
 * finishes with a result.
 */
package com.mitebex.media.ui.activity.cut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.run.RxJavaAsync;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.utils.Util;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.nv.sdk.widget.CustomStickerDrawRect;

import java.util.UUID;

/**
 * 贴纸裁剪
 */
@BindAction(
        actionBackImage = R.mipmap.ic_clip_a_back ,
        actionBackground = R.color.color_main,
        actionNead = true,
        actionTitle = R.string.clip_string_photo_cut,
        actionTitleColor = R.color.color_white)
@BindLayout(R.layout.activity_video_sticker_cut)
public class VideoStickerCutActivity extends BaseActivity {
    /**
     * Shape modes. The current one is also passed as the shape argument to the overlay's
     * setDrawRect.
     */
    private static final int SHAPE_MODE_FREE = 2003;
    private static final int SHAPE_MODE_CIRCLE = 2004;
    private static final int SHAPE_MODE_RECT = 2005;
    private static final int SHAPE_MODE_DEFAULT_IMG = 2006;

    /**
     * Source image path, taken from the Intent's "path" extra.
     */
    private String mPath;

    /**
     * Size in pixels of the preview box, shared by the image view and the overlay. Crop rectangles
     * use this coordinate space, which is why getRectBitmap first scales the image to exactly this
     * size.
     */
    private int mImageViewWidth;
    private int mImageViewHeight;

    /**
     * Current crop rectangle in preview pixels. initData creates it, resetDrawRectF resets it, and
     * the overlay listener replaces it as the user draws.
     */
    private RectF mShapeDrawRectF;

    private int mShapeMode = SHAPE_MODE_FREE;

    private int currentMode;

    private ImageView ivPhotoCut;
    private CustomStickerDrawRect mCustomDrawRect;
    private View llBottom;

    private View freeMode;
    private View circleMode;
    private View squareMode;
    private View defultImg;

    /**
     * Stored as the templateUuid of every sticker record this screen appends.
     */
    private String selectUid ="E14FEE65-71A0-4717-9D66-3397B6C11223";

    @Override
    protected void initClick() {
        setOnClickListener(freeMode);
        setOnClickListener(circleMode);
        setOnClickListener(squareMode);
        setOnClickListener(defultImg);
        setOnClickListener(R.id.tvNext);
        // Keeps the field in step with the overlay, so the crop made on Next uses the rectangle
        // the user last drew.
        mCustomDrawRect.setOnDrawRectListener(new CustomStickerDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rectF) {
                mShapeDrawRectF = rectF;
            }
        });
    }

    @Override
    protected void initData() {
        mPath = getIntent().getStringExtra("path");
        ImageLoader.with(ivPhotoCut).load(mPath);
        // The streaming context must be able to read the file. A null info closes the screen
        // before any sizing is done.
        NvsAVFileInfo nvsAVFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(mPath);
        if(nvsAVFileInfo == null){
            finish();
            return;
        }
        //初始化
        NvAssetManager.getInstance().searchLocalAssets(12);
        NvAssetManager.getInstance().searchReservedAssets(12, "sticker/cur");

        int barHeight = ResourceUtils.getStatusBarHeight();
        int actionHeight = getActionHeight();
        int screenWidth = ResourceUtils.getScreenWidth();
        int screenHeight = ResourceUtils.getScreenHeight();

        LinearLayout.LayoutParams llBottomParams = (LinearLayout.LayoutParams) llBottom.getLayoutParams();

        // Height left for the preview. For example, a 1920 screen minus a 200 bottom bar, a 150
        // action bar and a 70 status bar leaves 1500. llBottom's layout height is used here as a
        // pixel count.
        int heightUseable = screenHeight - llBottomParams.height - actionHeight - barHeight;

        int mRotation = Util.getVideoRotation(mPath);
        NvsSize videoSizes = nvsAVFileInfo.getVideoStreamDimension(0);// 视频分辨率

        // For 90° or 270° rotation, width and height are swapped so the ratio matches the upright
        // picture: 1920x1080 becomes 1080x1920.
        if (mRotation == 90 || mRotation == 270) {
            int w = videoSizes.width;
            videoSizes.width = videoSizes.height;
            videoSizes.height = w;
        }

        float radioWH = (float) videoSizes.width / (videoSizes.height * 1.0f);
        RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) ivPhotoCut.getLayoutParams();
        // Wide or square images fill the screen width: ratio 2 at width 1080 gives height 540. If
        // that is taller than the usable height, the height is capped and the width shrinks by the
        // same factor: ratio 1 at width 1080 with 540 usable gives 540x540.
        if (radioWH >= 1) {
            int newHeight = (int) Math.floor(1.0f * screenWidth / radioWH + 0.5);
            vp.width = screenWidth;
            vp.height = newHeight;

            if (vp.height > heightUseable) {
                vp.height = heightUseable;
                float radio = (vp.height * 1.0f) / newHeight;
                vp.width = (int) (radio * screenWidth);

            }
        } else {
            // Tall images fill the usable height: 1080x1920 (ratio 0.5625) with 1500 usable gives
            // a width of floor(843.75 + 0.5) = 844.
            vp.width = (int) Math.floor(heightUseable * radioWH + 0.5);
            vp.height = heightUseable;

            // If that is too wide, the width is capped and the height shrinks by the same factor.
            if (vp.width > screenWidth) {
                float radio = (screenWidth * 1.0f) / vp.width;
                vp.width = screenWidth;
                vp.height = (int) (radio * heightUseable);
            }
        }

        ivPhotoCut.setLayoutParams(vp);
        // The overlay gets exactly the image's size, so both views share one coordinate space.
        RelativeLayout.LayoutParams vp2 = (RelativeLayout.LayoutParams) mCustomDrawRect.getLayoutParams();
        vp2.width = vp.width;
        vp2.height = vp.height;
        mCustomDrawRect.setLayoutParams(vp2);
        mImageViewWidth = vp2.width;
        mImageViewHeight = vp2.height;
        mShapeDrawRectF  = new RectF();
        // mShapeMode starts as free, so this marks the free button selected and places the
        // starting rectangle.
        resetDrawRectF();

        mCustomDrawRect.setImageSize(mImageViewWidth,mImageViewHeight);
        mCustomDrawRect.setDrawRect(mShapeDrawRectF,SHAPE_MODE_FREE);
    }

    @Override
    protected void initView() {
        freeMode = findViewById(R.id.freeMode);
        circleMode = findViewById(R.id.circleMode);
        squareMode = findViewById(R.id.squareMode);
        defultImg = findViewById(R.id.defultImg);

        ivPhotoCut = findViewById(R.id.customAnimateImage);
        mCustomDrawRect =findViewById(R.id.customDrawRect);
        llBottom = findViewById(R.id.llBottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.freeMode:
                //自由模式
                if(mShapeMode == SHAPE_MODE_FREE){
                    return;
                }
                mShapeMode = SHAPE_MODE_FREE;
                resetDrawRectF();
                break;
            case R.id.circleMode:
                //圆形模式
                if(mShapeMode == SHAPE_MODE_CIRCLE){
                    return;
                }
                mShapeMode = SHAPE_MODE_CIRCLE;
                resetDrawRectF();
                break;
            case R.id.squareMode:
                //矩形模式
                if(mShapeMode == SHAPE_MODE_RECT){
                    return;
                }
                mShapeMode = SHAPE_MODE_RECT;
                resetDrawRectF();
                break;
            case R.id.defultImg:
                //默认模式
                if(mShapeMode == SHAPE_MODE_DEFAULT_IMG){
                    return;
                }
                mShapeMode = SHAPE_MODE_DEFAULT_IMG;
                resetDrawRectF();
                break;
            case R.id.tvNext:
                //下一步
                saveUseSticker();
                break;
        }
    }

    /**
     *
     * 重置裁剪区域
     */
    private void resetDrawRectF(){
        // Exactly one of the four buttons is marked selected.
        freeMode.setSelected(mShapeMode == SHAPE_MODE_FREE);
        circleMode.setSelected(mShapeMode == SHAPE_MODE_CIRCLE);
        squareMode.setSelected(mShapeMode == SHAPE_MODE_RECT);
        defultImg.setSelected(mShapeMode == SHAPE_MODE_DEFAULT_IMG);

        if (mShapeMode == SHAPE_MODE_DEFAULT_IMG) {
            //使用原图，隐藏裁剪框
            mCustomDrawRect.setVisibility(View.GONE);
        } else {
            mCustomDrawRect.setVisibility(View.VISIBLE);
            //重置画笔画框
            int minValue = mImageViewWidth > mImageViewHeight ? mImageViewHeight : mImageViewWidth;
            // When both sides are at least 400, a 400x400 square is centred: a 1080x608 box gives
            // (340, 104, 740, 504), with centres found by integer division. Otherwise the square's
            // side is the shorter side, centred along the longer one: a 300x200 box gives (50, 0,
            // 250, 200).
            if(minValue >= 400){
                mShapeDrawRectF.set(mImageViewWidth / 2 - 200, mImageViewHeight / 2 - 200, mImageViewWidth / 2 + 200, mImageViewHeight / 2 + 200);
            }else {
                float left = (minValue == mImageViewWidth ? 0 : 0.5f * mImageViewWidth - 0.5f * mImageViewHeight);
                float right = (minValue == mImageViewWidth ? mImageViewWidth : 0.5f * mImageViewWidth + 0.5f * mImageViewHeight);
                float top = (minValue == mImageViewWidth ? 0.5f * mImageViewHeight - 0.5f * mImageViewWidth : 0);
                float bottom = (minValue == mImageViewWidth ? 0.5f * mImageViewHeight + 0.5f * mImageViewWidth : mImageViewHeight);
                mShapeDrawRectF.set(left,top,right,bottom);
            }
            mCustomDrawRect.setDrawRect(mShapeDrawRectF, mShapeMode);
        }
    }

    /**
     * 保存图片到本地，返回保存路径
     */
    private String saveBitmapToLocal(Bitmap bitmap) {
        // An empty string is the failure value. saveUseSticker treats it as meaning nothing was
        // saved.
        if (bitmap == null) {
            return "";
        }
        String dir = FileNameUtils.IMAGE_DIR;
        if (dir == null) {
            return "";
        }
        // The file name is the current time in milliseconds with a .png extension.
        String curPath = dir + "/" + String.valueOf(System.currentTimeMillis()) + ".png";

        FileUtils.saveBitmap(bitmap,curPath, Bitmap.CompressFormat.PNG);

        return curPath;
    }

    /**
     * 拿到结果 并处理
     */
    private void saveUseSticker() {

        // Whole-image mode needs no cropping, so the record points at the source file itself and
        // the result is set at once.
        if(mShapeMode == SHAPE_MODE_DEFAULT_IMG){
            NvAssetManager.NvCustomStickerInfo nvCustomStickerInfo = new NvAssetManager.NvCustomStickerInfo();
            nvCustomStickerInfo.uuid = UUID.randomUUID().toString();
            nvCustomStickerInfo.imagePath = mPath;
            nvCustomStickerInfo.templateUuid = selectUid;
            // Order is the list size before the append, so 3 existing stickers give order 3 and
            // the new one goes last.
            nvCustomStickerInfo.order = NvAssetManager.getInstance().getCustomStickers().size();
            NvAssetManager.getInstance().appendCustomStickerInfo(nvCustomStickerInfo);
            // Persists the updated list after the append.
            NvAssetManager.getInstance().saveCustomStickerInfo();
            UiHelper.with(this)
                    .andFinish()
                    .setResult();
        }else {
            RxJavaAsync.run(new RxJavaAsync.OnRxAndroidAbsListener<String>() {
                @Override
                public String doInBackground() throws Throwable {

                    String path = "";

                    // Free and square modes share the rectangular crop. Circle mode crops first
                    // and then applies the mask.
                    if (mShapeMode == SHAPE_MODE_FREE || mShapeMode == SHAPE_MODE_RECT) {
                        Bitmap rectBitmap = getRectBitmap(mPath);
                        if (rectBitmap == null) {
                            return "";
                        }
                        path = saveBitmapToLocal(rectBitmap);
                        // The cropped bitmap is recycled once written, since the record refers to
                        // the PNG on disk.
                        if (!rectBitmap.isRecycled()) {
                            rectBitmap.recycle();
                        }
                    } else if (mShapeMode == SHAPE_MODE_CIRCLE) {

                        Bitmap circleBitmap = getCircleBitmap(mPath);
                        if (circleBitmap == null) {
                            return "";
                        }
                        path = saveBitmapToLocal(circleBitmap);
                        if (!circleBitmap.isRecycled()) {
                            circleBitmap.recycle();
                        }
                    }
                    // Nothing was saved (no image directory), so no record is appended.
                    if (TextUtils.isEmpty(path)) {
                        return "";
                    }

                    NvAssetManager.NvCustomStickerInfo nvCustomStickerInfo = new NvAssetManager.NvCustomStickerInfo();
                    nvCustomStickerInfo.uuid = UUID.randomUUID().toString();
                    nvCustomStickerInfo.imagePath = path;
                    nvCustomStickerInfo.templateUuid = selectUid;
                    nvCustomStickerInfo.order = NvAssetManager.getInstance().getCustomStickers().size();
                    NvAssetManager.getInstance().appendCustomStickerInfo(nvCustomStickerInfo);
                    NvAssetManager.getInstance().saveCustomStickerInfo();
                    return path;
                }

                @Override
                public void onResult(String path) {
                    // An empty path means nothing was saved: the screen stays open.
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.show("画面裁剪失败");
                        return;
                    }
                    UiHelper.with(VideoStickerCutActivity.this)
                            .andFinish()
                            .setResult();
                }
            });
        }



    }


    /**
     * 获取矩形图片
     */
    private Bitmap getRectBitmap(String path) {
        // Returns null when the file can't be decoded, which the caller turns into an empty path.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // Turned as the preview shows it before scaling.
        bitmap = Util.turnByImageRotation(bitmap, path);


        // Scaling to the preview box maps overlay coordinates one to one onto bitmap pixels.
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, mImageViewWidth, mImageViewHeight, true);
        if (scaleBitmap == null) {
            return null;
        }

        // Left and top are rounded, while width and height are truncated: (340.5, 104.0, 740.5,
        // 504.0) crops 400x400 starting at (341, 104). The rectangle must lie inside the scaled
        // bitmap, or createBitmap throws IllegalArgumentException.
        int cropLeft = (int) Math.floor(mShapeDrawRectF.left + 0.5);
        int cropTop = (int) Math.floor(mShapeDrawRectF.top + 0.5);

        //缩放并剪裁
        Bitmap clipBitmap = Bitmap.createBitmap(scaleBitmap,
                cropLeft,
                cropTop,
                (int) (mShapeDrawRectF.right - mShapeDrawRectF.left),
                (int) (mShapeDrawRectF.bottom - mShapeDrawRectF.top));

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (!scaleBitmap.isRecycled()) {
            scaleBitmap.recycle();
        }

        return clipBitmap;
    }

    /**
     * 获取圆形图片
     */
    private Bitmap getCircleBitmap(String path) {

        Bitmap bitmap = getRectBitmap(path);
        if (bitmap == null) {
            return null;
        }

        float halfWidth = (mShapeDrawRectF.right - mShapeDrawRectF.left) / 2;
        float halfHeight = (mShapeDrawRectF.bottom - mShapeDrawRectF.top) / 2;
        // The radius is half the shorter crop side: a 400x300 crop gives radius 150 and a 300x300
        // output.
        float radius = halfWidth >= halfHeight ? halfHeight : halfWidth;

        int diameter = (int) Math.floor(2 * radius + 0.5);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clears the output to transparent and draws an opaque circle. The crop is then drawn with
        // SRC_IN, so only pixels inside the circle remain. Because the crop is drawn at (0,0), the
        // circle covers the left part of a wider crop, for example columns 0 to 299 of a 400x300
        // crop.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return output;
    }

}
