/*
 * Static helpers over files and Android storage, with no state of their own. The name and text
 * helpers work on the calling thread. saveBitmap and copyToUri hand their work to ThreadPoolUtils
 * and post results back through HanderUtils. Asset and media store calls read the context from
 * LibUtils, so LibUtils.init must have run. Failures are logged through LogUtils and reported as
 * null, false or a callback; only readBytes throws.
 */
package com.syrifen.liblibrary.utils.file;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File helpers: names, text, bitmaps, sizes, the media store.
 */
public class FileUtils {

    /** Media type of createMediaUri: a video. */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /** File name without directory and extension: "/a/b/song.mp3" gives "song". */
    public static String getNameWithoutExtension(String pathOrName) {
        // File.getName drops the directories, so only the last part of the path is split.
        String name = new File(pathOrName).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot: ".nomedia" gives ".nomedia", and "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Extension without the dot: "/a/b/song.mp3" gives "mp3"; "" when there is none. */
    public static String getExtension(String pathOrName) {
        String name = new File(pathOrName).getName();
        int dot = name.lastIndexOf('.');
        // Splits at the last dot: "a.tar.gz" gives "gz", and ".nomedia" gives "nomedia".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** Whole content of a UTF-8 text file; null if it cannot be read. */
    public static String readString(File file) {
        // The try-with-resources closes the file after readBytes, since readBytes leaves closing
        // to its caller.
        try (InputStream in = new FileInputStream(file)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtils.readString " + file + ": " + e);
            return null;
        }
    }

    /** Writes the text as UTF-8, replacing the file; missing parent folders are created. */
    public static void writeString(String text, File file) {
        // Parents are made first. If that fails, the FileOutputStream below fails and the error is
        // only logged, so the caller gets no signal.
        makeParentDirs(file);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("FileUtils.writeString " + file + ": " + e);
        }
    }

    /** Text of an asset file, e.g. "audio/special/music_special"; null if it cannot be read. */
    public static String readText(String assetPath) {
        try (InputStream in = LibUtils.getContext().getAssets().open(assetPath)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtils.readText " + assetPath + ": " + e);
            return null;
        }
    }

    /** Everything left in the stream; the stream is not closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads chunks of up to 8192 bytes until read returns -1, e.g. 8192, 8192 and 3616 bytes
        // for a 20000-byte stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Creates the missing folders above the file. */
    public static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        // mkdirs' result is not checked, so a failure shows up only when the file is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Saves as PNG on a background thread; see the four-argument form. */
    public static void saveBitmap(Bitmap bitmap, String path, FileSaveCallback callback) {
        // PNG is lossless, so the quality of 100 used below has no effect in this form.
        saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, callback);
    }

    /**
     * Compresses the bitmap into the file on a background thread; the callback is told on the
     * main thread. The bitmap is not recycled.
     */
    public static void saveBitmap(final Bitmap bitmap, final String path, final Bitmap.CompressFormat format,
                                  final FileSaveCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final FileCode failure;
                // Checked on the worker thread just before compressing. A null or recycled bitmap
                // gives NO_BITMAP without touching the file.
                if (bitmap == null || bitmap.isRecycled()) {
                    failure = FileCode.NO_BITMAP;
                } else {
                    // failure stays null on success, which the posted runnable reads as the sign
                    // to call onSaved.
                    failure = saveBitmap(bitmap, path, format) ? null : FileCode.WRITE_FAILED;
                }
                // The result goes through the main Handler, so both callbacks run on the main
                // thread whatever thread the pool used.
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSaved(path);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    /** Compresses the bitmap into the file on the calling thread; true on success. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        makeParentDirs(file);
        try (OutputStream out = new FileOutputStream(file)) {
            // 100 is the top quality for lossy formats such as JPEG. compress returns false when
            // encoding fails, and the stream is closed either way.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.e("FileUtils.saveBitmap " + path + ": " + e);
            return false;
        }
    }

    /** True if the external storage has at least this many bytes free. */
    public static boolean hasEnoughFreeSpace(long bytes) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // getAvailableBytes counts only the space apps may use, so this can be false although the
        // disk has more free blocks.
        return stat.getAvailableBytes() >= bytes;
    }

