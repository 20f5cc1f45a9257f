/*
 * Stores and reads effect labels in the Labels_Effect table, one row per EffectModel holding its
 * id, name and p-name. The constructor binds the shared DBManager to the FGDBHelper singleton.
 * Each method then opens a database through DBManager, runs one insert, delete, count or select,
 * and calls closeDatabase before returning, so no connection is held between calls.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.EffectModel;

import java.util.ArrayList;

public class SysLabelEffectDao {

	private FGDBHelper helper;

	public SysLabelEffectDao(Context context) {
		// Every method below reaches the database only through DBManager.getInstance(), which
		// these two calls set up from the helper singleton.
		helper = FGDBHelper.getInstance(context); // 初始化
		DBManager.initializeInstance(helper); // 初始化
	}

	/** 批量写入数据到数据库 */
	public long add(ArrayList<EffectModel> effectList) {
		// Stays -1 when the list is empty. Otherwise it holds the value returned by the last
		// insert only: with three items it is the row id of the third row, or -1 if that insert
		// failed.
		long result = -1;
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();
		if (!effectList.isEmpty()) {
			ContentValues values = new ContentValues();
			for (EffectModel info : effectList) {
				// One ContentValues is reused for every item, so clearing it keeps keys from the
				// previous row out of the next insert.
				values.clear();
				values.put("effect_id", info.getId());
				values.put("effect_name",
						info.getName());
				values.put("effect_p_name",
						info.getpName());

				// 插入到数据库中
				result = db.insert("Labels_Effect", null, values);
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
		int number = db.delete("Labels_Effect", null, null);
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 获取数据总数
	 */
	public int getTotalCount() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String sql = "SELECT count(*) FROM Labels_Effect";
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
	public ArrayList<EffectModel> queryAll() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String[] columns = { "effect_id",
				"effect_name",
				"effect_p_name" };

		Cursor cursor = db.query("Labels_Effect", columns, null,
				null, null, null, null);

		ArrayList<EffectModel> result = new ArrayList<EffectModel>();
		// Columns are looked up by name, so the order of the columns array does not change the
		// mapping, and an empty table gives an empty list.
		while (cursor.moveToNext()) {
			EffectModel entity = new EffectModel();
			entity.setId(cursor.getInt(cursor
					.getColumnIndex("effect_id")));
			entity.setName(cursor.getString(cursor
					.getColumnIndex("effect_name")));
			entity.setpName(cursor.getString(cursor
					.getColumnIndex("effect_p_name")));
			result.add(entity);
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return result;
	}

}
