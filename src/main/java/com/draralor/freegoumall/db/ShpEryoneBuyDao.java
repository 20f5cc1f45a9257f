/*
 * Stores and reads back the products held in a BarMainInfo's sProdList, one row per product in the
 * Shp_SProd table. The constructor registers the shared FGDBHelper with DBManager. Each method
 * then opens the database through DBManager, does one job, and calls closeDatabase before
 * returning. add only appends rows, so rows from an earlier add stay until deleteAll runs.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.BarMainPage.BarMainInfo;
import com.draralor.freegoumall.bean.BarMainPage.EveryoneBuy;

import java.util.ArrayList;

public class ShpEryoneBuyDao {
    private FGDBHelper helper;

    /**
     * The FGDBHelper singleton must be handed to DBManager here, before any method calls
     * DBManager.getInstance().
     */
    public ShpEryoneBuyDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the row ID from the last insert only. An empty sProdList leaves the result at -1,
     * and a failed insert earlier in the loop is hidden if a later one succeeds.
     */
    public long add(BarMainInfo parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        ArrayList<EveryoneBuy> eryoneBuys = parameter.sProdList;
        long flag = -1;
        ContentValues values = new ContentValues();
        for (EveryoneBuy eryoneBuy : eryoneBuys) {
            // The single ContentValues is reused, so clearing it drops the previous product's
            // columns before the next row is built.
            values.clear();
            values.put("product_name", eryoneBuy.product_name);
            values.put("sales_price", eryoneBuy.sales_price);
            values.put("image_url", eryoneBuy.image_url);
            values.put("main_image", eryoneBuy.main_image);
            values.put("sku", eryoneBuy.sku);
            flag = database.insert("Shp_SProd", null, values);
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_SProd", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        // count(*) always yields exactly one row, so moveToFirst cannot miss and an empty table
        // gives 0.
        String sql = "SELECT count(*) FROM Shp_SProd";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Builds one EveryoneBuy per row with all five fields read as strings. No ORDER BY is given,
     * so the list follows SQLite's row order, and an empty table returns an empty list.
     */
    public ArrayList<EveryoneBuy> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        ArrayList<EveryoneBuy> eryonebuys = new ArrayList<>();
        String columns[] = {"product_name", "sales_price", "image_url", "main_image", "sku"};
        Cursor cursor = database.query("Shp_SProd", columns,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            EveryoneBuy eryonebuy = new EveryoneBuy();
            eryonebuy.product_name = cursor.getString(cursor.getColumnIndex("product_name"));
            eryonebuy.sales_price = cursor.getString(cursor.getColumnIndex("sales_price"));
            eryonebuy.image_url = cursor.getString(cursor.getColumnIndex("image_url"));
            eryonebuy.main_image = cursor.getString(cursor.getColumnIndex("main_image"));
            eryonebuy.sku = cursor.getString(cursor.getColumnIndex("sku"));
            eryonebuys.add(eryonebuy);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return eryonebuys;
    }
}
