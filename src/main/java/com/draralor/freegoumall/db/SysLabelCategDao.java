/*
 * Keeps a list of Categ labels, each an id and a name, in the Labels_Categorys table and reads
 * them back. The constructor registers the FGDBHelper singleton with DBManager. Each method opens
 * the database through DBManager and closes it before returning. add appends to whatever is
 * already stored, so replacing the list means calling deleteAll first.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.Categ;

import java.util.ArrayList;

public class SysLabelCategDao {
    private FGDBHelper helper;

    public SysLabelCategDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the last insert's row ID. An empty list skips every insert through the isEmpty check
     * and returns -1, though the database is still opened and closed.
     */
    public long add(ArrayList<Categ> parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        long flag = -1;
        if(!parameter.isEmpty()){
            ContentValues values = new ContentValues();
            for (Categ categ : parameter) {
                // Clearing the shared ContentValues keeps one category's id and name from carrying
                // into the next row.
                values.clear();
                values.put("categs_id", categ.getId());
                values.put("categs_name", categ.getName());
                flag = database.insert("Labels_Categorys", null, values);
            }
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Labels_Categorys", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    /**
     * count(*) always returns one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Labels_Categorys";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Each row becomes a new Categ, with categs_id read as an int and categs_name as a string. No
     * sort is requested, so order follows SQLite, and an empty table yields an empty list.
     */
    public ArrayList<Categ> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        String columns[] = {"categs_id", "categs_name"};
        Cursor cursor = database.query("Labels_Categorys", columns,
                null, null, null, null, null);
        ArrayList<Categ> categs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Categ categ = new Categ();
            categ.setId(cursor.getInt(cursor.getColumnIndex("categs_id")));
            categ.setName(cursor.getString(cursor.getColumnIndex("categs_name")));
            categs.add(categ);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return categs;
    }
}
