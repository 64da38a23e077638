/*
 * ORMLite-mapped record of one category channel, stored in channel_item_table with one column per
 * field. The database fills in the id when the row is created. Every other column is declared with
 * useGetSet, so ORMLite reads and writes it through the getter and setter rather than the field.
 * Renaming a field or its accessors can therefore break the mapping.
 */
package com.dorrerio.quickturn.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "channel_item_table")
public class ChannelItem {
	/**
	 * Set by the database on insert because of generatedId, so callers do not assign it for new
	 * rows.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	/**
	 * Stored as text, even though it is an id.
	 */
	@DatabaseField(columnName = "category_id", useGetSet = true)
	private String category_id;
	@DatabaseField(columnName = "category_name", useGetSet = true)
	private String category_name;
	@DatabaseField(columnName = "category_image_url", useGetSet = true)
	private String category_image_url;
	@DatabaseField(columnName = "category_type", useGetSet = true)
	private String category_type;
	/**
	 * Stored as order_index; this class does not check its range or whether two items share a
	 * value.
	 */
	@DatabaseField(columnName = "order_index", useGetSet = true)
	private int orderIndex;
	/**
	 * Exposed through getIsShow/setIsShow rather than an is-prefixed getter, and useGetSet depends
	 * on those names.
	 */
	@DatabaseField(columnName = "is_show", useGetSet = true)
	private boolean isShow;

	/**
	 * Kept as a long; this class does not fix its unit or where the value comes from.
	 */
	@DatabaseField(columnName = "sync_time", useGetSet = true)
	private long sync_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_image_url() {
		return category_image_url;
	}

	public void setCategory_image_url(String category_image_url) {
		this.category_image_url = category_image_url;
	}

	public String getCategory_type() {
		return category_type;
	}

	public void setCategory_type(String category_type) {
		this.category_type = category_type;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public long getSync_time() {
		return sync_time;
	}

	public void setSync_time(long sync_time) {
		this.sync_time = sync_time;
	}

}
