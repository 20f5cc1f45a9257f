/*
 * Shared constants: Bundle keys and values passed between screens, indices of the main fragments
 * and the first-use guide pages, string names for the fragment indices, broadcast action names and
 * a storage key for version information. A key or action is matched by its exact string, so the
 * side that writes it and the side that reads it must both use the same constant.
 */
package com.draralor.freegoumall.utils;

/**
 * @ClassName: Constants
 * @Description: 常量类
 */
public class Constants {
    /**
     * These values are compared as plain strings, so a stored value must be used exactly as
     * spelled here.
     */
    public static final String BUNDLE_VALUE_FROM_HOMEPAGE = "homepage";
    public static final String BUNDLE_VALUE_FROM_SIGNUP = "singup";
    public static final String BUNDLE_VALUE_FROM_RESET = "reset";
    public static final String BUNDLE_KEY_FROM = "from";
    public static final String BUNDLE_LIMITMIN = "min";
    public static final String BUNDLE_LIMITNUM = "num";

    // 码表
    public static final int RESULT_CODE_SUCCESS = 1;// 操作成功码
    /**
     * Indices 0 to 3 of the four main fragments; the FRGM_FCTY_POSITION_VALUE_ constants below
     * name the same four.
     */
    public static final int FRGM_FCTY_POSITION_HOME = 0;// 首页fragment位置
    public static final int FRGM_FCTY_POSITION_OFFICIAL = 1;// 官网fragment位置
    public static final int FRGM_FCTY_POSITION_SHOPPING = 2;// 美丽购物fragment位置
    public static final int FRGM_FCTY_POSITION_CENTER = 3;// 个人中心fragment位置
    /**
     * Consecutive page indices 0 to 7 of the first-use guide.
     */
    public static final int INDCT_FRGM_FCTY_POSITION_ZERO = 0;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_ONE = 1;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_TWO = 2;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_THREE = 3;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_FOUR = 4;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_FIVE = 5;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_SIX = 6;// 首次使用引导界面分页下标
    public static final int INDCT_FRGM_FCTY_POSITION_SEVEN = 7;// 首次使用引导界面分页下标

    // 帧下标对应的字符串常量
    public static final String FRGM_FCTY_POSITION_VALUE_HOME = "home";// 首页
    public static final String FRGM_FCTY_POSITION_VALUE_OFFICIAL = "official";// 官网
    public static final String FRGM_FCTY_POSITION_VALUE_SHOPPING = "shopping";// 美丽购物
    public static final String FRGM_FCTY_POSITION_VALUE_CENTER = "center";// 个人中心

    public static final String BUNDLE_IS_NEED_RESULT = "needresult";
    /**
     * Action names carry the app package as a prefix. An IntentFilter matches them exactly, case
     * included, so "HOME_All" must be used as written.
     */
    public static final String ACTION_LIKE_LOGIN = "com.draralor.freegoumall.LIKE_LOGIN";
    public static final String ACTION_HOME_SELECTION = "com.draralor.freegoumall.HOME_SELECTION";
    public static final String ACTION_HOME_BEAUTY = "com.draralor.freegoumall.HOME_BEAUTY";
    public static final String ACTION_HOME_SKIN = "com.draralor.freegoumall.HOME_SKIN";
    public static final String ACTION_HOME_ATTENTION = "com.draralor.freegoumall.HOME_ATTENTION";
    public static final String ACTION_HOME_ALL = "com.draralor.freegoumall.HOME_All";
    /**
     * Extra keys: each value is the string under which an extra is put and later read.
     */
    public static final String BUNDLE_SEARCH_TYPE = "searchType";
    public static final String BUNDLE_CUSTOMER_ID = "customer_id";
    public static final String BUNDLE_REVERT_ID = "revertId";
    public static final String BUNDLE_ORDER_PRODUCTS = "orderProducts";

    public static final String BUNDLE_USERNAME = "username";
    public static final String BUNDLE_ORDER_NUM = "orderNum";
    public static final String BUNDLE_ADDRESS = "address";
    public static final String BUNDLE_BRAND = "brand";
    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_PRICE = "price";
    public static final String BUNDLE_INVENTORY = "inventory";
    public static final String BUNDLE_PRODUCT_IMG = "productImg";
    /**
     * Its value differs from BUNDLE_PRODUCT's, so "ProductNAME" and "product" address two separate
     * extras.
     */
    public static final String BUNDLE_PRODUCT_NAME = "ProductNAME";
    public static final String BUNDLE_WAREHOUSE = "warehousName";
    public static final String BUNDLE_SKU = "sku";
    public static final String BUNDLE_TOPIC_ID = "topicId";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_PID = "pId";
    public static final String BUNDLE_BALANCE = "balance";
    public static final String BUNDLE_COUPONS = "coupons";
    public static final String BUNDLE_COUPON_ID = "couponId";
    public static final String BUNDLE_COUPON_NAME = "couponName";
    public static final String BUNDLE_PAYMENT = "payment";
    public static final String BUNDLE_ISATTENTION = "isAttention";
    public static final String BUNDLE_ADDRESS_ID = "addressId";
    public static final String BUNDLE_BRAND_ID = "brandId";

    /**
     * Each key must match on both sides exactly, since a key that differs in any character finds
     * no value.
     */
    public static final String BUNDLE_LABEL = "label";
    public static final String BUNDLE_PHONE_NUMBER = "phonenumber";
    public static final String BUNDLE_URL = "url";

    // 版本信息存本地标签
    public static final String GUIDE_VERSION = "guideVersion";
    // App图标 url
    public static final String APP_ICON_URL = "http://shop.example/" + "mall/logo.png";
}
