/*
 * Drives each of the three DbHelper tables through the same round trip with two rows told apart by
 * updateTime, so one check covers insert ids, newest-first order, field round trips, update in
 * place and delete. The counts asserted below assume TestState.reset has left no rows from earlier
 * tests.
 */
package com.mitebex.media.db;

import com.mitebex.media.bean.EditBean;
import com.mitebex.media.testing.TestState;
import com.syrifen.liblibrary.db.sql.Sql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The three tables of the app's database (edit: exported works, draft, music) through their
 * helpers: insert, query (newest first), update, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void eachTableInsertsQueriesUpdatesAndDeletesRows() {
        check(DbHelper.getEditDbHelper(), false);
        check(DbHelper.getDraftDbHelper(), true);
        check(DbHelper.getMusicDbHelper(), true);
    }

    /**
     * hasCover says whether the table keeps pathCover; the edit table is checked with false, so
     * its rows read back with a null cover.
     */
    private static void check(Sql<EditBean> table, boolean hasCover) {
        EditBean older = bean("older", 100);
        EditBean newer = bean("newer", 200);
        // Insert returns the new row id, which is stored on the bean so the later update and
        // delete address that row.
        older.id = table.insert(older);
        newer.id = table.insert(newer);
        assertTrue(older.id > 0 && newer.id != older.id);

        List<EditBean> rows = table.queryAll();
        assertEquals(2, table.count());
        // Older has updateTime 100 and newer 200, so newest first puts newer at index 0 and older
        // at index 1.
        assertEquals("newer", rows.get(0).title);
        EditBean read = rows.get(1);
        assertEquals(older.id, read.id);
        assertEquals("/works/older", read.path);
        assertEquals(hasCover ? "/covers/older.png" : null, read.pathCover);
        assertEquals(older.duration, read.duration);
        assertEquals(1, read.ratio);
        assertEquals(EditBean.TYPE_DRAFT, read.type);
        assertEquals(100, read.updateTime);

        older.title = "renamed";
        older.updateTime = 300;
        table.update(older);
        rows = table.queryAll();
        assertEquals(2, rows.size());
        // The update moves older to updateTime 300, so its position may change; the row is picked
        // by id instead of by index.
        EditBean renamed = rows.get(0).id == older.id ? rows.get(0) : rows.get(1);
        assertEquals("renamed", renamed.title);
        assertEquals("/works/older", renamed.path);

        table.delete(newer);
        rows = table.queryAll();
        assertEquals(1, table.count());
        assertEquals("renamed", rows.get(0).title);
    }

    private static EditBean bean(String title, long updateTime) {
        EditBean b = new EditBean();
        b.title = title;
        b.path = "/works/" + title;
        b.pathCover = "/covers/" + title + ".png";
        // Duration is updateTime times ten, 1000 for older and 2000 for newer, so each row's
        // duration is distinct.
        b.duration = updateTime * 10;
        b.ratio = 1;
        b.type = EditBean.TYPE_DRAFT;
        b.updateTime = updateTime;
        return b;
    }
}
