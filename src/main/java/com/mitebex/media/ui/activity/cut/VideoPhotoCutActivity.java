/*
 * Shows the image named by the "path" extra, fits the preview and the crop overlay to the free
 * screen area at the image's rotated aspect ratio, and on tvNext crops the chosen rectangle and
 * returns an image path to the caller. initView must run before initData, because initData sizes
 * the views it finds. initData stores the final preview size in photoCutWidth and photoCutHeight,
 * and savePhoto scales the decoded bitmap to exactly that size so the overlay's coordinates can be
 * used directly as pixel offsets. When the rectangle covers the whole overlay, the original path
 * is returned without any decoding; otherwise the crop is written as a PNG under
 * FileNameUtils.IMAGE_DIR and that new path is returned.
 */
package com.mitebex.media.ui.activity.cut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.mitebex.media.ui.widget.cut.MainPictureCutView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileCode;
import com.syrifen.liblibrary.utils.file.FileSaveCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.utils.Util;

import java.io.File;

@BindLayout(R.layout.activity_video_photo_cut)
@BindAction(actionNead = true,actionTitle = R.string.clip_string_photo_cut,
        actionBackground = R.color.color_main,actionBackImage = R.mipmap.ic_clip_a_back,
        actionTitleColor = R.color.color_white)
public class VideoPhotoCutActivity extends BaseActivity {

    private ImageView    ivPhotoCut;
    private MainPictureCutView mpcvPhotoCut;
    private FrameLayout flNext;
    /**
     * Preview size in pixels as set in initData; savePhoto scales the decoded image to this size
     * before cropping, so both must match the overlay's coordinate space.
     */
    private int        photoCutWidth;
    private int        photoCutHeight;
    /**
     * Source image path from the intent; it is returned unchanged when the crop rectangle spans
     * the whole picture.
     */
    private String path;

    @Override
    protected void initView() {
        ivPhotoCut = findViewById(R.id.ivPhotoCut);
        mpcvPhotoCut = findViewById(R.id.mpcvPhotoCut);
        flNext  = findViewById(R.id.flNext);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        ImageLoader.with(ivPhotoCut).load(path);
        // A null file info means the SDK cannot read the file, so the screen closes at once
        // without setting a result.
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path);
        if (info==null){
            finish();
            return;
        }
        int statusHeight = ResourceUtils.getStatusBarHeight();
        int imageWidth   = ResourceUtils.getScreenWidth();
        // Vertical space for the image is getScreenHeight() minus the flNext bar, the action bar
        // and statusHeight.
        int imageHeight  = ResourceUtils.getScreenHeight() - ((LinearLayout.LayoutParams) flNext.getLayoutParams()).height - getActionHeight() - statusHeight;
        // For 90 or 270 degrees the stored width and height are swapped, so a 4000x3000 file with
        // rotation 90 is treated as 3000x4000, giving a ratio of 0.75.
        int rotate       = Util.getImageRotation(path);
        NvsSize size     = info.getVideoStreamDimension(0);
        if (rotate==90||rotate==270){
            int swap   = size.width;
            size.width = size.height;
            size.height = swap;
        }
        float ratio = (size.width * 1.0F / size.height);


