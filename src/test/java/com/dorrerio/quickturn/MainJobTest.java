/*
 * Checks MainActivity's tabs and entries. Signed out, each tab button must leave exactly one
 * visible fragment of the expected class, the my-info entry must open LoginActivity, and settings
 * must open directly. Signed in, after another user comments twice on my post and follows me, the
 * unread badges must show those counts and each entry must start its screen. shownTab idles the
 * main looper before reading the fragments, so pending fragment changes are applied first.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.AttentionStateKyActivity;
import com.dorrerio.quickturn.activitys.ChatListActivity;
import com.dorrerio.quickturn.activitys.LoginActivity;
import com.dorrerio.quickturn.activitys.MainActivity;
import com.dorrerio.quickturn.activitys.MyCreateActivity;
import com.dorrerio.quickturn.activitys.MyInfoActivity;
import com.dorrerio.quickturn.activitys.ReplyCommentActivity;
import com.dorrerio.quickturn.activitys.ReplyMeActivity;
import com.dorrerio.quickturn.activitys.SettingActivity;
import com.dorrerio.quickturn.activitys.SystemMessageActivity;
import com.dorrerio.quickturn.fragments.KlFragment;
import com.dorrerio.quickturn.fragments.KpFragment;
import com.dorrerio.quickturn.fragments.KxFragment;
import com.dorrerio.quickturn.fragments.KyFragment;
import com.dorrerio.quickturn.fragments.TopMainFragment;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainJobTest extends AppTest {
	@Test
	public void tabsShowTheirListsAndSignedOutEntriesOpenLogin() {
		MainActivity main = start(MainActivity.class);
		// The top tab is the one shown before any tab is clicked.
		assertEquals(TopMainFragment.class, shownTab(main));
		int[] tabs = {R.id.tab_kx, R.id.tab_kl, R.id.tab_kp, R.id.tab_ky, R.id.tab_top};
		Class<?>[] shown = {KxFragment.class, KlFragment.class, KpFragment.class, KyFragment.class, TopMainFragment.class};
		// Clicking the tabs in the order kx, kl, kp, ky, top ends on the top tab again, so
		// returning to a tab that was shown before is covered too.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(shown[i], shownTab(main));
		}
		// Signed out, my info leads to login, while settings opens without a sign-in.
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.entry_my_info).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.entry_setting).getComponent().getClassName());
		// turned, the screen is made anew with its tabs
		assertEquals(TopMainFragment.class, shownTab(Robolectric.buildActivity(MainActivity.class).setup().recreate().get()));
	}

	@Test
	public void signedInEntriesOpenTheirScreensAndShowUnreadCounts() {
		User me = signIn("13800000022", "secret22");
		User other = account("13800000122", "secret122");
		// The comments below attach to the news id read from data.sys_id of the post response.
		String newsId = api("news/news_post", "category_id", "1", "news_content", "我的段子", "access_token", me.getAccess_token())
				.getAsJsonObject("data").get("sys_id").getAsString();
		api("comment/comment", "news_id", newsId, "comment_text", "好", "access_token", other.getAccess_token());
		api("comment/comment", "news_id", newsId, "comment_text", "妙", "access_token", other.getAccess_token());
		// This follow of me by the other user gives the attention badge its 1.
		api("social/care", "user_id", me.getUser_id(), "access_token", other.getAccess_token());

		MainActivity main = start(MainActivity.class);
		TextView replyMe = main.findViewById(R.id.unread_reply_me);
		waitFor(() -> replyMe.getVisibility() == View.VISIBLE);
		// The other user's two comments on my post make the reply-me badge 2.
		assertEquals("2", replyMe.getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.unread_attention)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.unread_system_message)).getText().toString());
		// No one replied to my comments, so that badge stays hidden rather than showing 0.
		assertEquals(View.GONE, main.findViewById(R.id.unread_reply_comment).getVisibility());

		int[] entries = {R.id.entry_my_info, R.id.entry_my_create, R.id.entry_reply_me, R.id.entry_reply_comment,
				R.id.entry_system_message, R.id.entry_chat_list, R.id.entry_attention};
		Class<?>[] screens = {MyInfoActivity.class, MyCreateActivity.class, ReplyMeActivity.class, ReplyCommentActivity.class,
				SystemMessageActivity.class, ChatListActivity.class, AttentionStateKyActivity.class};
		for (int i = 0; i < entries.length; i++) {
			Intent intent = opened(main, entries[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The reply-me entry must pass reply_type 1, and 0 is what getIntExtra returns when
			// the extra is missing.
			if (screens[i] == ReplyMeActivity.class) assertEquals(1, intent.getIntExtra("reply_type", 0));
		}
	}

	/** The one tab fragment the user sees. */
	private static Class<?> shownTab(MainActivity main) {
		// Idling the main looper first runs pending fragment transactions, so the fragment list
		// reflects the last click.
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				// A second visible fragment fails the test, which enforces the rule of one shown
				// tab.
				assertEquals(null, shown);
				shown = f.getClass();
			}
		}
		// Null when no fragment is visible.
		return shown;
	}

	private static Intent opened(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		// Returns the intent that the click started, so callers can compare its component.
		return nextStarted();
	}
}
