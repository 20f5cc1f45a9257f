/*
 * Persists skin labels in the Labels_Skin table, writing each Skin's id and name as a row and
 * rebuilding Skin objects from all rows on query. The constructor binds DBManager to the
 * FGDBHelper singleton. Every method then opens a database from it for a single statement and
 * closes it afterwards.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.Skin;

import java.util.ArrayList;

public class SysLabelSkinDao {

	private FGDBHelper helper;

	public SysLabelSkinDao(Context context) {
		helper = FGDBHelper.getInstance(context); // 初始化
		DBManager.initializeInstance(helper); // 初始化
	}

	/** 批量写入数据到数据库 */
	public long add(ArrayList<Skin> skinList) {
		long result = -1;
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();
		// An empty list skips all inserts: the database is closed at once and -1 is returned.
		if (skinList.isEmpty()) {
			DBManager.getInstance().closeDatabase();
			return result;
		} else {
			ContentValues values = new ContentValues();
			for (Skin info : skinList) {
				values.clear();
				values.put("skin_id", info.getId());
				values.put("skin_name", info.getName());

				// 插入到数据库中
				result = db.insert("Labels_Skin", null, values);
			}
		}
		DBManager.getInstance().closeDatabase();
		return result;
	}

	/**
	 * 删除所有数据
	 */
	public int deleteAll() {
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();
		// 删除所有
		int number = db.delete("Labels_Skin", null, null);
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 获取数据总数
	 */
	public int getTotalCount() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String sql = "SELECT count(*) FROM Labels_Skin";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int number = cursor.getInt(0);
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 查询所有数据
	 */
	public ArrayList<Skin> queryAll() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String[] columns = { "skin_id",
				"skin_name" };

		Cursor cursor = db.query("Labels_Skin", columns, null,
				null, null, null, null);

		ArrayList<Skin> result = new ArrayList<Skin>();
		// An empty table leaves the loop at once, and an empty list is returned rather than null.
		while (cursor.moveToNext()) {
			Skin entity = new Skin();
			entity.setId(cursor.getInt(cursor
					.getColumnIndex("skin_id")));
			entity.setName(cursor.getString(cursor
					.getColumnIndex("skin_name")));

			result.add(entity);
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return result;
	}

}
