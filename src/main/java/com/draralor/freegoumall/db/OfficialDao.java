/*
 * Caches the official news list in the Official_Info table. add writes every Topic in a TopicList,
 * and queryAll rebuilds Topic objects from the stored rows. deleteAll and getTotalCount clear and
 * count the table. Each method opens the database through DBManager and closes it before
 * returning.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.TopicList;

import java.util.ArrayList;

/**
 * 官方资讯： 操作数据库的类
 */
public class OfficialDao {

    private FGDBHelper helper;

    public OfficialDao(Context context) {

        helper = FGDBHelper.getInstance(context);
        DBManager.initializeInstance(helper);
    }


    /**
     * 往数据库中插入数据
     ***/

    public long add(TopicList topic) {
        long result = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        ArrayList<TopicList.Topic> topicList = topic.list;
        ContentValues values = new ContentValues();
        for (TopicList.Topic list : topicList) {
            // One ContentValues is reused for every topic, and clear() drops the previous topic's
            // values before the next row is built.
            values.clear();
            values.put("label_type", list.label_type);
            values.put("face_image", list.face_image);
            values.put("title", list.title);
            values.put("likes", list.likes);
            values.put("clicks", list.clicks);
            values.put("revertNum", list.revertNum);
            values.put("detail", list.detail);
            // Each topic is its own insert, and result keeps only the last row id. Inserting three
            // topics that get ids 7, 8 and 9 returns 9, while an empty list inserts nothing and
            // returns -1.
            result = db.insert(FGDBHelper.TB_OFFICIAL_INFO, null, values);
        }
        DBManager.getInstance().closeDatabase();//关闭数据库
        return result;
    }

    /**
     * 删除数据库里所有的官方数据
     **/

    public int deleteAll() {
        int number = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        // A null where clause deletes all rows and returns how many were removed.
        number = db.delete(FGDBHelper.TB_OFFICIAL_INFO, null, null);

        DBManager.getInstance().closeDatabase();//关闭数据库
        return number;
    }

    /**
     * 获取数据库中数据的总条数
     **/

    public int getTotalCount() {
        int count = -1;
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();//打开数据库，由于是查询操作，所以以只读方式打开
        String sql = "SELECT count(*) FROM " + FGDBHelper.TB_OFFICIAL_INFO; //要执行的sql语句
        // count(*) always returns one row, so an empty table gives 0.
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

    public ArrayList<TopicList.Topic> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        ArrayList<TopicList.Topic> topics = new ArrayList<TopicList.Topic>();


        // The id column is left out, so the rebuilt topics carry no row id.
        String[] columns = new String[]{"label_type", "face_image", "title"
                , "likes", "clicks", "revertNum", "detail"
        };
        Cursor cursor = db.query(FGDBHelper.TB_OFFICIAL_INFO, columns, null, null, null, null, null); //获得Cursor对象
        while (cursor.moveToNext()) {
            TopicList.Topic topic = new TopicList.Topic();
            topic.label_type = cursor.getInt(cursor.getColumnIndex("label_type"));
            topic.face_image = cursor.getString(cursor.getColumnIndex("face_image"));
            topic.title = cursor.getString(cursor.getColumnIndex("title"));
            // The three count columns are read as long values, while label_type is read as an int.
            topic.likes = cursor.getLong(cursor.getColumnIndex("likes"));
            topic.clicks = cursor.getLong(cursor.getColumnIndex("clicks"));
            topic.revertNum = cursor.getLong(cursor.getColumnIndex("revertNum"));
            topic.detail = cursor.getString(cursor.getColumnIndex("detail"));
            topics.add(topic);

        }
        cursor.close();//关闭游标
        DBManager.getInstance().closeDatabase();//关闭数据库
        return topics;
    }


}
