/*
 * Caches the shop banner list in the Shp_Banner table. add stores each Banner from a BarMainInfo,
 * and queryAll rebuilds Banner objects from the rows. deleteAll and getTotalCount clear and count
 * the rows. Each method opens the shared database through DBManager and calls closeDatabase before
 * it returns.
 */
package com.draralor.freegoumall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralor.freegoumall.bean.BarMainPage;

import java.util.ArrayList;

/**
 * 商城 banner： 操作数据库的类
 */
public class ShpBannerDao {

    private FGDBHelper helper;

    public ShpBannerDao(Context context) {

        helper = FGDBHelper.getInstance(context);
        // Hands the FGDBHelper singleton to DBManager before any method asks DBManager for a
        // database.
        DBManager.initializeInstance(helper);
    }


    /**
     * 往数据库中插入数据
     ***/

    public long add(BarMainPage.BarMainInfo mainInfo) {
        long result = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        ArrayList<BarMainPage.Banner> bannerList = mainInfo.banList;
        ContentValues values = new ContentValues();
        for (BarMainPage.Banner list : bannerList) {
            // Clearing the reused ContentValues keeps each row built from one banner only.
            values.clear();
            values.put("mobile_url", list.mobile_url);
            values.put("p_url", list.p_url);
            values.put("url", list.url);
            // result ends as the id of the last inserted banner, for example 12 after the banners
            // get ids 10 to 12. An empty banList leaves it at -1.
            result = db.insert(FGDBHelper.TB_SHP_BANNER, null, values);
        }
        DBManager.getInstance().closeDatabase();//关闭数据库
        return result;
    }

    /**
     * 删除数据库里所有的 banner 数据
     **/

    public int deleteAll() {
        int number = -1;
        SQLiteDatabase db = DBManager.getInstance().openWriteDatabase();

        number = db.delete(FGDBHelper.TB_SHP_BANNER, null, null);

        DBManager.getInstance().closeDatabase();//关闭数据库
        return number;
    }

    /**
     * 获取数据库中数据的总条数
     **/

    public int getTotalCount() {
        int count = -1;
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();//打开数据库，由于是查询操作，所以以只读方式打开
        String sql = "SELECT count(*) FROM " + FGDBHelper.TB_SHP_BANNER; //要执行的sql语句
        // count(*) yields one row even on an empty table, so this gives 0 there.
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

    public ArrayList<BarMainPage.Banner> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().openReadDatabase();
        ArrayList<BarMainPage.Banner> banners = new ArrayList<BarMainPage.Banner>();


        String[] columns = new String[]{"mobile_url", "p_url", "url"};
        Cursor cursor = db.query(FGDBHelper.TB_SHP_BANNER, columns, null, null, null, null, null); //获得Cursor对象
        // One Banner is built per row, so an empty table returns an empty list.
        while (cursor.moveToNext()) {
            BarMainPage.Banner banner = new BarMainPage.Banner();
            banner.mobile_url = cursor.getString(cursor.getColumnIndex("mobile_url"));
            banner.p_url = cursor.getString(cursor.getColumnIndex("p_url"));
            banner.url = cursor.getString(cursor.getColumnIndex("url"));
            banners.add(banner);

        }
        cursor.close();//关闭游标
        DBManager.getInstance().closeDatabase();//关闭数据库
        return banners;
    }


}
