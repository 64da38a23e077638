/*
 * Opens the app's SQLite database through ORMLite and manages the schema for ChannelItem, the only
 * table listed. getChannelItemDao creates the Dao once and then reuses it. onCreate creates every
 * table in getTableClasses. onUpgrade drops those tables and calls onCreate again, so any version
 * change wipes the stored channel rows.
 */
package com.dorrerio.project.sqlites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dorrerio.quickturn.models.ChannelItem;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * When this value is higher than the version stored in the database file, SQLite calls
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * The constructor reads this value, so setDATABASE_NAME affects only helpers built after the
	 * call.
	 */
	private static  String  DATABASE_NAME = "ordering.db";

	private Dao<ChannelItem, Integer> channelItemDao;


	public static void setDATABASE_NAME(String DATABASE_NAME) {
		DatabaseHelper.DATABASE_NAME = DATABASE_NAME;
	}



	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<ChannelItem, Integer> getChannelItemDao() throws SQLException {
		if (channelItemDao == null) {
			channelItemDao = DaoManager.createDao(connectionSource, ChannelItem.class);
		}
		return channelItemDao;
	}

	private Class<?>[] getTableClasses() {
		return new Class<?>[]{ChannelItem.class};
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i("DB", "-----DB begin");
			Class<?>[] classes = getTableClasses();
			for (Class<?> class1 : classes) {
				TableUtils.createTable(connectionSource, class1);
			}
			Log.i("DB", "-----DB end");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i("DB", "-----");
			Class<?>[] classes = getTableClasses();
			for (Class<?> class1 : classes) {
				// The true flag makes dropTable ignore errors, so a table that does not exist yet
				// does not stop the upgrade before onCreate runs.
				TableUtils.dropTable(connectionSource, class1, true);
			}
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
