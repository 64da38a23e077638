package com.dorrerio.quickturn.models;

import com.google.gson.JsonElement;

/**
 * 服务器返回的外层数据：stateCode、stateMessage 和 data
 */
public class FeedBack {
	private int stateCode;
	private String stateMessage;
	private JsonElement data;

	public int getStateCode() {
		return stateCode;
	}

	public String getStateMessage() {
		return stateMessage;
	}

	public JsonElement getData() {
		return data;
	}

	/**
	 * 只带 status_code 的返回（找回密码）
	 */
	public static class FeedBackStatus {
		private int status_code;

		public int getStatus_code() {
			return status_code;
		}
	}

}
