/*
 * Exercises AttentionStateKyActivity, the list of users who follow the signed-in user. Followers
 * are created through the social/care API. The tests check that a follower's row offers a follow
 * button that makes the follow mutual on the server, and that paging keeps its place after a
 * follow-back and a failed reload. They also check that a recycled row does not keep a mutual
 * follower's disabled button.
 */
package com.dorrerio.quickturn;

import android.view.View;
import android.widget.ListView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.AttentionStateKyActivity;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AttentionStateKyActivity lists who follows me, and following one back. */
public class FollowersJobTest extends ScreenJobTest {

	@Test
	public void followersAreListedAndFollowedBack() {
		User me = signIn("13800000031", "secret1");
		User fan = account("13800000032", "secret2");
		profile(fan, "nick_name", "粉丝甲");
		api("social/care", "access_token", fan.getAccess_token(), "user_id", me.getUser_id());
		ListView list = list(start(AttentionStateKyActivity.class));
		waitFor(() -> rows(list).contains("粉丝甲"));
		// The list holds one row before the followers, so the first follower is at index 1, and
		// its button text contains "关注".
		assertTrue(texts(row(list, 1)).contains("关注"));

		row(list, 1).findViewById(R.id.textView1).performClick();
		// server.follows(me, fan) becomes true once the click has sent my follow of the fan.
		waitFor(() -> server.follows(me.getUser_id(), fan.getUser_id()));
	}

	@Test
	public void followingBackAndAFailedReloadKeepThePaging() {
		User me = signIn("13800000031", "secret1");
		for (int i = 0; i < 21; i++) {
			// Accounts 13900000010 to 13900000030 give 21 followers, one more than a page of 20.
			api("social/care", "access_token", account("139000000" + (10 + i), "secret").getAccess_token(), "user_id", me.getUser_id());
		}
		AttentionStateKyActivity screen = start(AttentionStateKyActivity.class);
		ListView list = list(screen);
		waitFor(() -> list.getAdapter().getCount() == 1 + 20);
		row(list, 1).findViewById(R.id.textView1).performClick(); // followed back: the row leaves the list
		// 20 followers on screen, minus the one followed back, leaves 19.
		waitFor(() -> list.getAdapter().getCount() == 1 + 19);
		// The pull-down reload is made offline so that it fails. Of 21 followers, one left the
		// list, so 20 remain, and paging up online must bring the count to exactly 20, with none
		// lost or repeated.
		online(false);
		screen.onPullDownToRefresh(null);
		online(true);
		screen.onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 1 + 20);
	}

	@Test
	public void aRowReusedForAFanNotFollowedBackOffersTheFollow() {
		User me = signIn("13800000031", "secret1");
		User fan = account("13800000032", "secret2"), friend = account("13800000033", "secret3");
		api("social/care", "access_token", fan.getAccess_token(), "user_id", me.getUser_id());
		api("social/care", "access_token", friend.getAccess_token(), "user_id", me.getUser_id());
		api("social/care", "access_token", me.getAccess_token(), "user_id", friend.getUser_id());
		ListView list = list(start(AttentionStateKyActivity.class));
		// "已互粉" marks the friend, who follows back, so that row's button is disabled.
		waitFor(() -> rows(list).contains("已互粉"));
		View row = row(list, 1); // the friend, newest first
		assertFalse(row.findViewById(R.id.textView1).isEnabled());
		list.getAdapter().getView(2, row, list); // the same row shows the fan
		// Rebinding the same view to the fan's position must enable the button again and show
		// "关注", rather than keeping the friend's state.
		assertTrue(texts(row).contains("关注") && row.findViewById(R.id.textView1).isEnabled());
	}
}
