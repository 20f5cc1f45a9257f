/*
 * Checks the topic draft store on Robolectric's database, with Host.start run before each test. A
 * saved draft reads back with its content and send-again flag, and it is counted until deleteAll
 * empties the store. A DAO call made while a caller already holds the write database from
 * DBManager must not close that database under the caller.
 */
package com.draralor.freegoumall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.Host;
import com.draralor.freegoumall.bean.FailTopicBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The topic draft through FailTopicDao, DBManager and FGDBHelper. */
@RunWith(RobolectricTestRunner.class)
public class FailTopicDaoTest {

    private FailTopicDao dao;

    @Before
    public void setUp() throws Exception {
        Host.start();
        dao = new FailTopicDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void draftIsKeptUntilDeleted() {
        FailTopicBean draft = new FailTopicBean();
        draft.setPicPath("/sdcard/a.jpg");
        draft.setContent("草稿");
        draft.setSendAgain(true);
        dao.add(draft);

        assertEquals(1, dao.getTotalCount());
        FailTopicBean read = dao.queryAll().get(0);
        assertEquals("草稿", read.getContent());
        assertTrue(read.isSendAgain());

        dao.deleteAll();
        assertEquals(0, dao.getTotalCount());
    }

    @Test
    public void aNestedCloseLeavesTheOuterUserOpen() {
        // The outer user opens first, so the open and close inside getTotalCount is nested within
        // it.
        SQLiteDatabase outer = DBManager.getInstance().openWriteDatabase();
        dao.getTotalCount();
        assertTrue(outer.isOpen());
        // Balances the test's own open.
        DBManager.getInstance().closeDatabase();
    }
}
