/*
 * Adds ChannelItem operations to AbstractService's basic calls. It can delete all rows, or only
 * the rows not stamped with a given sync time. It can upsert a channel by category_id, and list
 * shown, hidden or all channels. The shown and hidden lists are sorted by order_index in ascending
 * order. Errors are printed, and the list methods then return null.
 */
package com.dorrerio.project.sqlites;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorrerio.quickturn.models.ChannelItem;

import java.sql.SQLException;
import java.util.List;

public class SystemMessageService extends AbstractService<ChannelItem> {

	public SystemMessageService(Dao<ChannelItem, Integer> dao) {
		super(dao);
	}

	public void clearaAllData() {
		try {
			DeleteBuilder<ChannelItem, Integer> builder = dao.deleteBuilder();
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row whose sync_time differs from the argument. For example, with 500, rows
	 * stamped 400 or 600 are deleted and rows stamped 500 stay.
	 */
	public void clearaUpUnUseData(long sync_time) {
		try {
			DeleteBuilder<ChannelItem, Integer> builder = dao.deleteBuilder();
			Where<ChannelItem, Integer> where = builder
					.where();
			where.ne("sync_time", sync_time);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up rows that have the same category_id. If one exists, only the first match is used:
	 * the incoming item takes that row's id, isShow and orderIndex, so the update refreshes the
	 * other fields without changing the stored visibility or ordering. Otherwise the item is
	 * inserted as a new row.
	 */
	public void smartInsertChannel(ChannelItem channelItem) {
		try {
			QueryBuilder<ChannelItem, Integer> builder = dao.queryBuilder();
			Where<ChannelItem, Integer> where = builder
					.where();
			where.eq("category_id", channelItem.getCategory_id());
			List<ChannelItem> channelItems = builder.query();
			if (channelItems.size() > 0) {
				ChannelItem temp = channelItems.get(0);
				channelItem.setIsShow(temp.getIsShow());
				channelItem.setOrderIndex(temp.getOrderIndex());
				channelItem.setId(temp.getId());
				update(channelItem);
			} else {
				insert(channelItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns only the rows with is_show true, lowest order_index first.
	 */
	public List<ChannelItem> getShowChannel() {
		List<ChannelItem> channelItems = null;
		try {
			QueryBuilder<ChannelItem, Integer> builder = dao.queryBuilder();
			Where<ChannelItem, Integer> where = builder
					.where();
			where.eq("is_show", true);
			builder.orderBy("order_index", true);
			channelItems = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelItems;
	}
	public List<ChannelItem> getHideChannel() {
		List<ChannelItem> channelItems = null;
		try {
			QueryBuilder<ChannelItem, Integer> builder = dao.queryBuilder();
			Where<ChannelItem, Integer> where = builder
					.where();
			where.eq("is_show", false);
			builder.orderBy("order_index", true);
			channelItems = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelItems;
	}

	public List<ChannelItem> getAllData() {
		List<ChannelItem> channelItems = null;
		try {
			QueryBuilder<ChannelItem, Integer> builder = dao.queryBuilder();
			channelItems = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return channelItems;
	}


}
