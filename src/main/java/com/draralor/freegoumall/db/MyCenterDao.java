/*
 * Caches the personal-center record, an AttentionTotal.Attention, in the My_Center table. add
 * writes one row per call and deleteAll clears the table. queryAll folds all rows into one object,
 * so when several rows exist, only the values of the last row read are returned. Each method opens
 * the database through DBManager and calls closeDatabase before it returns.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.AttentionTotal;

/**
 * 个人中心： 操作数据库的类
 */
public class MyCenterDao {

    private FGDBHelper helper;

    public MyCenterDao(Context context) {

        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }


    /**
     * 往数据库中插入数据
     ***/

    public long add(AttentionTotal attentionTotal) {
        long result = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        AttentionTotal.Attention attention = attentionTotal.infos;
        // With no infos, the method returns -1 without inserting. It still calls closeDatabase to
        // balance the open made just above.
        if(attention == null){
            DBManager.getInstance().closeDatabase();//关闭数据库
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("anum", attention.anum);
        values.put("num", attention.num);
        values.put("credit", attention.credit);
        values.put("background", attention.background);
        values.put("face", attention.face);
        values.put("username", attention.username);
        values.put("customer_id", attention.customer_id);
        values.put("isAttention", attention.isAttention);

            // Returns the new row id, or -1 when the insert fails.
            result = db.insert(FGDBHelper.TB_MY_CENTER, null, values);

        DBManager.getInstance().closeDatabase();//关闭数据库
        return result;
    }

    /**
     * 删除数据库里所有的个人中心数据
     **/

    public int deleteAll() {
        int number = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        // Deletes every row and returns the number removed.
        number = db.delete(FGDBHelper.TB_MY_CENTER, null, null);

        DBManager.getInstance().closeDatabase();//关闭数据库
        return number;
    }

    /**
     * 获取数据库中数据的总条数
     **/

    public int getTotalCount() {
        int count = -1;
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();//打开数据库，由于是查询操作，所以以只读方式打开
        String sql = "SELECT count(*) FROM " + FGDBHelper.TB_MY_CENTER; //要执行的sql语句
        // count(*) returns one row even for an empty table, so the result there is 0, not the
        // initial -1.
        Cursor cursor = db.rawQuery(sql, null);//执行sql语句，返回游标
        cursor.moveToFirst();//将游标移动到第一个记录的位置，如果有数据则返回true
        count = cursor.getInt(0);//获得查询到的记录的條數
        cursor.close();//关闭游标
        DBManager.getInstance().closeDatabase();//关闭数据库
        return count;
    }

    /**
     * 从数据库中获取数据
     **/

    public AttentionTotal.Attention queryAll() {
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();

        String[] columns = new String[]{"anum", "num", "credit" , "background" , "face" , "username" , "customer_id" , "isAttention"};
        Cursor cursor = db.query(FGDBHelper.TB_MY_CENTER, columns, null, null, null, null, null); //获得Cursor对象
        // Created once before the loop and overwritten by each row. With two stored rows, the
        // fields come from the second row read. With no rows, the object keeps its default field
        // values and is still returned, never null.
        AttentionTotal.Attention attention = new AttentionTotal.Attention();
        while (cursor.moveToNext()) {

            attention.anum = cursor.getInt(cursor.getColumnIndex("anum"));
            attention.num = cursor.getInt(cursor.getColumnIndex("num"));
            attention.credit = cursor.getInt(cursor.getColumnIndex("credit"));
            attention.background = cursor.getString(cursor.getColumnIndex("background"));
            attention.face = cursor.getString(cursor.getColumnIndex("face"));
            attention.username = cursor.getString(cursor.getColumnIndex("username"));
            attention.customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
            attention.isAttention = cursor.getInt(cursor.getColumnIndex("isAttention"));
        }
        cursor.close();//关闭游标
        DBManager.getInstance().closeDatabase();//关闭数据库
        return attention;
    }





}