    /** Human-readable size: 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String formatFileSize(long bytes) {
        // Each unit is 1024 of the one before. 1023 gives "1023B", 1024 gives "1.00KB", and a
        // negative size falls into this branch, e.g. -5 gives "-5B".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            // Two decimals with Locale.US, so the separator is always a dot. 1048575 rounds to
            // "1024.00KB" because it stays under the MB limit.
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        // listFiles gives null for a plain or missing file, so the recursion stops there. Child
        // results are ignored: a folder with a child left behind then fails its own delete and
        // returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates an entry in the shared media store for a new file and returns its address, or null.
     *
     * @param type MEDIA_TYPE_VIDEO for a video, 4 for an audio file
     */
    public static Uri createMediaUri(int type, String displayName, String mimeType) {
        // Any type other than MEDIA_TYPE_VIDEO selects the audio collection, not only 4.
        boolean video = type == MEDIA_TYPE_VIDEO;
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT < 29) {
            // Before Android 10 an entry needs the path of its file.
            File dir = Environment.getExternalStoragePublicDirectory(
                    video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, displayName).getAbsolutePath());
        }
        try {
            // insert can also return null by itself, so callers see null both for that and for the
            // caught failure.
            return LibUtils.getContext().getContentResolver().insert(collection, values);
        } catch (RuntimeException e) {
            LogUtils.e("FileUtils.createMediaUri: " + e);
            return null;
        }
    }

    /**
     * Copies the file into the media store entry on a background thread. The callback is told on
     * the main thread: start, progress, onSuccess with the source file, then onFinish (also after
     * a failure, which has no callback of its own).
     */
    public static void copyToUri(final File source, final Uri target, final FileStreamCallback callback) {
        // Called directly on the caller's thread before the copy is queued, so it runs before any
        // progress report.
        callback.start();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean copied = false;
                // A null target skips the copy, so only onFinish is reported.
                if (target != null) {
                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = LibUtils.getContext().getContentResolver().openOutputStream(target)) {
                        final long count = source.length();
                        long current = 0;
                        long reportedPercent = -1;
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            // Reported once per whole percent.
                            long percent = count > 0 ? current * 100 / count : 100;
                            if (percent == reportedPercent) {
                                continue;
                            }
                            reportedPercent = percent;
                            // current changes on every pass, so the value for this report is
                            // copied into a final local for the posted runnable.
                            final long now = current;
                            HanderUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(now, count);
                                }
                            });
                        }
                        copied = true;
                    } catch (IOException | RuntimeException e) {
                        LogUtils.e("FileUtils.copyToUri " + source + ": " + e);
                    }
                }
                final boolean success = copied;
                // Posted after all progress runnables on the same main Handler, so every
                // onProgress arrives before onSuccess and onFinish.
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The source file is passed, not the target; the copy exists only at
                            // the media store address.
                            callback.onSuccess(source);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private static String mimeOfImage(String path) {
        String ext = getExtension(path).toLowerCase(Locale.US);
        // Only jpg and jpeg, in any case, map to image/jpeg; every other extension, or none, is
        // reported as image/png.
        return ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "image/png";
    }

    /**
     * Registers an image file in the shared media store so that galleries list it.
     *
     * @param orientation rotation in degrees
     * @param dateTaken   time taken in ms; 0 means now
     */
    public static void addImageToGallery(Context context, String path, int orientation, int width, int height,
                                         long dateTaken) {
        ContentValues values = new ContentValues();
        // DATA carries the file's own path, so the new entry points at the file where it already
        // is.
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeOfImage(path));
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // 0 stands for now and is read from the system clock at this call.
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken == 0 ? System.currentTimeMillis() : dateTaken);
        try {
            // A failed insert is only logged; the caller is not told.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            LogUtils.e("FileUtils.addImageToGallery " + path + ": " + e);
        }
    }
}
