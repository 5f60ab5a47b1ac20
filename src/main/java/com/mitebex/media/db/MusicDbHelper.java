/*
 * Maps EditBean objects to rows of the music table, with the same columns and logic as the draft
 * helper. It works through getReadableDb and getWritableDb from the Sql base. queryAll reads rows
 * by ascending update_time and reverses them, so the newest entry comes first. count, delete,
 * insert and update act only on this table, matching rows by id. DbHelper reads the
 * package-private constants here both when it creates this table on a fresh install and when it
 * upgrades from version 1.
 */
package com.mitebex.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitebex.media.bean.EditBean;
import com.syrifen.liblibrary.db.sql.Sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicDbHelper extends Sql<EditBean> {

    static final String tableName = "music";
    static final String columnId = "id";
    static final String columnTitle = "title";
    static final String columnPath = "path";
    static final String columnPathCover = "pathCover";
    static final String columnRatio = "ratio";
    static final String columnUpdateTime = "update_time";
    static final String columnDuration = "duration";
    static final String columnType = "type";
    /**
     * ex1 and ex2 exist in the table and are selected, but nothing here writes them, so rows
     * inserted here hold NULL in both.
     */
    static final String columnEx1 = "ex1";
    static final String columnEx2 = "ex2";

    /**
     * Every name here must exist in both of DbHelper's music CREATE TABLE statements, or queries
     * fail on databases built by that path.
     */
    private static final String[] columns = {columnId,
            columnTitle, columnPath, columnPathCover, columnRatio, columnUpdateTime, columnDuration, columnType, columnEx1, columnEx2};

    public MusicDbHelper(SQLiteOpenHelper sqlHelper) {
        super(sqlHelper);
    }

    @Override
    public List<EditBean> queryAll() {
        List<EditBean> list = new ArrayList<>();
        // Example: update_time values 5, 9 and 7 are read as 5, 7, 9, and the reverse below
        // returns 9, 7, 5.
        Cursor cursor = getReadableDb().query(tableName, columns, null, null, null, null, columnUpdateTime + " asc");
        while (cursor.moveToNext()) {
            EditBean editBean = new EditBean();
            editBean.id = cursor.getLong(cursor.getColumnIndex(columnId));
            editBean.title = cursor.getString(cursor.getColumnIndex(columnTitle));
            editBean.path = cursor.getString(cursor.getColumnIndex(columnPath));
            // pathCover is read because this table, like draft, has that column.
            editBean.pathCover = cursor.getString(cursor.getColumnIndex(columnPathCover));
            editBean.updateTime = (cursor.getLong(cursor.getColumnIndex(columnUpdateTime)));
            editBean.duration = cursor.getLong(cursor.getColumnIndex(columnDuration));
            editBean.ratio = cursor.getInt(cursor.getColumnIndex(columnRatio));
            editBean.type = cursor.getInt(cursor.getColumnIndex(columnType));
            list.add(editBean);
        }
        cursor.close();
        Collections.reverse(list);
        return list;
    }

    @Override
    public int count() {
        // Size of a full-table cursor; 0 when the table is empty.
        Cursor cursor = getReadableDb().query(tableName, columns, null,
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void delete(EditBean info) {
        // Only info.id is used; beans never read from or inserted into this table keep id 0 and
        // remove nothing unless a row has id 0.
        getReadableDb().delete(tableName, columnId + "=?", new String[]{String.valueOf(info.id)});
    }

    @Override
    public long insert(EditBean info) {
        SQLiteDatabase sqLiteDatabase = getWritableDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnTitle, info.title);
        contentValues.put(columnPath, info.path);
        contentValues.put(columnPathCover, info.pathCover);
        contentValues.put(columnRatio, info.ratio);
        contentValues.put(columnUpdateTime, info.updateTime);
        contentValues.put(columnDuration, info.duration);
        contentValues.put(columnType, info.type);
        return sqLiteDatabase.insert(tableName, null, contentValues);
    }


    @Override
    public void update(EditBean info) {
        SQLiteDatabase sqLiteDatabase = getWritableDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnTitle, info.title);
        contentValues.put(columnPath, info.path);
        contentValues.put(columnPathCover, info.pathCover);
        contentValues.put(columnUpdateTime, info.updateTime);
        contentValues.put(columnDuration, info.duration);
        contentValues.put(columnRatio, info.ratio);
        contentValues.put(columnType, info.type);
        sqLiteDatabase.update(tableName, contentValues,
                columnId + "=?", new String[]{String.valueOf(info.id)});
    }

}
