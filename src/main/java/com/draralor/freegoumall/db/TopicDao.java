/*
 * Caches topic lists in the Topic_Info table, where the type column tags each row with the list it
 * belongs to, so several lists share one table. add writes every topic of a TopicList under one
 * type. deleteAll, getTotalCount and queryAll act only on rows whose type matches, passing it as a
 * bound ? argument. Replacing a list needs deleteAll(type) before add(type, list), because add
 * only appends and never removes older rows of that type. Each method opens its database through
 * DBManager and closes it before returning.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.TopicList;

import java.util.ArrayList;

public class TopicDao {

	private FGDBHelper helper;

	public TopicDao(Context context) {
		helper = FGDBHelper.getInstance(context); // 初始化
		DBManager.initializeInstance(helper); // 初始化
	}

	/** 按类型批量写入话题数据到数据库 */
	public long add(String type, TopicList topicList) {
		// There is no empty check here. An empty list still opens and closes the database and
		// returns -1, and a null topicList.list throws from the for loop.
		long result = -1;
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

		ContentValues values = new ContentValues();
		for (TopicList.Topic topic : topicList.list) {
			values.clear();
			values.put("ret_id", topic.id);
			values.put("type", type);
			values.put("customer_id",
					topic.customer_id);
			values.put("customer_name",
					topic.customer_name);
			values.put("time", topic.time);
			values.put("isAttention",
					topic.isAttention);
			values.put("face", topic.face);
			values.put("main_image", topic.main_image);
			values.put("message", topic.message);
			values.put("labelnames", topic.labelnames);
			values.put("star", topic.star);
			values.put("likes", topic.likes);
			values.put("clicks", topic.clicks);
			values.put("revertNum", topic.revertNum);
			// SQLite stores the boolean as 1 or 0, and queryAll turns that back into a boolean.
			values.put("isExpand", topic.isExpand);

			// 插入到数据库中
			result = db.insert("Topic_Info", null, values);
		}
		DBManager.getInstance().closeDatabase();
		return result;
	}

	/**
	 * 删除指定类型的所有数据
	 */
	public int deleteAll(String type) {
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();
		// 删除条件
		String whereClause = "type = ?";
		String[] whereArgs = { type };

		int number = db.delete("Topic_Info", whereClause,
				whereArgs);
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 获取指定类型的数据总数
	 */
	public int getTotalCount(String type) {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String sql = "SELECT count(*) FROM Topic_Info WHERE type = ?";
		// String.valueOf turns a null type into the text "null". Rows added with a null type hold
		// SQL NULL, so they are not counted.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
		cursor.moveToFirst();
		int number = cursor.getInt(0);
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 查询指定类型的所有数据
	 */
	public ArrayList<TopicList.Topic> queryAll(String type) {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();

		ArrayList<TopicList.Topic> topicList = new ArrayList<TopicList.Topic>();
		String[] columns = { "ret_id",
				"type",
				"customer_id",
				"customer_name",
				"time",
				"isAttention",
				"face",
				"main_image",
				"message",
				"labelnames",
				"star",
				"likes",
				"clicks",
				"revertNum",
				"isExpand" };

		String selection = "type = ?";
		String selectionArgs[] = { type };

		Cursor cursor = db.query("Topic_Info", columns, selection,
				selectionArgs, null, null, null);

		// The type column is selected but never copied onto the Topic; every row here already
		// matches the requested type.
		while (cursor.moveToNext()) {
			TopicList.Topic topic = new TopicList.Topic();

			topic.id = cursor.getString(cursor
					.getColumnIndex("ret_id"));
			topic.customer_id = cursor.getString(cursor
					.getColumnIndex("customer_id"));
			topic.customer_name = cursor
					.getString(cursor
							.getColumnIndex("customer_name"));

			topic.time = cursor
					.getInt(cursor.getColumnIndex("time"));
			topic.isAttention = cursor
					.getInt(cursor
							.getColumnIndex("isAttention"));
			topic.face = cursor.getString(cursor
					.getColumnIndex("face"));
			topic.main_image = cursor.getString(cursor
					.getColumnIndex("main_image"));
			topic.message = cursor.getString(cursor
					.getColumnIndex("message"));
			topic.labelnames = cursor
					.getString(cursor
							.getColumnIndex("labelnames"));
			topic.star = cursor.getInt(cursor
					.getColumnIndex("star"));
			topic.likes = cursor.getInt(cursor
					.getColumnIndex("likes"));
			topic.clicks = cursor.getInt(cursor
					.getColumnIndex("clicks"));
			topic.revertNum = cursor
					.getInt(cursor
							.getColumnIndex("revertNum"));
			int expand = cursor.getInt(cursor
					.getColumnIndex("isExpand"));

			// Any stored value other than 1 gives false, including 0 and NULL, which getInt reads
			// as 0.
			if (expand == 1) {
				topic.isExpand = true;
			} else {
				topic.isExpand = false;
			}

			topicList.add(topic);
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return topicList;
	}

}
