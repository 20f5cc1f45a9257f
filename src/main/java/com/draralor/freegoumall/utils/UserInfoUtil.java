/*
 * Keeps the signed-in user's session data as separate preference entries through SharePrefUtil,
 * each under one of the string keys below. The two saveUserInfo overloads store the raw user JSON
 * and its individual customer and member fields, so the single-field getters can read one value
 * without parsing JSON. cleanUserInfo resets the login flag, token, profile fields, follow map and
 * raw JSON. Search history is one comma-joined string with the newest keyword first. Shop follow
 * flags are one JSON object mapping a shop id to an int.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;

import com.draralor.freegoumall.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {
	
	// 当前userinfo的键值key值
	public static final String USER_INFO = "userInfo";
	/**
	 * Each constant is the preference key for one entry, so changing a value makes data already
	 * saved under the old key unreachable.
	 */
	public static final String USER_TOKEN = "token";
	public static final String USER_ID = "customerId";
	public static final String USER_NAME = "displayName";
	public static final String USER_TELEPHONE = "telephone";
	public static final String USER_FACE = "face";
	public static final String USER_SEX = "sex";
	public static final String USER_BIRTHDAY = "birthday";
	public static final String USER_CREDIT = "credit";
	public static final String USER_RANK_ID = "memberId";
	public static final String USER_RANK_EXP = "exp";
	public static final String USER_RANK_LEVEL = "level";
	public static final String USER_RANK_LEVEL_NAME = "levelStr";
	public static final String USER_LOGIN_STATE = "islogin";
	public static final String USER_KEYWORD = "keyword";
	public static final String USER_ATTENTION = "attention";
	public static final String SYS_LABELS = "sysLabels";
	
	/**  保存包含默认地址的用户信息
	 * 
	 * @param context
	 * @param strjson
	 */
	public static void saveUserInfo(Context context, String strjson) {
		// cleanUserInfo passes an empty string here to clear the stored JSON.
		SharePrefUtil.saveString(context, USER_INFO, strjson);
	}

	/**  获取包含默认地址的用户信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserInfo(Context context) {
		// Returns an empty string when nothing has been saved or after cleanUserInfo.
		return SharePrefUtil.getString(context, USER_INFO, "");
	}

	
	/**  根据用户信息保存单独的键值对，主要目的是可以只读取部分需要的字段，而不用解析完整的用户信息json
	 * 
	 * @param context
	 * @param user_customer 
	 * @param user_member 
	 */
	public static void saveUserInfo(Context context, UserInfo.UserInfoCustomer user_customer, UserInfo.UserInfoMember user_member) {
		// Both arguments are dereferenced. A null user_customer throws before anything is written,
		// while a null user_member throws after the three customer fields are already saved.
		SharePrefUtil.saveString(context, USER_ID, user_customer.customerId);
		SharePrefUtil.saveString(context, USER_NAME, user_customer.displayName);
		SharePrefUtil.saveString(context, USER_TELEPHONE, user_customer.telephone);
		
		SharePrefUtil.saveString(context, USER_FACE, user_member.face);
		SharePrefUtil.saveInt(context, USER_SEX, user_member.sex);
		SharePrefUtil.saveLong(context, USER_BIRTHDAY, user_member.birthday);
		SharePrefUtil.saveLong(context, USER_CREDIT, user_member.credit);
		SharePrefUtil.saveInt(context, USER_RANK_ID, user_member.memberId);
		SharePrefUtil.saveLong(context, USER_RANK_EXP, user_member.exp);
		// The stored level is kept at 1 or more, so a level of 0 or -3 is saved as 1. This matches
		// the default in getUserRankLevel and the reset value in cleanUserInfo.
		if(user_member.level <= 0) {
			SharePrefUtil.saveInt(context, USER_RANK_LEVEL, 1);
		}else {
			SharePrefUtil.saveInt(context, USER_RANK_LEVEL, user_member.level);
		}
		SharePrefUtil.saveString(context, USER_RANK_LEVEL_NAME, user_member.levelStr);
	}
	
	/**   清空全部用户信息
	 * 
	 * @param context
	 */
	public static void cleanUserInfo(Context context) {
		// The login flag is cleared first. USER_KEYWORD and SYS_LABELS are not touched, so search
		// history and labels survive a logout.
		SharePrefUtil.saveBoolean(context, USER_LOGIN_STATE, false);
		
		SharePrefUtil.saveString(context, USER_TOKEN, "");
		SharePrefUtil.saveString(context, USER_ID, "");
		SharePrefUtil.saveString(context, USER_NAME, "");
		SharePrefUtil.saveString(context, USER_TELEPHONE, "");
		
		SharePrefUtil.saveString(context, USER_FACE, "");
		SharePrefUtil.saveInt(context, USER_SEX, 0);
		SharePrefUtil.saveLong(context, USER_BIRTHDAY, 0);
		SharePrefUtil.saveLong(context, USER_CREDIT, 0);
		SharePrefUtil.saveInt(context, USER_RANK_ID, 0);
		SharePrefUtil.saveLong(context, USER_RANK_EXP, 0);
		SharePrefUtil.saveInt(context, USER_RANK_LEVEL, 1);
		SharePrefUtil.saveString(context, USER_RANK_LEVEL_NAME, "");
		
		// With the follow map emptied, getAttention returns 0 for every shop until setAttention
		// writes again.
		SharePrefUtil.saveString(context, USER_ATTENTION, "");
		saveUserInfo(context, "");
	}

	/**  设置用户登录标识信息
	 * 
	 * @param context
	 * @param isLogin
	 */
	public static void setUserLoginState(Context context, boolean isLogin) {
		SharePrefUtil.saveBoolean(context, USER_LOGIN_STATE, isLogin);
	}

	/** 设置当前用户token信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void setUserToken(Context context, String msg) {
		SharePrefUtil.saveString(context, USER_TOKEN, msg);
	}
	
	/**  设置当前用户号码
	 * 
	 * @param context
	 * @param telephone
	 */
	public static void setUserTelephone(Context context, String telephone) {
		SharePrefUtil.saveString(context, USER_TELEPHONE, telephone);
	}

	/**  获取当前用户登录标志
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getUserLoginState(Context context) {
		return SharePrefUtil.getBoolean(context, USER_LOGIN_STATE, false);
	}
	
	/**  获取当前用户token信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserToken(Context context) {
		return SharePrefUtil.getString(context, USER_TOKEN, "");
	}

	/**  获取当前用户id信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		// The default "-1" applies only when the key was never written. cleanUserInfo stores "",
		// so after a logout this returns "" instead of "-1".
		return SharePrefUtil.getString(context, USER_ID, "-1");
	}
	
	/**  获取当前用户user信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context) {
		return SharePrefUtil.getString(context, USER_NAME, "");
	}
	
	/**  获取当前用户telephone信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserTelephone(Context context) {
		return SharePrefUtil.getString(context, USER_TELEPHONE, "");
	}
	
	/**  获取当前用户face信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserFace(Context context) {
		return SharePrefUtil.getString(context, USER_FACE, "");
	}
	
	/**  获取当前用户sex信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserSex(Context context) {
		return SharePrefUtil.getInt(context, USER_SEX, 0);
	}
	
	/**  获取当前用户birthday信息
	 * 
	 * @param context
	 * @return
	 */
	public static long getUserBirthday(Context context) {
		return SharePrefUtil.getLong(context, USER_BIRTHDAY, 0);
	}
	
	/**  获取当前用户credit信息
	 * 
	 * @param context
	 * @return
	 */
	public static long getUserCredit(Context context) {
		return SharePrefUtil.getLong(context, USER_CREDIT, 0);
	}
	
	/**  获取当前用户RankId信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserRankId(Context context) {
		return SharePrefUtil.getInt(context, USER_RANK_ID, 0);
	}
	
	/**  获取当前用户RankExp信息
	 * 
	 * @param context
	 * @return
	 */
	public static long getUserRankExp(Context context) {
		return SharePrefUtil.getLong(context, USER_RANK_EXP, 0);
	}
	
	/**  获取当前用户RankLevel信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserRankLevel(Context context) {
		// Defaults to 1, the same floor saveUserInfo enforces.
		return SharePrefUtil.getInt(context, USER_RANK_LEVEL, 1);
	}
	
	/**  获取当前用户RankLevelName信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserRankLevelName(Context context) {
		return SharePrefUtil.getString(context, USER_RANK_LEVEL_NAME, "");
	}
	
	/**  设置当前用户搜索信息
	 * 
	 * @param context
	 * @param keyword
	 */
	public static void setHistoryKeyWord(Context context,String keyword) {
		String oldvalue = SharePrefUtil.getString(context, USER_KEYWORD, "");
		// With no history yet, the keyword becomes the whole stored string.
		if(oldvalue.equals("")){
			SharePrefUtil.saveString(context, USER_KEYWORD, keyword);
		}else{
			// With no comma the history holds a single keyword, so the whole string is compared
			// directly.
			if(oldvalue.indexOf(",")<0){
				if(oldvalue.equals(keyword)){
					return;
				}
				// New keywords are prepended: history "a" plus "b" becomes "b,a".
				SharePrefUtil.saveString(context, USER_KEYWORD, keyword+","+oldvalue);
			}else{
				// Splitting on commas lets the loop reject any keyword already present. A repeated
				// keyword returns early and is not moved to the front, so "c,b,a" stays the same
				// when "a" is searched again.
				String[] array = oldvalue.split(",");
				for(int i=0;i<array.length;i++){
					if(array[i].equals(keyword)){
						return;
					}
				}
				// For example, "c" added to "b,a" is saved as "c,b,a".
				SharePrefUtil.saveString(context, USER_KEYWORD, keyword+","+oldvalue);
			}
		}
	}
	
	
	/**  清空当前用户搜索信息
	 * 
	 * @param context
	 */
	public static void cleanHistoryKeyWord(Context context) {
		// Only the search history is cleared; it is independent of cleanUserInfo.
		SharePrefUtil.saveString(context, USER_KEYWORD, "");
	}
	
	/** 获取当前用户搜索信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getHistoryKeyWord(Context context) {
		return SharePrefUtil.getString(context, USER_KEYWORD, "");
	}
	
	/** 设置当前用户关注商户
	 * 
	 * @param context
	 * @param shopid
	 * @param attention
	 */
	public static void setAttention(Context context,String shopid,int attention) {
		try{
			// This is a read-modify-write of the whole follow map, so two concurrent calls can
			// overwrite each other's entry.
			String jsonstr = SharePrefUtil.getString(context, USER_ATTENTION, "");
			JSONObject jsonattendions = null;
			if(jsonstr.equals("")){
				jsonattendions = new JSONObject();
			}else{
				// If the stored text is not valid JSON, this throws a JSONException that the catch
				// below swallows, and nothing is saved.
				jsonattendions = new JSONObject(jsonstr);
			}
			// put replaces any earlier value for the same shop id. For example, an empty map plus
			// ("12", 1) is stored as {"12":1}.
			jsonattendions.put(shopid, attention);
			SharePrefUtil.saveString(context, USER_ATTENTION, jsonattendions.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/** 获取当前用户关注商户
	 * 
	 * @param context
	 * @param shopid
	 * @return
	 */
	public static int getAttention(Context context,String shopid) {
		try{
			String jsonstr = SharePrefUtil.getString(context, USER_ATTENTION, "");
			// Returns 0 when no map is stored, when the shop id is absent, or when parsing fails.
			if(!jsonstr.equals("")){
				JSONObject jsonattendions = new JSONObject(jsonstr);
				if(jsonattendions.has(shopid)){
					// getInt throws a JSONException if the stored value cannot be read as an int.
					// The catch handles it, and the method falls through to return 0.
					return jsonattendions.getInt(shopid);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/** 设置当前用户身份信息
	 * 
	 * @param context
	 * @param label
	 */
	public static void setSysLabels(Context context, String label) {
		// The label string is stored as given and is not cleared by cleanUserInfo.
		SharePrefUtil.saveString(context, SYS_LABELS, label);
	}
	
	/** 获取当前用户身份信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getSysLabels(Context context) {
		return SharePrefUtil.getString(context, SYS_LABELS, "");
	}

}
