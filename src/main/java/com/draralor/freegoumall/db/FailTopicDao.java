/*
 * Keeps topic posts that failed to send in the Fail_Topic table so they can be counted, listed and
 * cleared. Each method opens the shared database through DBManager, does one operation, and calls
 * closeDatabase before returning. The constructor hands the FGDBHelper singleton to
 * DBManager.initializeInstance before any method asks DBManager for the database.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.FailTopicBean;

import java.util.ArrayList;

/**
 * 发布失败的话题： 操作数据库的类
 */
public class FailTopicDao {

    private FGDBHelper helper;

    public FailTopicDao(Context context) {

        helper = FGDBHelper.getInstance(context);
        // Every DAO constructor passes the same singleton helper, so repeated initializeInstance
        // calls all receive one helper object.
        DBManager.initializeInstance(helper);
    }


    /**
     * 往数据库中插入数据
     ***/

    public long add(FailTopicBean failTopic) {
        long result = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        ContentValues values = new ContentValues();
        values.put("picPath", failTopic.getPicPath());
        values.put("sku", failTopic.getSku());
        values.put("star", failTopic.getStar());
        values.put("tagsIdStr", failTopic.getTagsIdStr());
        values.put("tagsNameStr", failTopic.getTagsNameStr());
        values.put("content", failTopic.getContent());
        values.put("isSendAgain", failTopic.isSendAgain());

        // insert returns the new row id, or -1 if the row could not be written. The id is not
        // copied back into the bean.
        result = db.insert(FGDBHelper.TB_FAIL_TOPIC, null, values);
        DBManager.getInstance().closeDatabase();//关闭数据库
        return result;
    }

    /**
     * 删除数据库里所有的话题数据
     **/

    public int deleteAll() {
        int number = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        // A null where clause removes every row, and delete returns how many were removed, for
        // example 0 for an empty table.
        number = db.delete(FGDBHelper.TB_FAIL_TOPIC, null, null);

        DBManager.getInstance().closeDatabase();//关闭数据库
        return number;
    }

    /**
     * 获取数据库中数据的总条数
     **/

    public int getTotalCount() {
        int count = -1;
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();//打开数据库，由于是查询操作，所以以只读方式打开
        String sql = "SELECT count(*) FROM " + FGDBHelper.TB_FAIL_TOPIC; //要执行的sql语句
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
        // and the result there is 0 rather than the initial -1.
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

    public ArrayList<FailTopicBean> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        ArrayList<FailTopicBean> failTopics = new ArrayList<FailTopicBean>();


        // The id column is not selected and no ordering is requested. The beans carry no row id,
        // and rows come back in whatever order SQLite scans them.
        String[] columns = new String[]{"picPath" , "sku" , "star" , "tagsIdStr" , "tagsNameStr" , "content" , "isSendAgain"};
        Cursor cursor = db.query(FGDBHelper.TB_FAIL_TOPIC, columns, null, null, null, null, null); //获得Cursor对象
        // Loops once per row, so an empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            FailTopicBean failTopic = new FailTopicBean();
            failTopic.setPicPath(cursor.getString(cursor.getColumnIndex("picPath")));
            failTopic.setSku(cursor.getString(cursor.getColumnIndex("sku")));
            failTopic.setStar(cursor.getString(cursor.getColumnIndex("star")));
            failTopic.setTagsIdStr(cursor.getString(cursor.getColumnIndex("tagsIdStr")));
            failTopic.setTagsNameStr(cursor.getString(cursor.getColumnIndex("tagsNameStr")));
            failTopic.setContent(cursor.getString(cursor.getColumnIndex("content")));
            int isSendAgain = cursor.getInt(cursor.getColumnIndex("isSendAgain"));

            // Only a stored 1 sets the flag; 0 or any other number leaves it false.
            if(isSendAgain == 1){
                failTopic.setSendAgain(true);
            } else {
                failTopic.setSendAgain(false);
            }

            failTopics.add(failTopic);
        }
        cursor.close();//关闭游标
        DBManager.getInstance().closeDatabase();//关闭数据库
        return failTopics;
    }




}
