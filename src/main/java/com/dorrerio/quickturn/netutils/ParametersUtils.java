/*
 * Builds the String-to-String parameter maps that callers pass to NetCloud, with one static
 * factory per request. Each factory starts from a new HashMap, puts its own keys, then adds shared
 * entries through three helpers: addDeviceId for the phone's device id, addAccessToken for the
 * logged-in user's token, and addPageInfo for the page number and fixed page size. addJudge adds a
 * value only when it is non-empty, whereas a plain put stores whatever is passed, including null.
 * Numbers are turned into strings here, by concatenation or String.valueOf.
 */
package com.dorrerio.quickturn.netutils;

import com.brilevo.kuaifan.OwnApplication;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

public class ParametersUtils {
	/**
	 * The phone number is sent under the key login_name, together with the password and device_id.
	 */
	public static Map<String, String> paramaterLogin(String phone_number, String password, String username,
			String email) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("login_name", phone_number);
		param.put("password", password);
		addDeviceId(param);
		return param;
	}

	/**
	 * Example: category "5" on page 2 gives category_id "5", access_token when a user is logged
	 * in, current_page "2", page_size from GlobalConstants.PAGE_SIZE, and device_id.
	 */
	public static Map<String, String> paramaterNewsList(String category_id, int current_page) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("category_id", category_id);
		addAccessToken(param);
		addPageInfo(param, current_page);
		addDeviceId(param);
		return param;
	}

	public static Map<String, String> paramaterCareUser(String user_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		addDeviceId(param);
		addAccessToken(param);
		return param;
	}

	/**
	 * Needs no login; the map holds only the phone number and device_id.
	 */
	public static Map<String, String> paramaterGetPhoneCode(String phone_number) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone_number", phone_number);
		addDeviceId(param);
		return param;
	}

	/**
	 * Adds no token, device id or paging, only the single category_type key.
	 */
	public static Map<String, String> paramaterCategoryType(String category_type) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("category_type", category_type);
		return param;
	}

	/**
	 * Produces the same four keys as paramaterForgotPassword: phone_number, password,
	 * security_code and device_id.
	 */
	public static Map<String, String> paramaterRegister(String phone_number, String password, String security_code) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone_number", phone_number);
		param.put("password", password);
		param.put("security_code", security_code);
		addDeviceId(param);
		return param;
	}

	/**
	 * parent_comment_id goes through addJudge, so passing null or an empty string leaves the key
	 * out; this map gets no device_id.
	 */
	public static Map<String, String> paramaterComment(String news_id, String comment_text, String parent_comment_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", news_id);
		param.put("comment_text", comment_text);
		addJudge(param, "parent_comment_id", parent_comment_id);
		addAccessToken(param);
		return param;
	}

	/**
	 * Same shape as paramaterDealNews, except the id is sent under comment_id.
	 */
	public static Map<String, String> paramaterDealComment(String comment_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("comment_id", comment_id);
		addDeviceId(param);
		addAccessToken(param);
		return param;
	}

	/**
	 * Unlike paramaterUpUsers, which builds the same news_id, token and page keys, this one also
	 * adds device_id.
	 */
	public static Map<String, String> paramaterMoreUpUser(String news_id, int currentPage) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", news_id);
		addAccessToken(param);
		addPageInfo(param, currentPage);
		addDeviceId(param);
		return param;
	}

	public static Map<String, String> paramaterDealNews(String news_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", news_id);
		addAccessToken(param);
		addDeviceId(param);
		return param;
	}

	/**
	 * Only news_id, with no token or device id, unlike paramaterDealNews.
	 */
	public static Map<String, String> paramaterPushDealNews(String news_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", news_id);
		return param;
	}

	/**
	 * Has a token and paging but no device_id.
	 */
	public static Map<String, String> paramaterGetNewsComment(String news_id, int currentPage) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", news_id);
		addAccessToken(param);
		addPageInfo(param, currentPage);
		return param;
	}

	/**
	 * The caller chooses the key. If that key is access_token and a user is logged in,
	 * addAccessToken runs afterwards and replaces the caller's value.
	 */
	public static Map<String, String> paramaterProfile(String key_string, String value_string) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(key_string, value_string);
		addAccessToken(param);
		return param;
	}

	/**
	 * The same number is sent under both length and video_length as a decimal string, so 15000
	 * becomes "15000" for each key.
	 */
	public static Map<String, String> paramaterVedioLen(long vedioLength) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("length", vedioLength + "");
		param.put("video_length", vedioLength + "");
		addAccessToken(param);
		return param;
	}

	/**
	 * Identity only: device_id, plus access_token when a user is logged in.
	 */
	public static Map<String, String> paramaterToken() {
		Map<String, String> param = new HashMap<String, String>();
        addDeviceId(param);
        addAccessToken(param);
		return param;
	}

	public static Map<String, String> paramaterUserInfo(String userId) {
		Map<String, String> param = new HashMap<String, String>();
		addAccessToken(param);
		param.put("user_id", userId);
		return param;
	}

	/**
	 * Puts the value only when it is non-null and non-empty; otherwise the map is left as it was,
	 * including any value already stored under that key.
	 */
	public static void addJudge(Map<String, String> param, String key, String value) {
		if (value != null && value.length() > 0) {
			param.put(key, value);
		}
	}

	/**
	 * images and videos are optional and left out when empty, while news_content and category_id
	 * are always put, even when null.
	 */
	public static Map<String, String> paramaterPublicNews(String news_content, String images, String videos,
			String category_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_content", news_content);
		addJudge(param, "images", images);
		addJudge(param, "videos", videos);
		param.put("category_id", category_id);
		addAccessToken(param);
		return param;
	}

	/**
	 * One of three paramaterPage overloads; this one sends only paging and the token.
	 */
	public static Map<String, String> paramaterPage(int currentPage) {
		Map<String, String> param = new HashMap<String, String>();
		addPageInfo(param, currentPage);
		addAccessToken(param);
		return param;
	}

	/**
	 * 获取附近用户
	 * 
	 * @param currentPage
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static Map<String, String> paramaterPage(int currentPage, double lat, double lon) {
		// String.valueOf gives the decimal text, so 39.9 becomes "39.9", but values below 0.001 in
		// magnitude come out in exponent form such as "1.0E-4"; the lon argument is sent under the
		// key lng.
		Map<String, String> param = new HashMap<String, String>();
		addPageInfo(param, currentPage);
		addAccessToken(param);
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lon));
		return param;
	}

	/**
	 * 获取附近用户
	 * 
	 * @param currentPage
	 * @param lat
	 * @param lng
	 * @param sex
	 * @return
	 */
	public static Map<String, String> paramaterPage(int currentPage, double lat, double lng, String sex) {
		// Same as the lat/lng overload, plus sex only when it is non-empty, so null leaves the key
		// out.
		Map<String, String> param = new HashMap<String, String>();
		addPageInfo(param, currentPage);
		addAccessToken(param);
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		addJudge(param, "sex", sex);
		return param;
	}

	/**
	 * Sends the token and position only, with no paging.
	 */
	public static Map<String, String> paramaterupdateLocation(double lat, double lon) {
		Map<String, String> param = new HashMap<String, String>();
		addAccessToken(param);
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lon));
		return param;
	}

	public static Map<String, String> paramaterPageAttenion(int currentPage) {
		Map<String, String> param = new HashMap<String, String>();
		// Precondition: a user must be logged in, because getCurrentUser() is used here without
		// the null check that addAccessToken makes.
		param.put("user_id", OwnApplication.getInstance().getCurrentUser().getUser_id());
		addPageInfo(param, currentPage);
		addAccessToken(param);
		return param;
	}

	/**
	 * Same keys as the overload above, but for a user id the caller gives.
	 */
	public static Map<String, String> paramaterPageAttenion(int currentPage, String user_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		addPageInfo(param, currentPage);
		addAccessToken(param);
		return param;
	}

	private static void addAccessToken(Map<String, String> param) {
		// When no user is logged in, the key is left out entirely rather than sent empty.
		if (OwnApplication.getInstance().getCurrentUser() != null) {
			param.put("access_token", OwnApplication.getInstance().getCurrentUser().getAccess_token());
		}
	}

	private static void addDeviceId(Map<String, String> param) {
		// Always put, so every map built with this helper carries device_id.
		param.put("device_id", OwnApplication.getInstance().getPhoneDeviceId());
	}

	private static void addPageInfo(Map<String, String> param, int current_page) {
		// Example: page 3 gives current_page "3" and page_size set to GlobalConstants.PAGE_SIZE as
		// text; the page number is not checked, so 0 or a negative value passes through.
		param.put("current_page", current_page + "");
		param.put("page_size", GlobalConstants.PAGE_SIZE + "");
	}

	/**
	 * 获取点赞用户
	 * 
	 * @param newsID
	 * @param index
	 * @return
	 */
	public static Map<String, String> paramaterUpUsers(String newsID, int index) {
		// Gets the token and paging but no device_id, unlike paramaterMoreUpUser.
		Map<String, String> param = new HashMap<String, String>();
		param.put("news_id", newsID);
		addAccessToken(param);
		addPageInfo(param, index);
		return param;
	}

	/**
	 * Sends no token or device id. username is always put, the four profile fields only when
	 * non-empty, and country goes under the key nativePlace.
	 */
	public static Map<String, String> paramaterThirdLogin(String username, String nickname, String sex,
			String country, String headimgurl) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", username);
		addJudge(param, "nickname", nickname);
		addJudge(param, "sex", sex);
		addJudge(param, "nativePlace", country);
		addJudge(param, "headimgurl", headimgurl);
		return param;
	}

	/**
	 * Sends the new password and security code under the same keys that paramaterRegister uses.
	 */
	public static Map<String, String> paramaterForgotPassword(String phoneno, String password, String checkCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone_number", phoneno);
		param.put("password", password);
		param.put("security_code", checkCode);
		addDeviceId(param);
		return param;
	}

	/**
	 * Only the token, so when no user is logged in the map is empty.
	 */
	public static Map<String, String> paramaterGetUnreadMessage() {
		Map<String, String> param = new HashMap<String, String>();
		addAccessToken(param);
		return param;
	}
}
