package com.dorrerio.quickturn.models;

public class SystemMessage {
	private String id;
	private String title;
	private String content;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

}
