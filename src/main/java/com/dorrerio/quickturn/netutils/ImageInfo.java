package com.dorrerio.quickturn.netutils;

public class ImageInfo {
	private String image_id;
	private String image_url;
	private int image_middle_y;

	public String getImage_id() {
		return image_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getImage_middle_y() {
		return image_middle_y;
	}

}
