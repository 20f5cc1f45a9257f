package com.draralor.freegoumall.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理类（单例）
 * <p>
 * All DAOs share one database connection. Every open call counts up and every closeDatabase call
 * counts down; the database is opened on the first open and closed when the count is back at 0,
 * so a DAO on one thread does not close the database under a DAO on another.
 */
public class DBManager {

    private static DBManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    /**
     * 初始化, only the first helper is kept
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DBManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * initializeInstance must have been called before.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * 打开可写数据库
     */
    public synchronized SQLiteDatabase openWriteDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * 打开可读数据库
     */
    public synchronized SQLiteDatabase openReadDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * 关闭数据库, only when no one else has it open
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
