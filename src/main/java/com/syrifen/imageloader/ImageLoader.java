/*
 * Serves one request per ImageLoader instance: with() makes it, the setters fill its options, and
 * load() builds a cache key from source and options and tags the view with it. load() then either
 * shows a cached bitmap at once, or clears the view and decodes on ThreadPoolUtils. The result is
 * posted back through HanderUtils and is applied only if the view's tag still holds the same key
 * and no timeout has reported. File paths try an animated decode, then a bitmap, then a video
 * frame; other sources are first read fully into bytes. Still bitmaps are shrunk by powers of two
 * and cached.
 */
package com.syrifen.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.nv.sdk.utils.Util;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Loads an image into an ImageView, decoding off the main thread. A source is a file path, a
 * "file:///android_asset/..." asset, an http(s) address or a content, file or android.resource
 * uri. A video file gives one of its frames. A view reused for another source before the first
 * one arrives only shows the last.
 */
public class ImageLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Shared by all loaders and sized in bytes through getByteCount. Its 16 MiB holds three
     * 1080x1080 ARGB_8888 bitmaps of 4,665,600 bytes each, but not four.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * View the loader fills. Its tag under R.id.lib_image_source holds the key of the newest
     * request.
     */
    private final ImageView imageView;
    private long frameTimeUs;
    private int radiusDp;
    private boolean gif;
    private long timeoutMs;
    private ImageLoadProcessInterface listener;

    private ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public static ImageLoader with(ImageView imageView) {
        return new ImageLoader(imageView);
    }

    /** For a video: time (µs) of the frame to show; the first frame by default. */
    public ImageLoader frame(long timeUs) {
        this.frameTimeUs = timeUs;
        return this;
    }

    /** Rounds the corners by this many dp. */
    public ImageLoader radius(int radiusDp) {
        this.radiusDp = radiusDp;
        return this;
    }

    /** Plays an animated image (Android 9 and later; earlier ones show its first frame). */
    public ImageLoader asGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** Reports a failure if the image is not there after this many ms; 0 waits without end. */
    public ImageLoader timeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public ImageLoader listener(ImageLoadProcessInterface listener) {
        this.listener = listener;
        return this;
    }

    public void load(final String source) {
        // The options are part of the key, so one source shown with another frame, radius or gif
        // flag is cached and tracked apart, for example "/sdcard/a.jpg|0|8|false".
        final String key = source + "|" + frameTimeUs + "|" + radiusDp + "|" + gif;
        // Set before any work, so a later load on the same view replaces the key and earlier
        // results find a mismatch and are dropped.
        imageView.setTag(R.id.lib_image_source, key);
        if (listener != null) {
            listener.onStart();
        }
        // A null source skips both the cache and the decode, and ends in onFailed.
        Bitmap cached = source == null ? null : CACHE.get(key);
        // A gif request is never served from the cache, since the cache holds still bitmaps only.
        // A hit calls the listener before load returns.
        if (cached != null && !gif) {
            imageView.setImageBitmap(cached);
            finish(true);
            return;
        }
        // Clears the old picture so a reused view does not show the previous source while this one
        // decodes.
        imageView.setImageDrawable(null);
        final Context context = imageView.getContext().getApplicationContext();
        // The decode target is the view's longer side, but at least half the screen width. This
        // also covers a view not laid out yet, whose width and height are 0.
        final int targetSize = Math.max(Math.max(imageView.getWidth(), imageView.getHeight()),
                ResourceUtils.getScreenWidth() / 2);
        // Shared by the timeout and the result runnables so that only the first of them reports. A
        // result arriving after a timeout is dropped without touching the view.
        final boolean[] done = {false};
        if (timeoutMs > 0) {
            HanderUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Times out only if this request is still the view's newest one.
                    if (!done[0] && key.equals(imageView.getTag(R.id.lib_image_source))) {
                        done[0] = true;
                        finish(false);
                    }
                }
            }, timeoutMs);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Drawable animated = null;
                try {
                    // A source with no ':' is taken as a plain file path; anything with a scheme
                    // goes through readStream.
                    if (source != null && !source.contains(":")) {
                        File file = new File(source);
                        // ImageDecoder exists from API 28 on, so older systems go straight to a
                        // still decode, which yields the first frame.
                        animated = gif && Build.VERSION.SDK_INT >= 28 ? decodeAnimated(ImageDecoder.createSource(file)) : null;
                        if (animated == null) {
                            bitmap = decodeFile(source, targetSize);
                        }
                        // BitmapFactory gives null for a file it cannot read as an image. Such a
                        // file is then treated as a video, and a frame is fetched at frameTimeUs.
                        if (animated == null && bitmap == null) {
                            bitmap = videoFrame(source, frameTimeUs);
                        }
                    } else if (source != null) {
                        byte[] bytes = readStream(context, source);
                        // The bytes are read once and used by both the animated and the still
                        // decode.
                        animated = gif && Build.VERSION.SDK_INT >= 28 ? decodeAnimated(ImageDecoder.createSource(ByteBuffer.wrap(bytes))) : null;
                        if (animated == null) {
                            bitmap = decodeBytes(bytes, targetSize);
                        }
                    }
                    // Rounding applies to still bitmaps only; an animated drawable keeps square
                    // corners.
                    if (bitmap != null && radiusDp > 0) {
                        bitmap = roundCorners(bitmap, ResourceUtils.dp2px(radiusDp));
                    }
                } catch (IOException | RuntimeException e) {
                    // Read, decode and video errors end here, leaving both results null so the
                    // request reports onFailed.
                    LogUtils.debug("ImageLoader " + source + ": " + e);
                }
                final Bitmap result = bitmap;
                final Drawable resultDrawable = animated;
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the timeout already reported or the view was given
                        // another source meanwhile.
                        if (done[0] || !key.equals(imageView.getTag(R.id.lib_image_source))) {
                            return;
                        }
                        done[0] = true;
                        if (resultDrawable != null) {
                            imageView.setImageDrawable(resultDrawable);
                            // An AnimatedImageDrawable only plays once started.
                            if (resultDrawable instanceof AnimatedImageDrawable) {
                                ((AnimatedImageDrawable) resultDrawable).start();
                            }
                        } else if (result != null) {
                            // Only still bitmaps are cached; animated drawables are decoded again
                            // on each load.
                            CACHE.put(key, result);
                            imageView.setImageBitmap(result);
                        }
                        finish(result != null || resultDrawable != null);
                    }
                });
            }
        });
    }

    /**
     * Reports the outcome once; it does nothing when no listener is set.
     */
    private void finish(boolean success) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailed();
        }
        listener.onComplete();
    }

    /** Bytes of an asset, an http(s) address or a uri. */
    private static byte[] readStream(Context context, String source) throws IOException {
        // Opens an asset by the path after the prefix, an http(s) address through the URL that
        // OkDownLoad.localAddress returns, and anything else through the content resolver. The
        // stream is closed even if reading fails.
        InputStream in;
        if (source.startsWith(ASSET_PREFIX)) {
            in = context.getAssets().open(source.substring(ASSET_PREFIX.length()));
        } else if (source.startsWith("http://") || source.startsWith("https://")) {
            in = new URL(OkDownLoad.localAddress(source)).openStream();
        } else {
            in = context.getContentResolver().openInputStream(Uri.parse(source));
        }
        try {
            return FileUtils.readBytes(in);
        } finally {
            in.close();
        }
    }

    /**
     * An animated drawable (Android 9 and later only); null when the source is not animated or
     * cannot be decoded this way, so that the first frame is shown instead.
     */
    private static Drawable decodeAnimated(ImageDecoder.Source source) {
        try {
            // decodeDrawable throws on sources it cannot decode, and that is turned into null here
            // as well.
            Drawable drawable = ImageDecoder.decodeDrawable(source);
            return drawable instanceof AnimatedImageDrawable ? drawable : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decodeFile(String path, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. A width or height of 0 or less means the file is not
        // a readable image, and null sends the caller on to the video path.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, targetSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A photo stored turned (EXIF orientation) is drawn as shown, as the crop screens cut it.
        return bitmap == null ? null : Util.turnByImageRotation(bitmap, path);
    }

    private static Bitmap decodeBytes(byte[] bytes, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two passes as decodeFile, on bytes, without the orientation turn.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, targetSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** The largest power-of-two reduction that keeps the shorter side at least targetSize. */
    private static int sampleSize(BitmapFactory.Options bounds, int targetSize) {
        // Example: shorter side 4000, target 540. 4000/2 = 2000 and 4000/4 = 1000 pass, while
        // 4000/8 = 500 fails, so 4 is returned and the decoded shorter side is 1000.
        int sample = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap videoFrame(String path, long timeUs) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever is released even when setDataSource or the frame fetch throws.
            return retriever.getFrameAtTime(timeUs);
        } finally {
            retriever.release();
        }
    }

    private static Bitmap roundCorners(Bitmap source, float radiusPx) {
        // Draws the source through a clamped bitmap shader into a rounded rectangle on a new
        // ARGB_8888 bitmap of the same size, so the cut corners stay transparent. The source
        // bitmap itself is left as it is.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }
}
