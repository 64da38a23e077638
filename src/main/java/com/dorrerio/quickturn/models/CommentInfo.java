/*
 * Plain data holder for one comment: its text, author, creation time and up count, all held as
 * strings except the author, plus a boolean isUped flag. parent_comment links to another
 * CommentInfo, so comments can form a chain.
 */
package com.dorrerio.quickturn.models;

public class CommentInfo {
	/**
	 * The count is held as a String, so callers must parse it before doing any arithmetic.
	 */
	private String comment_up_count;
	/**
	 * The time is kept as raw text; no parsing or format check happens here.
	 */
	private String create_time;
	private String comment_text;
	private User user;
	private String id;
	/**
	 * Another comment of the same type; it stays null unless it is set.
	 */
	private CommentInfo parent_comment;
	private boolean isUped;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getComment_up_count() {
		return comment_up_count;
	}

	public void setComment_up_count(String comment_up_count) {
		this.comment_up_count = comment_up_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getComment_text() {
		return comment_text;
	}

	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}

	public CommentInfo getParent_comment() {
		return parent_comment;
	}

	public void setParent_comment(CommentInfo parent_comment) {
		this.parent_comment = parent_comment;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Boolean accessors follow the JavaBean pattern and are named isUped and setUped.
	 */
	public boolean isUped() {
		return isUped;
	}

	public void setUped(boolean isUped) {
		this.isUped = isUped;
	}

}
