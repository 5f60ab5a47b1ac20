/*
 * Opens the SQLite database "cutmedia" at version 2 and hands out three table helpers, one each
 * for the edit, draft and music tables. Constructing a DbHelper builds all three helpers around
 * itself and stores them in static fields. Each static getter therefore creates one DbHelper on
 * first use and afterwards returns the cached helper. onCreate builds all three tables on a fresh
 * install, and onUpgrade adds only the music table when going from version 1 to 2.
 */
package com.mitebex.media.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrifen.liblibrary.utils.LibUtils;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade acts only on the step from 1 to 2, so a higher value reaches onUpgrade but runs no
     * SQL there.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * volatile lets the unlocked null tests in the getters see a helper written by another thread
     * only after it has been fully built.
     */
    private static volatile EditDbHelper editDbHelper;
    private static volatile DraftDbHelper draftDbHelper;
    private static volatile MusicDbHelper musicDbHelper;

    // Creating an instance fills all three table helpers
    public DbHelper() {
        // SQLiteOpenHelper does not open the file here; onCreate or onUpgrade runs only when a
        // helper first asks for a database.
        super(LibUtils.getContext(), "cutmedia", null, DATABASE_VERSION);
        // Every new DbHelper overwrites all three static fields, so callers that already hold a
        // helper keep the old instance while later getters return the new one.
        editDbHelper = new EditDbHelper(this);
        draftDbHelper = new DraftDbHelper(this);
        musicDbHelper = new MusicDbHelper(this);
    }

    /**
     * Double-checked locking: the first null test skips the lock once the field is set, and the
     * second, under the lock, keeps two racing threads from both constructing. The new DbHelper is
     * discarded because its constructor has already filled the field.
     */
    public static EditDbHelper getEditDbHelper() {
        if (null == editDbHelper) {
            synchronized (DbHelper.class) {
                if (null == editDbHelper) {
                    new DbHelper();
                }
            }
        }
        return editDbHelper;
    }

    /**
     * Any of the three getters fills all three fields, so after one has run, this one builds
     * nothing and returns the cached helper.
     */
    public static MusicDbHelper getMusicDbHelper() {
        if (null == musicDbHelper) {
            synchronized (DbHelper.class) {
                if (null == musicDbHelper) {
                    new DbHelper();
                }
            }
        }
        return musicDbHelper;
    }

    /**
     * Same pattern as getEditDbHelper, sharing its lock on DbHelper.class, so concurrent first
     * calls to different getters still construct only once.
     */
    public static DraftDbHelper getDraftDbHelper() {
        if (null == draftDbHelper) {
            synchronized (DbHelper.class) {
                if (null == draftDbHelper) {
                    new DbHelper();
                }
            }
        }
        return draftDbHelper;
    }

    /**
     * Runs only when the database file does not yet exist and builds the version-2 schema
     * directly, so a fresh install never goes through onUpgrade. The edit table gets no pathCover,
     * ex1 or ex2 columns, which EditDbHelper's column list has to match.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //编辑库
        db.execSQL("CREATE TABLE" + " " + EditDbHelper.tableName + " " + "(" +
                EditDbHelper.columnId + " INTEGER PRIMARY KEY" + "," +
                EditDbHelper.columnTitle + " TEXT" + "," +
                EditDbHelper.columnPath + " TEXT" + "," +
                EditDbHelper.columnRatio + " INTEGER" + "," +
                EditDbHelper.columnDuration + " INTEGER" + "," +
                EditDbHelper.columnType + " INTEGER" + "," +
                EditDbHelper.columnUpdateTime + " INTEGER" + ")");

        //草稿库+封面图
        db.execSQL("CREATE TABLE" + " " + DraftDbHelper.tableName + " " + "(" +
                DraftDbHelper.columnId + " INTEGER PRIMARY KEY" + "," +
                DraftDbHelper.columnTitle + " TEXT" + "," +
                DraftDbHelper.columnPath + " TEXT" + "," +
                DraftDbHelper.columnPathCover + " TEXT" + "," +
                DraftDbHelper.columnEx1 + " TEXT" + "," +
                DraftDbHelper.columnEx2 + " TEXT" + "," +
                DraftDbHelper.columnRatio + " INTEGER" + "," +
                DraftDbHelper.columnType + " INTEGER" + "," +
                DraftDbHelper.columnDuration + " INTEGER" + "," +
                DraftDbHelper.columnUpdateTime + " INTEGER" + ")");

        //混音库
        db.execSQL("CREATE TABLE" + " " + MusicDbHelper.tableName + " " + "(" +
                MusicDbHelper.columnId + " INTEGER PRIMARY KEY" + "," +
                MusicDbHelper.columnTitle + " TEXT" + "," +
                MusicDbHelper.columnPath + " TEXT" + "," +
                MusicDbHelper.columnPathCover + " TEXT" + "," +
                MusicDbHelper.columnEx1 + " TEXT" + "," +
                MusicDbHelper.columnEx2 + " TEXT" + "," +
                MusicDbHelper.columnRatio + " INTEGER" + "," +
                MusicDbHelper.columnType + " INTEGER" + "," +
                MusicDbHelper.columnDuration + " INTEGER" + "," +
                MusicDbHelper.columnUpdateTime + " INTEGER" + ")");

    }

    /**
     * Example: an install created at version 1 has the edit and draft tables. On the first open at
     * version 2, this runs with oldVersion 1 and newVersion 2 and adds music. Any other pair of
     * versions runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 adds the music table
        if (oldVersion == 1 && newVersion == 2) {
            // This column list repeats the music table in onCreate; if the two differ, upgraded
            // and fresh installs end up with different schemas.
            db.execSQL("CREATE TABLE" + " " + MusicDbHelper.tableName + " " + "(" +
                    MusicDbHelper.columnId + " INTEGER PRIMARY KEY" + "," +
                    MusicDbHelper.columnTitle + " TEXT" + "," +
                    MusicDbHelper.columnPath + " TEXT" + "," +
                    MusicDbHelper.columnPathCover + " TEXT" + "," +
                    MusicDbHelper.columnEx1 + " TEXT" + "," +
                    MusicDbHelper.columnEx2 + " TEXT" + "," +
                    MusicDbHelper.columnRatio + " INTEGER" + "," +
                    MusicDbHelper.columnType + " INTEGER" + "," +
                    MusicDbHelper.columnDuration + " INTEGER" + "," +
                    MusicDbHelper.columnUpdateTime + " INTEGER" + ")");
        }
    }
}
