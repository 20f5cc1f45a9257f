/*
 * Keeps a list of Age labels, each an id and a name, in the Labels_Age table and reads them back.
 * The constructor registers the FGDBHelper singleton with DBManager. Each method opens the
 * database through DBManager and closes it before returning. add appends to whatever is already
 * stored, so replacing the list means calling deleteAll first.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.Age;

import java.util.ArrayList;

public class SysLabelAgeDao {
    private FGDBHelper helper;

    public SysLabelAgeDao(Context context){
        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }

    /**
     * Returns the last insert's row ID. For an empty list the isEmpty guard skips all inserts and
     * -1 comes back, though the database is still opened and closed.
     */
    public long add(ArrayList<Age> parameter){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        long flag = -1;
        if(!parameter.isEmpty()){
            ContentValues values = new ContentValues();
            for (Age age : parameter) {
                // The one ContentValues is reused across ages, so clearing it starts each row
                // fresh.
                values.clear();
                values.put("age_id", age.getId());
                values.put("age_name", age.getName());
                flag = database.insert("Labels_Age", null, values);
            }
        }
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    public int deleteAll(){
        SQLiteDatabase database = DBManager.getInstance().openWriteDatabase();
        int flag = database.delete("Labels_Age", null, null);
        DBManager.getInstance().closeDatabase();
        return flag;
    }

    /**
     * count(*) gives exactly one row, so an empty table reports 0.
     */
    public int getTotalCount(){
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        String sql = "SELECT count(*) FROM Labels_Age";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * age_id is read as an int and age_name as a string into a new Age per row. Rows come in
     * SQLite's default order, and an empty table gives an empty list.
     */
    public ArrayList<Age> queryAll(){
        SQLiteDatabase database = DBManager.getInstance().openReadDatabase();
        String columns[] = {"age_id", "age_name"};
        Cursor cursor = database.query("Labels_Age", columns,
                null, null, null, null, null);
        ArrayList<Age> ages = new ArrayList<>();
        while (cursor.moveToNext()) {
            Age age = new Age();
            age.setId(cursor.getInt(cursor.getColumnIndex("age_id")));
            age.setName(cursor.getString(cursor.getColumnIndex("age_name")));
            ages.add(age);
        }
        cursor.close();
        DBManager.getInstance().closeDatabase();
        return ages;
    }
}
