/*
 * Downloads font files from OSS into the font folder and reports each download's progress to one
 * shared static listener. downloadTtf starts the transfer, and the anonymous OssCallback turns OSS
 * events into start, progress, complete and canceled calls, tagged with mId so the listener can
 * tell concurrent downloads apart. The listener is set through setDownCallback. fontConfigJson
 * holds a JSON array of font entries, each with an id and a packageUrl.
 */
package com.mitebex.media.helper;

import com.aliy.oss.OssCallback;
import com.aliy.oss.OssManager;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.downFiles.OkDownLoad;

import java.io.File;
import java.util.ArrayList;

public class TxtTtfHelper {

    public static final int STATUS_START = 1;
    public static final int STATUS_PROGRESS = 2;
    public static final int STATUS_FAILED = 3;
    private static OkDownLoad downLoader;
    private static OkDownLoad.OkDownCallback2 downCallback;
    private static ArrayList<String> fontList = new ArrayList<>();

    public static void downloadTtf(String ttfUrl, final String fileName, final String mId) {
        // The start event goes to the listener set at call time. Later events read the static
        // field again, so a listener swapped or cleared mid-download receives the rest or drops
        // them.
        OkDownLoad.OkDownCallback2 callback = TxtTtfHelper.downCallback;
        if (callback != null) {
            callback.onDownloadStart(mId);
        }
        // Fetches the object keyed "ttf/file/<fileName>" into <fileName>.dat under
        // FileNameUtils.fontDir and renames it to <fileName> once complete, the name the font
        // panel looks up, so an unfinished download never passes for a font.
        OssManager.getInstance().download("ttf/file/" + fileName, new File(FileNameUtils.fontDir, fileName + ".dat"), new OssCallback() {
            @Override
            public void onSuccess(String url, String path) {
                File font = new File(FileNameUtils.fontDir, fileName);
                new File(path).renameTo(font);
                if (downCallback != null) {
                    downCallback.onDownloadComplete(font.getAbsolutePath(), mId);
                }
            }

            @Override
            public void onProgress(long cur, long total) {
                // cur is multiplied by 100 in long arithmetic before the division, so the percent
                // is not truncated to 0 early, e.g. cur 512, total 2048 gives 51200 / 2048 = 25.
                int pro = (int) (cur * 100L / total);
                if (downCallback != null) {
                    downCallback.onDownloadProgress(pro, mId);
                }
            }

            @Override
            public void onFailure(String url) {
                // An OSS failure reaches the listener as onDownloadCanceled, since the listener
                // has no separate failure callback here.
                if (downCallback != null) {
                    downCallback.onDownloadCanceled(mId);
                }
            }
        });
    }

    /**
     * Stores a single listener shared by every download. Passing null silences later events, and a
     * new call replaces the old listener for downloads already running.
     */
    public static void setDownCallback(OkDownLoad.OkDownCallback2 downCallback) {
        TxtTtfHelper.downCallback = downCallback;
    }

    public static String fontConfigJson = "[\n" +
            "  {\n" +
            "    \"id\": \"ttf1.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf2.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf3.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf4.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf5.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf6.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf7.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf8.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf9.otf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"id\": \"ttf10.ttf\",\n" +
            "    \"packageUrl\": \"\"\n" +
            "  }\n" +
            "]";

    public interface TxtTtfCallback {
        void onResult(String path);
    }
}
