package com.dorrerio.quickturn.models;

public class VideoInfo {
	private String video_id;
	private String video_url;
	private String thumbnail_url;
	private long time;

	public String getVideo_id() {
		return video_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public long getTime() {
		return time;
	}

}
