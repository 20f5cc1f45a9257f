/*
 * Saves the StaffPicks entries held in a BarMainInfo's nProdList into the Shp_Staffpicks table,
 * one row each with six fields, and returns them as a list. The constructor passes the FGDBHelper
 * singleton to DBManager. Each method opens the database through DBManager and closes it before
 * returning. add itself never removes rows, so entries from earlier calls remain until deleteAll
 * empties the table.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.BarMainPage.BarMainInfo;
import com.draralor.freegoumall.bean.BarMainPage.StaffPicks;

import java.util.ArrayList;

public class ShpStaffPicksDao {
    private FGDBHelper helper;

    /**
     * Must run before any method, because each one reaches the database only through
     * DBManager.getInstance().
     */
    public ShpStaffPicksDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * The returned value is the last insert's row ID, or -1 for an empty nProdList or when that
     * last insert fails.
     */
    public long add(BarMainInfo parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        ArrayList<StaffPicks> picksList = parameter.nProdList;
        long flag = -1;
        ContentValues values = new ContentValues();
        for (StaffPicks staffPicks : picksList) {
            // Clearing the reused ContentValues keeps one pick's columns out of the next row.
            values.clear();
            values.put("main_image", staffPicks.main_image);
            values.put("product_name", staffPicks.product_name);
            values.put("subtitle", staffPicks.subtitle);
            values.put("sales_price", staffPicks.sales_price);
            values.put("ref_price", staffPicks.ref_price);
            values.put("sku", staffPicks.sku);
            flag = database.insert("Shp_Staffpicks", null, values);
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_Staffpicks", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    /**
     * count(*) always produces one row, so reading column 0 after moveToFirst gives 0 for an empty
     * table.
     */
    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Shp_Staffpicks";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Each row becomes a new StaffPicks with every field read as a string. Order follows SQLite
     * since no sort is requested, and an empty table yields an empty list.
     */
    public ArrayList<StaffPicks> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        ArrayList<StaffPicks> staffPicks = new ArrayList<>();
        String columns[] = {"main_image", "product_name", "subtitle", "sales_price", "ref_price", "sku"};
        Cursor cursor = database.query("Shp_Staffpicks", columns,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            StaffPicks staffPick = new StaffPicks();
            staffPick.main_image = cursor.getString(cursor.getColumnIndex("main_image"));
            staffPick.product_name = cursor.getString(cursor.getColumnIndex("product_name"));
            staffPick.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            staffPick.sales_price = cursor.getString(cursor.getColumnIndex("sales_price"));
            staffPick.ref_price = cursor.getString(cursor.getColumnIndex("ref_price"));
            staffPick.sku = cursor.getString(cursor.getColumnIndex("sku"));
            staffPicks.add(staffPick);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return staffPicks;
    }
}
