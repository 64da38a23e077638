package com.dorrerio.quickturn.models;

import android.text.TextUtils;

import java.util.List;

public class User {
	private String user_id;
	private String user_name;
	private String nick_name;
	private String sex;
	private String sign;
	private String birthday;
	private String native_place;
	private String address;
	private String duty;
	private int status;
	private String distance;
	private int followers_count;
	private int news_count;
	private String talk_token;
	private String access_token;
	private ProFileImage profile_image;
	private List<AppImage> photos;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNative_place() {
		return native_place;
	}

	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public int getStatus() {
		return status;
	}

	public String getDistance() {
		return distance;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getNews_count() {
		return news_count;
	}

	public String getTalk_token() {
		return talk_token;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public ProFileImage getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(ProFileImage profile_image) {
		this.profile_image = profile_image;
	}

	public List<AppImage> getPhotos() {
		return photos;
	}

	public void setPhotos(List<AppImage> photos) {
		this.photos = photos;
	}

	/**
	 * 界面上显示的名字：昵称，没有昵称时用账号（手机号）
	 */
	public String getRealName() {
		return TextUtils.isEmpty(nick_name) ? user_name : nick_name;
	}

	/**
	 * 头像地址，没有头像时为 null
	 */
	public String getAvatarUrl() {
		return profile_image == null ? null : profile_image.getProfile_image_url();
	}

}
