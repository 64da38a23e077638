package com.dorrerio.quickturn.models;

public class AppImage {
	private String image_id;
	private String image_url;

	public String getImage_id() {
		return image_id;
	}

	public String getImage_url() {
		return image_url;
	}

}
