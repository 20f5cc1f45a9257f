/*
 * Keeps grade labels in the Labels_Grades table as id and name pairs, turning Grade objects into
 * rows on insert and back into objects on query. Each public method opens its own database through
 * the DBManager set up in the constructor and closes it before returning, so callers hold no
 * connection between calls.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.Grade;

import java.util.ArrayList;

public class SysLabelGradeDao {

	private FGDBHelper helper;

	public SysLabelGradeDao(Context context) {
		helper = FGDBHelper.getInstance(context); // 初始化
		DBManager.initializeInstance(helper); // 初始化
	}

	/** 批量写入数据到数据库 */
	public long add(ArrayList<Grade> gradeList) {
		// Returned as -1 for an empty list. Otherwise it is whatever the final insert returned, so
		// it reflects only the last row written.
		long result = -1;
		SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();
		if (!gradeList.isEmpty()) {
			ContentValues values = new ContentValues();
			for (Grade info : gradeList) {
				values.clear();
				values.put("grades_id", info.getId());
				values.put("grades_name",
						info.getName());

				// 插入到数据库中
				result = db.insert("Labels_Grades", null, values);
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
		int number = db.delete("Labels_Grades", null, null);
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 获取数据总数
	 */
	public int getTotalCount() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String sql = "SELECT count(*) FROM Labels_Grades";
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
		// 0.
		cursor.moveToFirst();
		int number = cursor.getInt(0);
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return number;
	}

	/**
	 * 查询所有数据
	 */
	public ArrayList<Grade> queryAll() {
		SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
		String[] columns = { "grades_id",
				"grades_name" };

		Cursor cursor = db.query("Labels_Grades", columns, null,
				null, null, null, null);

		ArrayList<Grade> result = new ArrayList<Grade>();
		while (cursor.moveToNext()) {
			Grade entity = new Grade();
			// Columns are looked up by name, so the order of the columns array does not affect the
			// mapping.
			entity.setId(cursor.getInt(cursor
					.getColumnIndex("grades_id")));
			entity.setName(cursor.getString(cursor
					.getColumnIndex("grades_name")));

			result.add(entity);
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return result;
	}

}
