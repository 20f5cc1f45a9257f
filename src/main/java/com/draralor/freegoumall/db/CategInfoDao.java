/*
 * Stores and reads category id/alias pairs in a local database table through a DBAdapter obtained
 * and opened in the constructor. insert and queryAll each close the database when they finish, and
 * deleteAll does not.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.draralor.freegoumall.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategInfoDao {
	
	private DBAdapter dbAdapter;

	public CategInfoDao(Context context){
		dbAdapter = DBAdapter.getInstance();
		dbAdapter.createDB(context);
	}
	
	
	/**
	 * One ContentValues is reused, and both keys are overwritten for each map entry before its row
	 * is inserted. An empty map inserts nothing but still closes the database.
	 */
	public void insert(Map<String,String> categMap) {
		ContentValues args = new ContentValues();
		Set<Map.Entry<String, String>> entrys = categMap.entrySet();
	    for (Map.Entry<String, String> entry : entrys) {
	    	args.put("category_id",entry.getKey());
	    	args.put("by_name", entry.getValue());
	    	dbAdapter.insert(DBAdapter.TB_CATEG_INFO,args);
		}
		dbAdapter.closeDb();
	}
	
	/**
	 * Reads every row's category_id and by_name into new Category objects, keeping the cursor's
	 * order.
	 */
	public List<CategoryBean.Category> queryAll() {
		List<CategoryBean.Category> categorys = new ArrayList<CategoryBean.Category>();
		String strCols =  "category_id, by_name";
		Cursor cursor = dbAdapter.query(DBAdapter.TB_CATEG_INFO, strCols);
		while(cursor.moveToNext()){
			String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));
			String byname = cursor.getString(cursor.getColumnIndex("by_name"));
			CategoryBean.Category category = new CategoryBean.Category();
			category.categoryId = categoryId;
			category.byname = byname;
			categorys.add(category);
		}
		cursor.close();
		dbAdapter.closeDb();
		return categorys;
	}

	public void deleteAll() {
		// Passing null for both selection arguments deletes every row in the table.
		dbAdapter.delete(DBAdapter.TB_CATEG_INFO, null, null);
	}
}
