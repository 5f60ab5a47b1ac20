// Stand-in for the native video engine's NvsVideoFrameRetriever (com.meicam.sdk): frames of one
// media file. No frame is decoded: a frame is a black bitmap of the asked height and the file's
// (upright) aspect.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class NvsVideoFrameRetriever extends NvsObject {
    private static final int[] GRADE_HEIGHTS = {360, 480, 720, 1080};

    private final NvsAVFileInfo info;

    NvsVideoFrameRetriever(NvsAVFileInfo info) {
        this.info = info;
    }

    public Bitmap getFrameAtTime(long videoFrameTime, int videoFrameHeightGrade) {
        if (videoFrameTime < 0 || videoFrameTime > info.getDuration()) {
            return null;
        }
        int height = GRADE_HEIGHTS[Math.max(0, Math.min(GRADE_HEIGHTS.length - 1, videoFrameHeightGrade))];
        NvsSize size = info.getVideoStreamDimension(0);
        if (info.getVideoStreamRotation(0) % 2 == 1) {
            size = new NvsSize(size.height, size.width);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, height * size.width / size.height), height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /**
     * An empty body in this stub, unlike the engine's retriever, which frees its native resources
     * here.
     */
    public void release() {
    }
}
