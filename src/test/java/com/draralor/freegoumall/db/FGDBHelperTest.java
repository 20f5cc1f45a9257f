package com.draralor.freegoumall.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FGDBHelperTest {

    @Test
    public void draftTableKeepsWhatIsWritten() {
        SQLiteDatabase db = FGDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("picPath", "/sdcard/a.jpg");
        values.put("content", "草稿");
        values.put("isSendAgain", 1);
        db.insert(FGDBHelper.TB_FAIL_TOPIC, null, values);
        Cursor c = db.query(FGDBHelper.TB_FAIL_TOPIC, null, null, null, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("草稿", c.getString(c.getColumnIndex("content")));
        c.close();
    }
}
