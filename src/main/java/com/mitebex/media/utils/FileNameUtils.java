/*
 * Resolves the app's working folders once, creates them, and keeps their absolute paths in public
 * static fields that other code reads directly. The two path builders join a name onto the music
 * or video folder. All the fields are null until init runs, so init must come before any of them
 * or the path builders are used.
 */
package com.mitebex.media.utils;

import android.content.Context;

import java.io.File;

/**
 * The folders the app writes its own files to, all under the app's external files folder (the
 * internal files folder when there is no external storage). init creates them; App calls it once
 * the user has agreed to the privacy terms, before any screen that writes files.
 */
public class FileNameUtils {

    /** Draft JSON files, named by their save time in milliseconds. */
    public static String DRAFT_DIR;
    /** Audio the user saves (cut music, audio extracted from a video). */
    public static String MUSIC_DIR;
    /** Videos the user exports from the editor. */
    public static String VIDEO_DIR;
    /** Pictures the app makes: saved and frozen frames, cropped photos, custom stickers. */
    public static String IMAGE_DIR;
    /** Cover frames grabbed from the timeline. */
    public static String tempDir;
    /** Solid-colour background pictures, named by their colour. */
    public static String backColorDir;
    /** Downloaded caption fonts, named by their font id. */
    public static String fontDir;
    /** Downloaded sound effects of the music special panel. */
    public static String musicSpecialDir;

    public static void init(Context context) {
        // getExternalFilesDir gives null when shared storage isn't available, hence the fallback
        // to internal storage.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // Each step can be repeated: a folder that already exists is left as it is, with its
        // files.
        DRAFT_DIR = makeDir(root, "draft");
        MUSIC_DIR = makeDir(root, "music");
        VIDEO_DIR = makeDir(root, "video");
        IMAGE_DIR = makeDir(root, "image");
        tempDir = makeDir(root, "temp");
        backColorDir = makeDir(root, "backColor");
        fontDir = makeDir(root, "font");
        musicSpecialDir = makeDir(root, "musicSpecial");
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        // mkdirs creates a missing root too and leaves an existing folder alone.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Path of a saved audio file in MUSIC_DIR; withExtension adds ".m4a", the type the audio
     * export writes.
     */
    public static String getMusicPath(String name, boolean withExtension) {
        // For example, name "clip" with the extension gives MUSIC_DIR/clip.m4a. Without it the
        // name is used as given, for names that already end in an extension.
        return new File(MUSIC_DIR, withExtension ? name + ".m4a" : name).getAbsolutePath();
    }

    /**
     * Path of an exported video in VIDEO_DIR; withExtension adds ".mp4".
     */
    public static String getVideoPath(String name, boolean withExtension) {
        return new File(VIDEO_DIR, withExtension ? name + ".mp4" : name).getAbsolutePath();
    }
}
