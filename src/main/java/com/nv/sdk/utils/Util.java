/*
 * Helpers around the editing engine: frame sizes per project aspect, photo and video rotation,
 * copying timeline captions into the app's caption data, and point comparators. Both frame-size
 * getters share resolution(), which takes the aspect and, for the original aspect, the saved frame
 * size from ParameterSettingValues. The rotation helpers chain: getVideoRotation reads the
 * engine's file info and hands photos to the EXIF reader, which turnByImageRotation also uses to
 * turn decoded bitmaps.
 */
package com.nv.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.CompoundCaptionInfo;
import com.nv.sdk.utils.assets.NvAsset;

import java.io.IOException;
import java.util.Comparator;

public class Util {

    /** Shorter side of the frame while editing. */
    private static final int EDIT_SHORT_SIDE = 720;

    /**
     * The export frame for the project aspect makeRatio, its shorter side the export resolution
     * in ParameterSettingValues. 0x0 for the original aspect (100) while no size is known.
     */
    public static NvsVideoResolution getVideoResolution(int makeRatio) {
        return resolution(makeRatio, ParameterSettingValues.instance().getCompileVideoRes());
    }

    /**
     * The editing frame for the project aspect makeRatio, its shorter side 720. 0x0 for the
     * original aspect (100) while no size is known.
     */
    public static NvsVideoResolution getVideoResolutionByRatio(int makeRatio) {
        return resolution(makeRatio, EDIT_SHORT_SIDE);
    }

    /**
     * Maps makeRatio to a width:height ratio, then fixes the shorter side at shortSide and scales
     * the longer side. Any unlisted value, AspectRatio_16v9 (1) included, falls to the 16:9
     * default.
     */
    private static NvsVideoResolution resolution(int makeRatio, int shortSide) {
        long ratioWidth;
        long ratioHeight;
        switch (makeRatio) {
            case NvAsset.AspectRatio_1v1:
                ratioWidth = 1;
                ratioHeight = 1;
                break;
            case NvAsset.AspectRatio_9v16:
                ratioWidth = 9;
                ratioHeight = 16;
                break;
            case NvAsset.AspectRatio_3v4:
                ratioWidth = 3;
                ratioHeight = 4;
                break;
            case NvAsset.AspectRatio_4v3:
                ratioWidth = 4;
                ratioHeight = 3;
                break;
            case NvAsset.AspectRatio_2v3:
                ratioWidth = 2;
                ratioHeight = 3;
                break;
            // The original aspect uses the saved frame size itself as the ratio, so only its
            // proportions matter, not its pixel count.
            case 100:
                ratioWidth = ParameterSettingValues.instance().getDefultWidth();
                ratioHeight = ParameterSettingValues.instance().getDefultHeight();
                break;
            default:
                ratioWidth = 16;
                ratioHeight = 9;
                break;
        }
        NvsVideoResolution res = new NvsVideoResolution();
        // Square pixels: the frame's pixel aspect ratio is 1:1.
        res.imagePAR = new NvsRational(1, 1);
        // A 0 side, as for the original aspect before a size is saved, skips sizing and leaves a
        // 0x0 frame; this also keeps the divisions below off zero.
        if (ratioWidth > 0 && ratioHeight > 0) {
            // Landscape and square keep shortSide as the height, portrait keeps it as the width.
            // Examples: 16:9 at 720 gives 720*16/9 = 1280 x 720; an original 1000x562 at 720 gives
            // 720000/562 = 1281 wide, trimmed below to 1280.
            long width = ratioWidth >= ratioHeight ? shortSide * ratioWidth / ratioHeight : shortSide;
            long height = ratioWidth >= ratioHeight ? shortSide : shortSide * ratioHeight / ratioWidth;
            // The engine takes widths in multiples of 4 and even heights.
            res.imageWidth = (int) (width - width % 4);
            // Example: an original 562x1000 at 720 keeps width 720; height 720000/562 = 1281 is
            // trimmed to 1280.
            res.imageHeight = (int) (height - height % 2);
        }
        return res;
    }

    /**
     * Clockwise rotation of a photo from its EXIF orientation, in degrees: 0, 90, 180 or 270.
     */
    public static int getImageRotation(String path) {
        try {
            // A missing orientation tag reads as normal; flipped and transposed orientations fall
            // to the default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read counts as unrotated.
            return 0;
        }
    }

    /**
     * The decoded pixels of a photo, which are as stored, turned by its EXIF rotation as it is shown.
     */
    public static Bitmap turnByImageRotation(Bitmap bitmap, String path) {
        int rotation = getImageRotation(path);
        // With no turn the same bitmap object is returned; otherwise a new bitmap comes back and
        // the input is left as it is.
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // A 90 or 270 turn swaps width and height in the result; the last argument filters pixels
        // while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Rotation of a video (or a photo) in degrees: 0, 90, 180 or 270; 0 when unreadable.
     */
    public static int getVideoRotation(String path) {
        // Reads the file info through the shared engine context, then decides as the overload
        // below does.
        return getVideoRotation(NvsStreamingContext.getInstance().getAVFileInfo(path), path);
    }

    /**
     * Rotation of the file at path, whose info has already been read; 0 for null info.
     */
    public static int getVideoRotation(NvsAVFileInfo info, String path) {
        if (info == null) {
            return 0;
        }
        // Photos carry their rotation in EXIF, so they go to the EXIF reader rather than the
        // stream info.
        if (info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            return getImageRotation(path);
        }
        // The first video stream's rotation comes in quarter turns, so 1 gives 90 and 3 gives 270.
        return info.getVideoStreamRotation(0) * 90;
    }

    /**
     * Caption data taken from a caption: its text, time range, style and placement.
     */
    public static CaptionInfo createCaptionInfo(NvsTimelineCaption caption) {
        CaptionInfo info = new CaptionInfo();
        info.setText(caption.getText());
        info.setInPoint(caption.getInPoint());
        // Stores a length rather than the out point: out 5,000,000 minus in 2,000,000 gives
        // 3,000,000 in the engine's time units.
        info.setDuration(caption.getOutPoint() - caption.getInPoint());
        info.setCaptionStyleUuid(caption.getCaptionStylePackageId());
        info.setAlignVal(caption.getTextAlignment());
        info.setTranslation(caption.getCaptionTranslation());
        info.setScaleFactorX(caption.getScaleX());
        info.setScaleFactorY(caption.getScaleY());
        info.setRotation(caption.getRotationZ());
        info.setAnchor(caption.getAnchorPoint());
        return info;
    }

    /**
     * Data of a compound caption: its time range.
     */
    public static CompoundCaptionInfo getCompoundCaptionInfo(NvsTimelineCompoundCaption caption) {
        return new CompoundCaptionInfo(caption.getInPoint(), caption.getOutPoint() - caption.getInPoint());
    }

    /**
     * Orders points by x.
     */
    public static class PointXComparator implements Comparator<PointF> {
        @Override
        public int compare(PointF a, PointF b) {
            // Float.compare orders NaN after every other value and -0.0 before 0.0, unlike a plain
            // < test.
            return Float.compare(a.x, b.x);
        }
    }

    /**
     * Orders points by y.
     */
    public static class PointYComparator implements Comparator<PointF> {
        @Override
        public int compare(PointF a, PointF b) {
            // Same ordering rules as PointXComparator, applied to y.
            return Float.compare(a.y, b.y);
        }
    }
}
