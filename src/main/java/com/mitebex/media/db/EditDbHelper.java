/*
 * Maps EditBean objects to rows of the edit table using getReadableDb and getWritableDb from the
 * Sql base. This table has no pathCover, ex1 or ex2 columns, so pathCover is never written, and
 * beans read here leave it null. queryAll fetches with no ORDER BY and reverses what SQLite
 * returns. count, delete, insert and update act on this one table, matching rows by id.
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

public class EditDbHelper extends Sql<EditBean> {

    static final String tableName = "edit";
    static final String columnId = "id";
    static final String columnTitle = "title";
    static final String columnPath = "path";
    static final String columnRatio = "ratio";
    static final String columnUpdateTime = "update_time";
    static final String columnDuration = "duration";
    static final String columnType = "type";

    /**
     * Must name only columns that DbHelper.onCreate makes for this table; an unknown column such
     * as pathCover would make every query here fail.
     */
    private static final String[] columns = {columnId,
            columnTitle, columnPath, columnRatio, columnUpdateTime, columnDuration, columnType};

    public EditDbHelper(SQLiteOpenHelper sqlHelper) {
        super(sqlHelper);
    }

    @Override
    public List<EditBean> queryAll() {
        List<EditBean> list = new ArrayList<>();
        // With no ORDER BY, the order before the reverse is whatever SQLite returns, so unlike the
        // draft and music helpers the result is not sorted by update_time.
        Cursor cursor = getReadableDb().query(tableName, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            EditBean editBean = new EditBean();
            editBean.id = cursor.getLong(cursor.getColumnIndex(columnId));
            editBean.title = cursor.getString(cursor.getColumnIndex(columnTitle));
            editBean.path = cursor.getString(cursor.getColumnIndex(columnPath));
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
        // Fetches all rows only to read the cursor size, so an empty table gives 0.
        Cursor cursor = getReadableDb().query(tableName, columns, null,
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void delete(EditBean info) {
        // Deletes by info.id only; an unset id of 0 matches no row unless one has that id.
        getReadableDb().delete(tableName, columnId + "=?", new String[]{String.valueOf(info.id)});
    }

    /**
     * SQLite assigns the id; the returned row id, or -1 on failure, is not stored back into info.
     */
    @Override
    public long insert(EditBean info) {
        SQLiteDatabase sqLiteDatabase = getWritableDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnTitle, info.title);
        contentValues.put(columnPath, info.path);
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
        contentValues.put(columnUpdateTime, info.updateTime);
        contentValues.put(columnDuration, info.duration);
        contentValues.put(columnRatio, info.ratio);
        contentValues.put(columnType, info.type);
        sqLiteDatabase.update(tableName, contentValues,
                columnId + "=?", new String[]{String.valueOf(info.id)});
    }

}