        RelativeLayout.LayoutParams iLayoutParams = (RelativeLayout.LayoutParams) ivPhotoCut.getLayoutParams();
        // Landscape or square images fill the width first. Example: imageWidth 1080 and ratio 1.5
        // give rh = floor(720 + 0.5) = 720; if imageHeight is 600, the height becomes 600 and the
        // width becomes 600 / 720 * 1080 = 900.
        if (ratio>=1.0F) {
            int rh = (int)Math.floor((imageWidth / ratio) + 0.5D);
            iLayoutParams.width = imageWidth;
            iLayoutParams.height = rh;
            if (rh> imageHeight){
                iLayoutParams.height = imageHeight;
                iLayoutParams.width = (int) (imageHeight*1.0F/rh*imageWidth);
            }
        } else {
            // Portrait images fill the height first. Example: imageHeight 1600 and ratio 0.75 give
            // rw = 1200; with imageWidth 1080, the width is clamped to 1080.
            int rw = (int)Math.floor((imageHeight * ratio)+ 0.5D);
            iLayoutParams.width = rw;
            iLayoutParams.height = imageHeight;
            if (rw> imageWidth){
                iLayoutParams.width = imageWidth;
                // If it is too wide, clamp the width and shrink the height by the same factor.
                iLayoutParams.height = (int) (imageWidth*1.0F/rw*imageHeight);
            }
        }
        ivPhotoCut.setLayoutParams(iLayoutParams);
        // The crop overlay gets exactly the preview's size, so its rectangle coordinates line up
        // with the preview's pixels.
        RelativeLayout.LayoutParams tLayoutParams = (RelativeLayout.LayoutParams) mpcvPhotoCut.getLayoutParams();
        tLayoutParams.width = iLayoutParams.width;
        tLayoutParams.height = iLayoutParams.height;
        mpcvPhotoCut.setLayoutParams(tLayoutParams);
        photoCutWidth = tLayoutParams.width;
        photoCutHeight= tLayoutParams.height;
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvNext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                savePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the overlay rectangle, then either returns the original path or rotates, scales and
     * crops the decoded image and saves it. Every early return leaves the screen open with no
     * result.
     */
    private void savePhoto() {
        int width = mpcvPhotoCut.getRectWidth();
        int height= mpcvPhotoCut.getRectHeight();
        // Holds left, top, right and bottom in overlay pixels; the width and height are their
        // differences.
        float[] cutArr = mpcvPhotoCut.getCutArr();
        float left = cutArr[0];
        float top = cutArr[1];
        float right = cutArr[2];
        float bottom = cutArr[3];
        float cutW = right-left;
        float cutH = bottom-top;

        // A rectangle exactly the size of the overlay's rect means nothing is cut away, so the
        // original file is passed back as-is.
        if (width==cutW&&height==cutH){
            UiHelper.with(this).putExtra("path", path).andFinish().setResult();
            return;
        }
        // decodeFile returns null for an unreadable image; the click then does nothing.
        Bitmap photoBmp = BitmapFactory.decodeFile(path);
        if (photoBmp == null) {
            return;
        }
        // Turned as the preview shows it before scaling.
        photoBmp = Util.turnByImageRotation(photoBmp, path);
        // Scaling to the preview size lets left, top, cutW and cutH apply without conversion. The
        // true flag turns on filtering.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(photoBmp,photoCutWidth,photoCutHeight,true);
        if (scaledBmp==null){
            return;
        }

        // left and top are rounded to the nearest pixel, while the width and height are truncated:
        // left 10.6 becomes 11, and cutW 99.9 becomes 99. The rectangle must lie inside
        // photoCutWidth by photoCutHeight, or createBitmap throws.
        Bitmap cutBmp = Bitmap.createBitmap(scaledBmp,(int)Math.floor(left+0.5d),(int)Math.floor(top+0.5d),(int)cutW,(int)(cutH));
        if (!photoBmp.isRecycled()){
            photoBmp.recycle();
        }
        if (!scaledBmp.isRecycled()){
            scaledBmp.recycle();
        }

        // The file name is the current time in milliseconds, and the bitmap is written as PNG.
        FileUtils.saveBitmap(cutBmp, new File(FileNameUtils.IMAGE_DIR, System.currentTimeMillis() + ".png").getAbsolutePath(), Bitmap.CompressFormat.PNG,
                new FileSaveCallback() {
                    @Override
                    public void onSaved(String result) {
                        // The saved file's path goes back under the same "path" key used when
                        // nothing is cut.
                        UiHelper.with(VideoPhotoCutActivity.this).putExtra("path",result).andFinish().setResult();
                    }

                    @Override
                    public void onFailed(FileCode code) {
                        // On a save failure a toast is shown and the screen stays open.
                        ToastUtils.show("画面裁剪失败");
                    }
                });
    }

}
