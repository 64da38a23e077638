/*
 * Stores login details in the application's default SharedPreferences. saveAcount writes the
 * account, password and third-party flag and turns on the remember flag. The getters read them
 * back with defaults of "" or false, except isFirstLogin, which defaults to true. clearAccount
 * blanks the account and password and turns off the remember flag, but leaves the third-party flag
 * as it was.
 */
package com.dorrerio.quickturn.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilevo.kuaifan.OwnApplication;

public class Preferences {
	public static final String IS_REMENBER_ACOUNT = "is_remenber_acount";

	public static final String USER_NAME = "user_account";

	public static final String USER_PASSWORD = "user_password";

	public static final String IS_THRIDTY_LOGIN = "login_type";

	public static final String IS_FIRST_LOGIN = "first_login";

	/**
	 * 获取默认的SharedPreferences对象
	 */
	private static SharedPreferences getPreferences() {
		// Fetches the preferences through the application instance, so callers need no Context of
		// their own.
		return PreferenceManager.getDefaultSharedPreferences(OwnApplication
				.getInstance());
	}

	/**
	 * 保存帐号密码，
	 	@param isThird 第三方  
	 */
	public static void saveAcount(String acount, String passWord,
			boolean isThird) {
		SharedPreferences prefences = getPreferences();
		SharedPreferences.Editor edit = prefences.edit();
		edit.putString(USER_NAME, acount);
		edit.putString(USER_PASSWORD, passWord);
		edit.putBoolean(IS_THRIDTY_LOGIN, isThird);
		edit.putBoolean(IS_REMENBER_ACOUNT, true);
		// commit writes synchronously, so all four values are stored together before the method
		// returns.
		edit.commit();
	}

	public static  String getAcount() {
		return getPreferences().getString(USER_NAME, "");
	}

	public static String getPassword() {
		return getPreferences().getString(USER_PASSWORD, "");
	}

	public static boolean isRemenber() {
		return getPreferences().getBoolean(IS_REMENBER_ACOUNT, false);
	}
	
	public static boolean isThird(){
		return getPreferences().getBoolean(IS_THRIDTY_LOGIN, false);
	}

	/**
	 * 是否是第一次登陆
	 */
	public static boolean isFirstLogin() {
		return getPreferences().getBoolean(IS_FIRST_LOGIN, true);
	}

	/**
	 * 清除帐号密码
	 */
	public static void clearAccount() {
		SharedPreferences prefences = getPreferences();
		SharedPreferences.Editor edit = prefences.edit();
		// The keys are overwritten with empty strings rather than removed, and the getters return
		// "" either way.
		edit.putString(USER_NAME, "");
		edit.putString(USER_PASSWORD, "");
		edit.putBoolean(IS_REMENBER_ACOUNT, false);
		edit.commit();
	}

}
