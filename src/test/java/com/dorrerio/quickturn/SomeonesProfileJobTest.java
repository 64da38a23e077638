/*
 * Checks two screens that show another user, each launched by an intent with that user's id under
 * userid. The detail screen fills name and occupation from profile fields set on the server,
 * follows on a tap and opens a chat. The posts screen lists that user's posts with their count and
 * can follow too. Chat is checked through RongIM's conversation list, after the signed-in user's
 * talk token is handed to the application. One test opens the detail screen with no active network
 * and still expects the chat to open.
 */
package com.dorrerio.quickturn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.activitys.UserDetailedActivity;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Someone's profile (UserDetailedActivity) and their posts (OthersCreateActivity). */
public class SomeonesProfileJobTest extends ScreenJobTest {

	/**
	 * Both screens read the user id under the same extra key, so one builder serves both.
	 */
	private static Intent of(Class<?> screen, User user) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userid", user.getUser_id());
	}

	@Test
	public void detailsShowThenFollowAndChat() {
		User other = account("13800000011", "secret1");
		profile(other, "nick_name", "小红");
		profile(other, "duty", "厨师");
		User me = signIn("13800000012", "secret2");
		// The chat token is set before the screen starts, since the send-message tap at the end is
		// checked against RongIM's conversations.
		OwnApplication.getInstance().setRongIMToken(me.getTalk_token());
		UserDetailedActivity activity = start(UserDetailedActivity.class, of(UserDetailedActivity.class, other));
		TextView name = activity.findViewById(R.id.user_name), follow = activity.findViewById(R.id.add_attention);
		// The profile arrives asynchronously, so the test polls for the name before reading the
		// occupation.
		waitFor(() -> "小红".equals(name.getText().toString()));
		assertEquals("厨师", ((TextView) activity.findViewById(R.id.occupation)).getText().toString());

		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertTrue(server.follows(me.getUser_id(), other.getUser_id()));
		// After following, the button must both show 已关注 and be disabled, so it cannot be tapped a
		// second time.
		assertFalse(follow.isEnabled());

		activity.findViewById(R.id.send_message).performClick();
		// Besides opening the chat with the right target, the tap must leave the other user in
		// RongContext's user info cache.
		assertEquals(other.getUser_id(), RongIM.getInstance().getConversationList().get(0).getTargetId());
		assertTrue(RongContext.getInstance().getUserInfoCache().containsKey(other.getUser_id()));
	}

	@Test
	public void chatOpensWhenTheProfileFailedToLoad() {
		User other = account("13800000015", "secret1");
		User me = signIn("13800000016", "secret2");
		OwnApplication.getInstance().setRongIMToken(me.getTalk_token());
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the profile is expected not to load. settle lets pending work run
		// before the tap, so the chat opens with only the id from the intent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserDetailedActivity activity = start(UserDetailedActivity.class, of(UserDetailedActivity.class, other));
		settle();
		activity.findViewById(R.id.send_message).performClick();
		assertEquals(other.getUser_id(), RongIM.getInstance().getConversationList().get(0).getTargetId());
	}

	@Test
	public void theirPostsShowAndFollow() {
		User other = account("13800000013", "secret1");
		post(other, "第一条");
		post(other, "第二条");
		User me = signIn("13800000014", "secret2");
		OwnApplication.getInstance().setRongIMToken(me.getTalk_token());
		// Unlike the detail test, this one waits for the application's chat connection flag,
		// because the send-message tap comes right after the screen starts.
		waitFor(() -> OwnApplication.isConnetced);
		OthersCreateActivity activity = start(OthersCreateActivity.class, of(OthersCreateActivity.class, other));
		activity.findViewById(R.id.send_message).performClick(); // before their profile has come
		assertEquals(other.getUser_id(), RongIM.getInstance().getConversationList().get(0).getTargetId());
		ListView list = list(activity);
		// rows includes the refresh header's text, so the check uses contains rather than row
		// positions.
		waitFor(() -> rows(list).contains("第一条") && rows(list).contains("第二条"));
		// others_tips_tv must show the post count: 2, for the two posts made above.
		assertEquals("2", ((TextView) activity.findViewById(R.id.others_tips_tv)).getText().toString());

		TextView follow = activity.findViewById(R.id.relation_tv);
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertTrue(server.follows(me.getUser_id(), other.getUser_id()));
	}
}
