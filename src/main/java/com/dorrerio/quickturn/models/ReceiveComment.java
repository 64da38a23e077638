package com.dorrerio.quickturn.models;

public class ReceiveComment {
	private CommentInfo comment;

	public CommentInfo getComment() {
		return comment;
	}

}
