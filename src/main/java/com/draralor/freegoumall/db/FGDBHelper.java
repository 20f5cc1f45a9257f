/*
 * Owns the app's one SQLite database and its schema. getInstance lazily builds a single shared
 * helper. When the database file is first created, SQLiteOpenHelper calls onCreate, which runs
 * creatTable to issue one CREATE TABLE for each TB_ name constant. The DAO classes build their SQL
 * from those public constants, so each constant must match a table created in creatTable. Every
 * table has an autoincrement id and three spare text columns, reserve to reserve3.
 */
package com.draralor.freegoumall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * As a SQLiteOpenHelper, it creates or opens the file lazily, on the first getReadableDatabase or
 * getWritableDatabase call, not in the constructor.
 */
public class FGDBHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed helper.
     */
    private static volatile FGDBHelper instance;
    private static final String DB_NAME = "draralor.db";// 数据库名称

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. New files go through
     * onCreate, and a value here above the stored one leads to onUpgrade for existing files.
     */
    private static int DB_VERSION = 1;// 数据库版本

    private FGDBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Double-checked locking. The unlocked check skips synchronization once the helper exists. The
     * second check inside the lock stops two threads that both saw null from each building a
     * helper. Only the first caller's Context is used; later arguments are ignored.
     */
    public static FGDBHelper getInstance(Context ctx){

        if(instance == null){

            synchronized (FGDBHelper.class) {
                if (instance == null) {
                    FGDBHelper temp = new FGDBHelper(ctx);
                    // The helper is built into a local first and then published with a single
                    // write to the volatile field.
                    instance = temp;
                }
            }

        }

        return instance;
    }

    /**
     * Runs only when the database file does not yet exist, inside the transaction SQLiteOpenHelper
     * opens around creation, so a failing statement leaves no half-built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建表
        creatTable(db);
    }

    /**
     * Called when the file's stored version is below DB_VERSION. The body is empty, so raising the
     * version alone alters no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //--------- 表名 -------------//

    public final static String TB_TOPIC_INFO 		    = "Topic_Info"; //话题表

    /**
     * Name shared by creatTable and OfficialDao, which inserts, counts, lists and clears rows in
     * this table.
     */
    public final static String TB_OFFICIAL_INFO 		= "Official_Info"; //官方表 资讯 问卷

    /**
     * Name shared by creatTable and ShpBannerDao, the class that stores and reads the banner rows.
     */
    public final static String TB_SHP_BANNER 	        = "Shp_Banner"; //商城 banner 表

    public final static String TB_SHP_LIKE 	            = "Shp_Like"; //商城 喜欢 表

    public final static String TB_SHP_SPECIAL 	        = "Shp_Special"; //商城 专用品 特卖 表

    public final static String TB_SHP_RECM 	            = "Shp_Recm"; //商城 精品推荐 表

    public final static String TB_SHP_RECM_REF 	        = "Shp_Recm_Ref"; //商城 精品推荐 左侧图参考表

    public final static String TB_SHP_STAFFPICKS 	    = "Shp_Staffpicks"; //商城 员工推荐 表

    public final static String TB_SHP_SPROD 	        = "Shp_SProd"; //商城 今日特卖 表

    /**
     * Name shared by creatTable and MyCenterDao, which writes and reads the personal-center row
     * here.
     */
    public final static String TB_MY_CENTER 	        = "My_Center"; //个人中心 表

    /**
     * Name shared by creatTable and FailTopicDao, which keeps the failed posts in this table.
     */
    public final static String TB_FAIL_TOPIC 	        = "Fail_Topic"; //发布新话题，失败时记录缓存数据表

    public final static String TB_LABLES_AGE 	        = "Labels_Age"; //标签 年龄 表

    public final static String TB_LABLES_SKIN 	        = "Labels_Skin"; //标签 肤质 表

    public final static String TB_LABLES_GRADES 	    = "Labels_Grades"; //标签 年级 表

    public final static String TB_LABLES_CATEGORYS 	    = "Labels_Categorys"; //标签 类别化妆品 表

    public final static String TB_LABLES_EFFECT 	    = "Labels_Effect"; //标签 化妆品功效 表

    /**
     * Issues the CREATE TABLE statements one after another, and IF NOT EXISTS makes each one skip
     * a table that is already present. SQLite enforces none of the declared lengths: VARCHAR(n)
     * gives a column text affinity and INTEGER(n) gives integer affinity. A 300-character string
     * therefore fits in a VARCHAR(200) column.
     */
    private void creatTable(SQLiteDatabase db){

        //创建topic表
        String userSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_TOPIC_INFO
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ret_id VARCHAR(10) ,"
                + "type VARCHAR(10),"
                + "customer_id VARCHAR(10),"
                + "customer_name VARCHAR(20),"
                + "time INTEGER(50),"
                + "isAttention INTEGER(2),"
                + "face VARCHAR(200),"
                + "main_image VARCHAR(200),"
                + "message VARCHAR(2000),"
                + "labelnames VARCHAR(500),"
                + "star INTEGER(5),"
                + "likes INTEGER(10),"
                + "clicks INTEGER(10),"
                + "revertNum INTEGER(10),"
                + "isExpand INTEGER(2),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // id INTEGER PRIMARY KEY aliases the rowid, and AUTOINCREMENT stops SQLite from reusing
        // the id of a deleted row. Ids keep growing even after all rows are deleted.
        db.execSQL(userSqlStr);


        //创建官方表
        String officialSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_OFFICIAL_INFO
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "label_type INTEGER(5) ,"
                + "face_image VARCHAR(200),"
                + "title VARCHAR(500),"
                + "likes INTEGER(10),"
                + "clicks INTEGER(10),"
                + "revertNum INTEGER(10),"
                + "detail VARCHAR(200),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // Columns match the fields OfficialDao writes and reads, and the reserve columns stay NULL
        // in the rows that class inserts.
        db.execSQL(officialSqlStr);

        //创建商城 banner 表
        String shpBannerSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_BANNER
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "mobile_url VARCHAR(200) ,"
                + "p_url VARCHAR(200),"
                + "url VARCHAR(500),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // Holds the three URLs per banner that ShpBannerDao copies from each Banner object.
        db.execSQL(shpBannerSqlStr);

        //创建商城 喜欢 表
        String shpLikeSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_LIKE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ret_id INTEGER(10) ,"
                + "quantity INTEGER(10),"
                + "title VARCHAR(200),"
                + "tot_num INTEGER(10),"   //已抢购
                + "total INTEGER(10),"     //总量
                + "pre_time VARCHAR(50),"
                + "d_time VARCHAR(50),"
                + "sta VARCHAR(2),"      // 进行中状态
                + "url VARCHAR(500),"
                + "imageUrl VARCHAR(200),"
                + "mainImage VARCHAR(200),"
                + "productName VARCHAR(200),"
                + "refPrice VARCHAR(20),"
                + "salesPrice VARCHAR(20),"
                + "sku VARCHAR(100),"
                + "subtitle VARCHAR(500),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // ret_id here has integer affinity, unlike the VARCHAR ret_id in Topic_Info, so a numeric
        // string stored in it is converted to an integer. Prices are kept as text.
        db.execSQL(shpLikeSqlStr);

        //创建商城 专用品 特卖 表
        String shpSpecialSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_SPECIAL
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "s_url VARCHAR(200) ,"
                + "i_url VARCHAR(200),"
                + "b_id VARCHAR(10),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // b_id has text affinity here but integer affinity in Shp_Recm below, so a number written
        // to this column is stored as text.
        db.execSQL(shpSpecialSqlStr);

        //创建商城 精品推荐 表
        String shpRecmSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_RECM
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "s_url VARCHAR(200) ,"
                + "i_url VARCHAR(200),"
                + "b_id INTEGER(10),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpRecmSqlStr);

        //创建商城 精品推荐 左侧图参考表
        String shpRecmRefSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_RECM_REF
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "i_url VARCHAR(200) ,"
                + "main_image VARCHAR(200),"
                + "product_name VARCHAR(200),"
                + "sales_price VARCHAR(10),"
                + "sku VARCHAR(20),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpRecmRefSqlStr);

        //创建商城 员工推荐 表
        String shpStaffPicksSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_STAFFPICKS
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "main_image VARCHAR(200) ,"
                + "product_name VARCHAR(200),"
                + "subtitle VARCHAR(1000),"
                + "sales_price VARCHAR(10),"
                + "ref_price VARCHAR(10),"
                + "sku VARCHAR(20),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpStaffPicksSqlStr);

        //创建商城 今日特卖 表
        String shpSProdSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_SHP_SPROD
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_name VARCHAR(200) ,"
                + "sales_price VARCHAR(10),"
                + "image_url VARCHAR(200),"
                + "main_image VARCHAR(200),"
                + "sku VARCHAR(20),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpSProdSqlStr);

        //创建个人中心表
        String shpMyCenterStr = "CREATE TABLE IF NOT EXISTS "+ TB_MY_CENTER
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "anum INTEGER(10) ,"
                + "num INTEGER(10),"
                + "credit INTEGER(20),"
                + "background VARCHAR(200),"
                + "face VARCHAR(200),"
                + "username VARCHAR(50),"
                + "customer_id INTEGER(10),"
                + "isAttention INTEGER(2),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // Columns mirror the fields MyCenterDao copies from AttentionTotal.Attention. The (20) on
        // credit is declaration only, and the column holds any 64-bit integer.
        db.execSQL(shpMyCenterStr);

        //创建 发布话题失败时的记录
        String failTopicSqlStr = "CREATE TABLE IF NOT EXISTS "+ TB_FAIL_TOPIC
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "picPath VARCHAR(200) ,"
                + "sku VARCHAR(20),"
                + "star VARCHAR(10),"
                + "tagsIdStr VARCHAR(100),"
                + "tagsNameStr VARCHAR(200),"
                + "content VARCHAR(4000),"
                + "isSendAgain INTEGER(2),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // FailTopicDao reads isSendAgain back as an int and treats only 1 as true. star is text
        // here, while Topic_Info declares star as an integer.
        db.execSQL(failTopicSqlStr);

        // 创建商城 标签 年龄 表
        String shpLabesAgeStr = "CREATE TABLE IF NOT EXISTS "+ TB_LABLES_AGE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "age_id INTEGER(10) ,"
                + "age_name VARCHAR(50),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        // The five label tables share one shape: an integer id column, a name column and the
        // reserve columns. Labels_Effect alone adds effect_p_name.
        db.execSQL(shpLabesAgeStr);

        // 创建商城 标签 肤质 表
        String shpLabesSkinStr = "CREATE TABLE IF NOT EXISTS "+ TB_LABLES_SKIN
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "skin_id INTEGER(10) ,"
                + "skin_name VARCHAR(50),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpLabesSkinStr);

        // 创建商城 标签 年级 表
        String shpLabesGradesStr = "CREATE TABLE IF NOT EXISTS "+ TB_LABLES_GRADES
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "grades_id INTEGER(10) ,"
                + "grades_name VARCHAR(50),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpLabesGradesStr);

        // 创建商城 标签 类别 表
        String shpLabesCategsStr = "CREATE TABLE IF NOT EXISTS "+ TB_LABLES_CATEGORYS
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "categs_id INTEGER(10) ,"
                + "categs_name VARCHAR(50),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpLabesCategsStr);

        // 创建商城 标签 功效 表
        String shpLabesEffectStr = "CREATE TABLE IF NOT EXISTS "+ TB_LABLES_EFFECT
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "effect_id INTEGER(10) ,"
                + "effect_name VARCHAR(50),"
                + "effect_p_name VARCHAR(50),"
                + "reserve VARCHAR(10),"
                + "reserve2 VARCHAR(10),"
                + "reserve3 VARCHAR(10))";
        db.execSQL(shpLabesEffectStr);
    }

}
