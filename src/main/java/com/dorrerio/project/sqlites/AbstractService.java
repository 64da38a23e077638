/*
 * Wraps an ORMLite Dao keyed by Integer with insert, delete, update and query-all calls. Each call
 * catches SQLException, logs it, and returns 0 or null instead of throwing. Subclasses pass their
 * Dao to the constructor and can use the public dao field for their own queries.
 */
package com.dorrerio.project.sqlites;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractService<T> {

	/** 子类传递进来 */
	public Dao<T, Integer> dao;
	

	/** 构造 */
	public AbstractService(Dao<T, Integer> dao) {
		this.dao = dao;
	}

	/**
	 * 添加一条记录
	 * 
	 * @param t 数据模型
	 * @return 返回添加结果，如果大于0上添加成功
	 */
	public int insert(T t) {
		// The result stays 0 if create throws, so callers can test result > 0 for success.
		int result = 0;
		try {
			result = dao.create(t);
		} catch (SQLException e) {
			Log.e("TAG", e.getMessage() + result);
		}
		return result;
	}

	/**
	 * 删除一条记录
	 * 
	 * @param t 数据模型
	 * @return 返回删除结果，如果大于0上删除成功
	 */
	public int delete(T t) {
		int result = 0;
		try {
			result = dao.delete(t);
		} catch (SQLException e) {
			Log.e("TAG", e.getMessage() + result);
		}
		return result;
	}

	/**
	 * 更新一条记录
	 * 
	 * @param t 数据模型
	 * @return 返回更新结果，如果大于0上更新成功
	 */
	public int update(T t) {
		int result = 0;
		try {
			result = dao.update(t);
		} catch (SQLException e) {
			Log.e("TAG", e.getMessage());
		}
		return result;
	}

	/** 返回所有的记录 */
	public List<T> queryAll() {
		// Null, not an empty list, is returned when the query fails.
		List<T> result = null;
		try {
			QueryBuilder<T, Integer> builder = dao.queryBuilder();
			result = builder.query();
		} catch (SQLException e) {
			Log.e("TAG", e.getMessage());
		}
		return result;
	}
	
	/** 返回所有的记录 */
	public List<T> queryAlls() {
		// Builds and runs the same query as queryAll.
		List<T> result = null;
		try {
			QueryBuilder<T, Integer> builder = dao.queryBuilder();
			result = builder.query();
		} catch (SQLException e) {
			Log.e("TAG", e.getMessage());
		}
		return result;
	}

}
