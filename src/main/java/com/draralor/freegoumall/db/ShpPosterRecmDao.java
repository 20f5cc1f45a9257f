/*
 * Persists the poster recommendations in a BarMainInfo's gList across two tables. Shp_Recm holds
 * one row per poster, and Shp_Recm_Ref holds one row per product of that poster, tagged with the
 * poster's i_url. queryAll rejoins them by matching i_url, so that value is the only link between
 * a poster and its products. The constructor hands the FGDBHelper singleton to DBManager, and
 * every method opens through DBManager and calls closeDatabase before it returns. Each table has
 * its own delete and count method, so clearing both tables needs both delete calls.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.BarMainPage.BarMainInfo;
import com.draralor.freegoumall.bean.BarMainPage.PosterRecm;
import com.draralor.freegoumall.bean.BarMainPage.Product;

import java.util.ArrayList;

public class ShpPosterRecmDao {
    private FGDBHelper helper;

    /**
     * Must run before any method here, since they all go through DBManager.getInstance().
     */
    public ShpPosterRecmDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the ID of the last row inserted into either table. That is a Shp_Recm_Ref row if the
     * final poster had products, otherwise that poster's Shp_Recm row; an empty gList returns -1.
     */
    public long add(BarMainInfo parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        ArrayList<PosterRecm> recmList = parameter.gList;
        long flag = -1;
        ContentValues values = new ContentValues();
        for (PosterRecm recm : recmList) {
            // Clearing matters because the same ContentValues carries both the poster row and each
            // product row.
            values.clear();
            values.put("s_url", recm.s_url);
            values.put("i_url", recm.i_url);
            values.put("b_id", recm.b_id);
            flag = database.insert("Shp_Recm", null, values);
            ArrayList<Product> prodList = recm.prodList;
            for (Product product : prodList) {
                values.clear();
                // The product row copies the poster's i_url rather than any poster row ID, and
                // this is the key that queryAll filters on.
                values.put("i_url", recm.i_url);
                values.put("main_image", product.main_image);
                values.put("product_name", product.product_name);
                values.put("sales_price", product.sales_price);
                values.put("sku", product.sku);
                flag = database.insert("Shp_Recm_Ref", null, values);
            }
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deletePosterAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_Recm", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteRecmAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Shp_Recm_Ref", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int getPosterTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Shp_Recm";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * count(*) always returns one row, so moveToFirst is safe and an empty Shp_Recm_Ref gives 0.
     */
    public int getRecmTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Shp_Recm_Ref";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    public ArrayList<PosterRecm> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        ArrayList<PosterRecm> recmList = new ArrayList<>();
        String columns[] = {"s_url", "i_url", "b_id"};
        String columns1[] = {"main_image", "product_name", "sales_price", "sku"};
        Cursor cursor = database.query("Shp_Recm", columns,
                null, null, null, null, null);

        // Reassigned and closed once per poster, so no product cursor stays open across
        // iterations.
        Cursor cursor1 = null;
        while (cursor.moveToNext()) {
            PosterRecm recm = new PosterRecm();
            recm.s_url = cursor.getString(cursor.getColumnIndex("s_url"));
            recm.i_url = cursor.getString(cursor.getColumnIndex("i_url"));
            // b_id is read back as an int.
            recm.b_id = cursor.getInt(cursor.getColumnIndex("b_id"));
            // Products are matched by i_url alone, so if two posters share an i_url, each gets the
            // products added for both. A poster with no matching rows gets an empty list.
            cursor1 = database.query("Shp_Recm_Ref", columns1,
                    "i_url = ?", new String[]{recm.i_url}, null, null, null, null);
            ArrayList<Product> pdtList = new ArrayList<>();
            while (cursor1.moveToNext()) {
                Product product = new Product();
                product.main_image = cursor1.getString(cursor1.getColumnIndex("main_image"));
                product.product_name = cursor1.getString(cursor1.getColumnIndex("product_name"));
                product.sales_price = cursor1.getString(cursor1.getColumnIndex("sales_price"));
                product.sku = cursor1.getString(cursor1.getColumnIndex("sku"));
                pdtList.add(product);
            }
            cursor1.close();
            recm.prodList = pdtList;
            recmList.add(recm);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return recmList;
    }
}
