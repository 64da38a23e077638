package com.dorrerio.quickturn.models;

import com.dorrerio.quickturn.netutils.ImageInfo;
import java.util.List;

public class NewInfo {
	private String sys_id;
	private String news_title;
	private String news_content;
	private String create_time;
	private String tags;
	private int up_count;
	private int down_count;
	private int comment_count;
	private List<ImageInfo> images;
	private List<VideoInfo> videos;
	private User user;
	private CommentInfo latest_comment;
	private CommentInfo my_comment;
	private boolean is_fllow;
	private boolean praised;
	private boolean steped;

	public String getSys_id() {
		return sys_id;
	}

	public String getNews_title() {
		return news_title;
	}

	public String getNews_content() {
		return news_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getTags() {
		return tags;
	}

	public int getUp_count() {
		return up_count;
	}

	public int getDown_count() {
		return down_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public List<VideoInfo> getVideos() {
		return videos;
	}

	public User getUser() {
		return user;
	}

	public CommentInfo getLatest_comment() {
		return latest_comment;
	}

	public CommentInfo getMy_comment() {
		return my_comment;
	}

	public boolean isIs_fllow() {
		return is_fllow;
	}

	public boolean isPraised() {
		return praised;
	}

	public boolean isSteped() {
		return steped;
	}

	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public void setDown_count(int down_count) {
		this.down_count = down_count;
	}

	public void setIs_fllow(boolean is_fllow) {
		this.is_fllow = is_fllow;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public void setSteped(boolean steped) {
		this.steped = steped;
	}

}
