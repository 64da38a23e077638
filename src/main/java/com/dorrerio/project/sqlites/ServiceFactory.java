package com.dorrerio.project.sqlites;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

/**
 * This is a lazy process-wide singleton. Only the first caller's context is used to open the
 * helper.
 */
public class ServiceFactory {

	/** 工厂类对象 */
	private static ServiceFactory mFactory;

	/** 持有helper，所有其他实例通过它创建 */
	private DatabaseHelper mHelper;

	/** 频道SQL服务 */
	private SystemMessageService systemMessageService;

	private ServiceFactory(Context context) {
		mHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public void release() {
		// The helper is released and the reference cleared. The next getInstance builds a new
		// factory and fetches a helper again.
		OpenHelperManager.releaseHelper();
		mFactory = null;
	}

	public static ServiceFactory getInstance(Context context) {
		if (mFactory == null) {
			mFactory = new ServiceFactory(context);
		}
		return mFactory;
	}

	/**
	 * 频道SQL服务
	 */
	public SystemMessageService createSystemMessageService() {
		// If the Dao cannot be created, null is returned and creation is retried on the next call.
		if (systemMessageService == null)
			try {
				systemMessageService = new SystemMessageService(mHelper.getChannelItemDao());
			} catch (SQLException e) {
				Log.e("TAG", e.getMessage());
			}
		return systemMessageService;
	}

}
