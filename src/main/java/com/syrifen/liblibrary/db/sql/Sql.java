/*
 * Declares the data-access contract for one table, mapping its rows to T. Subclasses implement the
 * five row operations and get their database through getReadableDb or getWritableDb, both of which
 * go to the single SQLiteOpenHelper passed to the constructor.
 */
package com.syrifen.liblibrary.db.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Access to one table of a SQLite database; subclasses map the rows to T.
 */
public abstract class Sql<T> {

    private final SQLiteOpenHelper helper;

    public Sql(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call asks the helper again; SQLiteOpenHelper opens the database on first use and
     * returns the already open one after that.
     */
    protected SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    public abstract List<T> queryAll();

    public abstract int count();

    public abstract void delete(T t);

    public abstract long insert(T t);

    public abstract void update(T t);
}
