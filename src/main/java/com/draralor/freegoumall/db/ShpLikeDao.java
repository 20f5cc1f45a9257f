/*
 * Saves a single liked product into one Shp_Like row by flattening a LikeProdInfo's Prod and its
 * nested Product, and rebuilds that nesting on read. Each method opens the database through
 * DBManager, which the constructor primes with the FGDBHelper singleton, and closes it before
 * returning. Prod's id is stored under ret_id; the other columns keep their field names. add
 * appends a row on each call, so repeated adds grow the table until deleteAll empties it.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.LikeProd;
import com.draralor.freegoumall.bean.LikeProd.LikeProdInfo;
import com.draralor.freegoumall.bean.LikeProd.Prod;
import com.draralor.freegoumall.bean.LikeProd.Product;

public class ShpLikeDao {
    private FGDBHelper helper;

    /**
     * Registering the helper with DBManager must happen before any method here calls
     * DBManager.getInstance().
     */
    public ShpLikeDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the new row ID, or -1 when the insert fails or when nothing is written because prod
     * or its product is null. A record missing either half is never stored.
     */
    public long add(LikeProd.LikeProdInfo parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        long flag = -1;
        ContentValues values = new ContentValues();
        Prod prod = parameter.prod;
        // Checking prod first avoids dereferencing it when it is null; in that case product is
        // null too and the insert is skipped.
        Product product = prod != null ? prod.product : null;
        if(prod != null && product != null){
            values.clear();
            // The Prod id goes into ret_id, and queryAll reads it back from that column into
            // prod.id.
            values.put("ret_id", prod.id);
            values.put("quantity", prod.quantity);
            values.put("title", prod.title);
            values.put("tot_num", prod.tot_num);
            values.put("total", prod.total);
            values.put("pre_time", prod.pre_time);
            values.put("d_time", prod.d_time);
            values.put("sta", prod.sta);
            values.put("url", prod.url);
            values.put("imageUrl", product.imageUrl);
            values.put("mainImage", product.mainImage);
            values.put("productName", product.productName);
            values.put("refPrice", product.refPrice);
            values.put("salesPrice", product.salesPrice);
            values.put("sku", product.sku);
            values.put("subtitle", product.subtitle);
            flag = database.insert("Shp_Like", null, values);
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_Like", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    /**
     * count(*) yields one row even for an empty table, so moveToFirst always lands and the result
     * is 0 when no likes are stored.
     */
    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Shp_Like";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Every row is rebuilt into a fresh Prod and Product, but each one replaces likeProdInfo.prod.
     * With rows A then B in cursor order, only B is returned; with no rows, prod keeps whatever
     * the new LikeProdInfo holds.
     */
    public LikeProdInfo queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        LikeProdInfo likeProdInfo = new LikeProdInfo();
        String columns[] = {"ret_id", "quantity", "title", "tot_num", "total", "pre_time", "d_time",
                "sta", "url", "imageUrl", "mainImage", "productName",
                "refPrice", "salesPrice", "sku", "subtitle"};
        Cursor cursor = database.query("Shp_Like", columns,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            Prod prod = new Prod();
            Product product = new Product();
            // ret_id, quantity, tot_num and total are read as ints; the remaining columns are read
            // as strings.
            prod.id = cursor.getInt(cursor.getColumnIndex("ret_id"));
            prod.quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
            prod.title = cursor.getString(cursor.getColumnIndex("title"));
            prod.tot_num = cursor.getInt(cursor.getColumnIndex("tot_num"));
            prod.total = cursor.getInt(cursor.getColumnIndex("total"));
            prod.pre_time = cursor.getString(cursor.getColumnIndex("pre_time"));
            prod.d_time = cursor.getString(cursor.getColumnIndex("d_time"));
            prod.sta = cursor.getString(cursor.getColumnIndex("sta"));
            prod.url = cursor.getString(cursor.getColumnIndex("url"));
            product.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            product.mainImage = cursor.getString(cursor.getColumnIndex("mainImage"));
            product.productName = cursor.getString(cursor.getColumnIndex("productName"));
            product.refPrice = cursor.getString(cursor.getColumnIndex("refPrice"));
            product.salesPrice = cursor.getString(cursor.getColumnIndex("salesPrice"));
            product.sku = cursor.getString(cursor.getColumnIndex("sku"));
            product.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            // The Product is attached to its Prod before the Prod is stored, which restores the
            // nesting that add flattened.
            prod.product = product;
            likeProdInfo.prod = prod;
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return likeProdInfo;
    }

}
