/*
 * Feeds custom push messages to the app's receiver as broadcasts, then inspects the posted
 * notifications and the intents behind them. News items open PushMessageActivity with the item's
 * id, and system notices open SystemMessageActivity. Other or malformed messages post nothing.
 * Notifications are read from the shadow NotificationManager, which lists every one posted so far
 * in the test; the restart test relies on this.
 */
package com.dorrerio.quickturn;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.PushMessageActivity;
import com.dorrerio.quickturn.activitys.SystemMessageActivity;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyReceiver turns a pushed message into a notification; PushMessageActivity shows the item. */
public class PushJobTest extends ScreenJobTest {

	/** Delivers a custom message as the push service does; returns the notifications then shown. */
	private static List<Notification> push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasts the message under the push library's received action, carrying it in the
		// message extra.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Idling the main looper runs the receiver before the notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent opens(Notification notification) {
		// The PendingIntent's saved intent is what a tap on the notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushedNewsItemNotifiesAndOpensThatItem() {
		User author = account("13800000051", "secret1");
		String news = post(author, "推送的段子");
		// The JSON carries type 1, a title, content and the id of the post just made.
		List<Notification> shown = push("{\"type\":1,\"title\":\"新段子\",\"content\":\"快来看\",\"id\":\"" + news + "\"}");
		assertEquals(1, shown.size());
		assertEquals("新段子", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = opens(shown.get(0));
		assertEquals(PushMessageActivity.class.getName(), open.getComponent().getClassName());
		TextView content = start(PushMessageActivity.class, open).findViewById(R.id.turn_content);
		// The item's text comes from the server, so the screen is polled until it shows.
		waitFor(() -> "推送的段子".equals(content.getText().toString()));
	}

	@Test
	public void earlierNotificationStillOpensItsItemAfterTheAppRestarts() throws Exception {
		push("{\"type\":1,\"title\":\"一\",\"content\":\"一\",\"id\":\"7\"}");
		// the process is killed and started again a minute later: what it counted starts anew
		Field count = OwnApplication.class.getDeclaredField("index");
		count.setAccessible(true);
		count.setInt(OwnApplication.getInstance(), 0);
		SystemClock.sleep(60000);
		List<Notification> shown = push("{\"type\":1,\"title\":\"二\",\"content\":\"二\",\"id\":\"8\"}");
		// Two notifications mean the second did not replace the first, and each still opens its
		// own id: 7 for the first, 8 for the second.
		assertEquals(2, shown.size());
		for (Notification n : shown) {
			assertEquals("一".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? "7" : "8", opens(n).getStringExtra("news_id"));
		}
	}

	@Test
	public void systemNoticeOpensTheNotices() {
		List<Notification> shown = push("{\"type\":2,\"title\":\"系统通知\",\"content\":\"今晚维护\"}");
		assertEquals(1, shown.size());
		assertEquals("今晚维护", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SystemMessageActivity.class.getName(), opens(shown.get(0)).getComponent().getClassName());
	}

	@Test
	public void otherTypesAndUnparsableMessagesShowNothing() {
		// Type 3, a missing type, a non-numeric type and text that is not JSON each leave the
		// notification list empty.
		assertTrue(push("{\"type\":3,\"title\":\"未知\",\"content\":\"x\"}").isEmpty());
		assertTrue(push("{\"title\":\"没有类型\"}").isEmpty());
		assertTrue(push("{\"type\":\"一\",\"title\":\"类型不是数字\"}").isEmpty());
		assertTrue(push("不是 JSON").isEmpty());
	}
}
