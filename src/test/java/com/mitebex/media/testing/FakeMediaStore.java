/*
 * Stands in for the platform media store, so the app's media queries and inserts run against rows
 * the tests add. install registers a new provider each time, and onCreate gives it a new in-memory
 * database, so each install starts empty and replaces the earlier store. Every operation first
 * maps the uri to a table with table(). Item uris are narrowed with where() and args(), which
 * always change together so the extra "?" and its id line up. add fills the columns from a
 * TestMedia and inserts through the provider's own insert, so it gets the same defaults as an app
 * insert.
 */
package com.mitebex.media.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.syrifen.liblibrary.utils.media.BucketBean;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store for tests: a provider for authority "media" over an in-memory SQLite
 * database, one table per kind ("video", "images", "audio", the second segment of
 * content://media/&lt;volume&gt;/&lt;kind&gt;/media[/id]). Queries, inserts, updates and deletes run
 * as SQL with the caller's projection, selection, arguments and order. An insert without "_data"
 * gets a path in the kind's public folder (Movies, Pictures, Music) as Android 10+ does, and
 * openOutputStream on the row's uri writes that file.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * TABLES and FOLDERS share one order, so a table's index picks its public folder: "images" at
     * 1 gives Pictures.
     */
    private static final List<String> TABLES = Arrays.asList("video", "images", "audio");
    private static final String[] FOLDERS = {Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MUSIC};

    private SQLiteDatabase db;

    /** Registers a new, empty store as the provider of "media" for this test. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * Lists a made file, dated by its modification time; returns the row id. A file without a
     * title tag gets its name without extension as title, as the real store does.
     */
    public long add(TestMedia media) {
        // lastModified is in milliseconds and the store keeps seconds, hence the division.
        return add(media, media.file.lastModified() / 1000);
    }

    /** Lists a made file with this date_added / date_modified (seconds); returns the row id. */
    public long add(TestMedia media, long dateSeconds) {
        ContentValues v = new ContentValues();
        v.put("_data", media.path);
        v.put("_display_name", media.file.getName());
        v.put("mime_type", media.mime);
        v.put("_size", media.file.length());
        v.put("duration", media.durationMs);
        v.put("width", media.width);
        v.put("height", media.height);
        v.put("orientation", media.rotation);
        v.put("title", media.title);
        v.put("artist", media.artist);
        v.put("date_added", dateSeconds);
        v.put("date_modified", dateSeconds);
        // Any kind other than VIDEO or PHOTO goes to the audio table.
        String table = media.kind == TestMedia.VIDEO ? "video" : media.kind == TestMedia.PHOTO ? "images" : "audio";
        // Goes through insert below, so the display name, title and size defaults apply; the id is
        // read back from the returned item uri.
        return ContentUris.parseId(insert(Uri.parse("content://media/external/" + table + "/media"), v));
    }

    /** What the picker lists: its "all" folder (MediaUtils2.loadMediaBuckets), newest first. */
    public static List<MediaData> listed() {
        // The one-element array receives the buckets from the callback, and the wait polls until
        // it is set.
        List<BucketBean>[] buckets = new List[1];
        MediaUtils2.loadMediaBuckets(RuntimeEnvironment.getApplication(), 0, list -> buckets[0] = list);
        Wait.until(() -> buckets[0] != null);
        return buckets[0].get(0).getMediaList();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            // Every table has the same columns; _id is AUTOINCREMENT, so ids start at 1 and a
            // deleted row's id is not reused.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT, mime_type TEXT, _size INTEGER, width INTEGER,"
                    + " height INTEGER, duration INTEGER, orientation INTEGER, datetaken INTEGER, date_added INTEGER,"
                    + " date_modified INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                    + " is_music INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Works on a copy so the defaults added here leave the caller's values unchanged.
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey("date_added")) v.put("date_added", now);
        if (!v.containsKey("date_modified")) v.put("date_modified", now);
        // Without _data, the path is the display name inside the kind's public folder: "a.jpg"
        // inserted into images lands in Pictures/a.jpg.
        if (v.getAsString("_data") == null) {
            File dir = Environment.getExternalStoragePublicDirectory(FOLDERS[TABLES.indexOf(table)]);
            v.put("_data", new File(dir, v.getAsString("_display_name")).getAbsolutePath());
        }
        File file = new File(v.getAsString("_data"));
        if (v.getAsString("_display_name") == null) v.put("_display_name", file.getName());
        // Strips only the last extension: "clip1.mp4" gives "clip1" and "a.b.mp4" gives "a.b".
        if (v.getAsString("title") == null) v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        // An existing file's real length overrides any _size passed in.
        if (file.exists()) v.put("_size", file.length());
        // insertOrThrow raises an exception on a failed insert instead of returning -1.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, v));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The row's file ("_data"), opened in the asked mode; its folder is made if missing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks the row up through query, so the id of an item uri selects it; try-with-resources
        // closes the cursor.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            // Creates the folder first, so the first write into a fresh public folder can open the
            // file.
            file.getParentFile().mkdirs();
            // parseMode turns mode strings such as "r", "w" and "rw" into open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !TABLES.contains(segments.get(1))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return segments.get(1);
    }

    /** An item uri (…/media/&lt;id&gt;) adds "_id=?" to the selection. */
    private static String where(Uri uri, String selection) {
        // Four or more segments mark an item uri, whose last segment is the id.
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        // The caller's selection is bracketed so an OR inside it cannot escape the id test: "a=?
        // OR b=?" becomes "(a=? OR b=?) AND _id=?".
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) {
            return selectionArgs;
        }
        // The id goes last, matching the "?" that where() appends last: the args ["x"] on
        // …/media/7 become ["x", "7"].
        String[] a = selectionArgs == null ? new String[0] : selectionArgs;
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = uri.getLastPathSegment();
        return a;
    }
}
