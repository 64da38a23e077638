package com.dorrerio.quickturn.models;

public class ProFileImage {
	private String profile_image_id;
	private String profile_image_url;

	public String getProfile_image_id() {
		return profile_image_id;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

}
