/*
 * Handles JPush broadcasts: each intent's extras are logged, and only custom messages
 * (ACTION_MESSAGE_RECEIVED) lead to a notification built here. processCustomMessage parses the
 * message text as JSON and reads its "type". Type 1 opens PushMessageActivity and type 2 opens
 * SystemMessageActivity, each carrying the JSON "id" as the news_id extra. Other actions are only
 * printed or logged. Each notification and its pending intent take their ids from the current
 * time, so messages posted in different milliseconds get separate tray entries.
 */
package com.dorrerio.project.pushreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.PushMessageActivity;
import com.dorrerio.quickturn.activitys.SystemMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra, so this log line lists each key and its value after the
		// action name.
		Log.d(TAG, "onReceive - " + intent.getAction() + printBundle(bundle));

		// Registration-ID broadcasts are matched here so they do not fall through to the
		// unhandled-intent log; nothing else is done with them.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 自定义消息由本类自行生成通知
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			System.out.println("用户点击打开了通知");
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int and the connection-change flag as a boolean,
			// so each is read with the matching getter; every other key is read as a String.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns "" when the key is absent, so a missing title, content or id becomes an empty string
	 * instead of an exception. Android's getString converts non-string values to text, so {"id":
	 * 7} gives "7".
	 */
	public String getValue(String key, JSONObject extraJson) throws JSONException {
		return extraJson.has(key) ? extraJson.getString(key) : "";
	}
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		try {
			// Text that is not valid JSON, or a "type" that cannot be read as an int, raises
			// JSONException, which is caught below, so no notification is shown.
			JSONObject extraJson = new JSONObject(message);
			// Messages without a "type" key are ignored.
			if (extraJson.has("type")) {
				int type = extraJson.getInt("type");
				String title = getValue("title", extraJson);
				String content = getValue("content", extraJson);
				String id = getValue("id", extraJson);

				// Types other than 1 and 2 match no case and show nothing.
				switch (type) {
					case 1:
						showMoreNotifacation(context, title, id, content, message);
						break;
					case 2:
						showSystemNotifacation(context, title, id, content);
						break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an auto-cancelling big-text notification that opens PushMessageActivity with news_id.
	 * The content is used as the collapsed text, the ticker and the expanded text.
	 */
	public void showMoreNotifacation(Context context, String title, String news_id, String content, String extras) {
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, PushMessageActivity.class);
		notificationIntent.putExtra("news_id", news_id);
		// Intents that differ only in extras match. With a repeated request code,
		// FLAG_UPDATE_CURRENT would overwrite news_id in an earlier notification's intent as well,
		// so the code is taken from the clock, which does not start again with the process.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// DEFAULT_ALL requests the default sound, vibration and lights. The app icon is used as
		// both the small icon and the large icon.
		Notification bigtextNoti = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_app))
				.setSmallIcon(R.drawable.icon_app)
				.setTicker(content)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the time cast to int, so a notification posted in a later
		// millisecond does not replace an earlier one.
		manager.notify((int) System.currentTimeMillis(), bigtextNoti);
	}

	/**
	 * Builds the same notification as showMoreNotifacation, but a tap opens SystemMessageActivity.
	 */
	public void showSystemNotifacation(Context context, String title, String news_id, String content) {
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, SystemMessageActivity.class);
		notificationIntent.putExtra("news_id", news_id);
		// The request code comes from the clock for the same reason as in showMoreNotifacation.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification bigtextNoti = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_app))
				.setSmallIcon(R.drawable.icon_app)
				.setTicker(content)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify((int) System.currentTimeMillis(), bigtextNoti);
	}
}
