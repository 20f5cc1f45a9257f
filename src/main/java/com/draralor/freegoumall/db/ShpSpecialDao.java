/*
 * Stores the Special entries from a BarMainInfo's bList in the Shp_Special table, one row per
 * entry, and reads them back as a list. The constructor hands the FGDBHelper singleton to
 * DBManager. Each method opens the database through DBManager and closes it again before
 * returning. add only appends, so earlier rows remain until deleteAll runs.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.BarMainPage.BarMainInfo;
import com.draralor.freegoumall.bean.BarMainPage.Special;

import java.util.ArrayList;

public class ShpSpecialDao {
    private FGDBHelper helper;

    public ShpSpecialDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the row ID of the last insert, and only that final insert's result is kept. An empty
     * bList skips the loop and returns -1.
     */
    public long add(BarMainInfo parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        ArrayList<Special> specials = parameter.bList;
        long flag = -1;
        ContentValues values = new ContentValues();
        for (Special special : specials) {
            // The shared ContentValues is cleared so each row starts from an empty set of columns.
            values.clear();
            values.put("s_url", special.s_url);
            values.put("i_url", special.i_url);
            values.put("b_id", special.b_id);
            flag = database.insert("Shp_Special", null, values);
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_Special", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Shp_Special";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Rows come back in SQLite's default order since no ORDER BY is given. b_id is read as a
     * string here, while ShpPosterRecmDao reads its b_id as an int.
     */
    public ArrayList<Special> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        ArrayList<Special> specials = new ArrayList<>();
        String columns[] = {"s_url", "i_url", "b_id"};
        Cursor cursor = database.query("Shp_Special", columns,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            Special special = new Special();
            special.s_url = cursor.getString(cursor.getColumnIndex("s_url"));
            special.i_url = cursor.getString(cursor.getColumnIndex("i_url"));
            special.b_id = cursor.getString(cursor.getColumnIndex("b_id"));
            specials.add(special);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return specials;
    }
}
