/*
 * Persists SDK login and UI state as key-value pairs through SPUtils, with one static getter,
 * setter or remover per value. All methods open the store named "abc" except the notips pair,
 * which uses its own store "notips", so a key written there never collides with one in "abc".
 * Nothing is cached: each getter reads the store again, so a value saved by a setter is seen by
 * the next getter call. Every method calls context.getApplicationContext() first, so a null
 * context throws NullPointerException before the store is touched.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.SPUtils;
import com.belnedor.sdk.util.TextUtil;

public class SpModel {

	/**
	 * Session id, username and password sit under the short keys "sessionid", "u" and "p"; their
	 * getters return "" when nothing was saved.
	 */
	public static void setSessionId(Context context, String sessionid) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("sessionid", sessionid);
	}
	public static String getSessionId(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("sessionid", "");
	}
	public static void removeSessionId(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("sessionid");
	}

	public static void setUserName(Context context, String userName) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("u", userName);
	}
	public static String getUserName(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("u", "");
	}
	public static void removeUserName(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("u");
	}

	/**
	 * The caller-chosen key shares the "abc" store with the fixed keys, so a key equal to "u",
	 * "p", "sessionid" or "logintype" overwrites that value.
	 */
	public static void setUserNameByUser(Context context,String key, String userName) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, userName);
	}
	public static String getUserNameByUser(Context context,String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}

	public static void setPassword(Context context, String password) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("p", password);
	}
	public static String getPassword(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("p", "");
	}
	public static void removePassword(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("p");
	}

	public static void setPasswordByUser(Context context,String key, String password) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, password);
	}
	/**
	 * Reads any key from the same store as getUserNameByUser and getLoginTypeByUser, so all three
	 * return the same string for the same key; only the caller's key choice keeps them apart.
	 */
	public static String getPasswordByUser(Context context,String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}

	public static void setLoginType(Context context, String loginType) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("logintype", loginType);
	}
	/**
	 * Unlike the other string getters, falls back to "1" rather than "" when no login type was
	 * stored.
	 */
	public static String getLoginType(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("logintype", "1");
	}

	public static void setLoginTypeByUser(Context context,String key, String loginTypeByUser) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, loginTypeByUser);
	}
	public static String getLoginTypeByUser(Context context,String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}

	/**
	 * The key is spelled "userrnums" and must match exactly across set, get and remove; the getter
	 * returns 0 when it is absent.
	 */
	public static void setUserNums(Context context,int userNums) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("userrnums", userNums);
	}
	public static int getUserNums(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getInt("userrnums", 0);
	}
	public static void removeUserNums(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("userrnums");
	}

	public static void setNotips(Context context,String notip) {
		SPUtils.getInstance(context.getApplicationContext(), "notips").put("notips", notip);
	}
	public static String getNotips(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "notips").getString("notips", "");
	}

	/**
	 * Encodes both coordinates as "x,y", for example x=120, y=-40 becomes "120,-40", which
	 * getFloatViewPosition splits back apart.
	 */
	public static void setFloatViewPosition(Context context, int x, int y){
		String position = x+","+y;
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_position", position);
	}

	public static int[] getFloatViewPosition(Context context){
		String position = SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_position");
		// Returns null when TextUtil.isEmpty reports nothing stored, so callers must check for
		// null before indexing.
		if(TextUtil.isEmpty(position)){
			return null;
		}
		// Tracing "120,-40": split gives ["120","-40"] and the loop yields {120, -40}; a stored
		// string with fewer than two parts or a non-numeric part throws instead.
		String[] result = position.split(",");
		int[] pos = new int[2];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = Integer.parseInt(result[i]);
		}
		return pos;
	}

	public static void setFloatViewBackground(Context context, String floatViewBg){
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_bg_res_name", floatViewBg);
	}

	public static String getFloatViewBackground(Context context){
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_bg_res_name", "");
	}

	public static void setThirdPartId(Context context, String thirdPartId) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartId", thirdPartId);
	}

	/**
	 * Uses the one-argument getString, so the result for a missing id is whatever SPUtils returns
	 * by default, not the "" used elsewhere.
	 */
	public static String getThirdPartId(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartId");
	}

	public static void setThirdPartName(Context context, String thirdPartName) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartName", thirdPartName);
	}

	public static String getThirdPartName(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartName");
	}

	/**
	 * The value passed as the close flag is stored under "is_open_safe_notice" and read back
	 * unchanged, not inverted, by isCloseSafeNotice.
	 */
	public static void setCloseSafeNotice(Context context,boolean isCloseSafeNotice){
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_safe_notice", isCloseSafeNotice);
	}

	public static boolean isCloseSafeNotice(Context context){
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_safe_notice");
	}

	public static void setCloseIdentityAuthNotice(Context context, boolean isCloseIdentityAuthNotice){
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_identity_auth", isCloseIdentityAuthNotice);
	}

	public static boolean isCloseIdentityAuthNotice(Context context){
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_identity_auth");
	}

	public static void setAutoLogin(Context context, boolean isAutoLogin){
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_auto_login", isAutoLogin);
	}

	/**
	 * Defaults to true, so auto-login stays on until setAutoLogin(false) is saved.
	 */
	public static boolean isAutoLogin(Context context){
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_auto_login", true);
	}

}
