/*
 * Drives ChatListActivity end to end. A signed-in user receives messages through the RongIM
 * instance, and the list is expected to show the sender's nickname and the message text. Clicking
 * a row is expected to clear the unread count and cache the sender's user info. The second test
 * checks that a recycled row, rebound to a conversation whose message has no text, drops the text
 * the row showed before.
 */
package com.dorrerio.quickturn;

import android.view.View;
import android.widget.ListView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.ChatListActivity;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ChatListActivity lists conversations by their users' names and opens one. */
public class ChatListJobTest extends ScreenJobTest {

	@Test
	public void conversationsShowNamesAndOpen() {
		User me = signIn("13800000061", "secret1");
		User friend = account("13800000062", "secret2");
		profile(friend, "nick_name", "聊友");
		// The token is set from the signed-in user before any message is delivered and before the
		// activity starts.
		OwnApplication.getInstance().setRongIMToken(me.getTalk_token());
		RongIM.getInstance().onMessage(new RongIMClient.Message(friend.getUser_id(), "在吗"));

		ListView list = start(ChatListActivity.class).findViewById(R.id.conversation_list);
		waitFor(() -> rows(list).contains("聊友") && rows(list).contains("在吗"));
		// One delivered message that has not been opened gives an unread count of exactly 1 on the
		// only conversation.
		assertEquals(1, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());

		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(friend.getUser_id(), RongIM.getInstance().getConversationList().get(0).getTargetId());
		assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
		assertTrue(RongContext.getInstance().getUserInfoCache().containsKey(friend.getUser_id()));
	}

	@Test
	public void aMessageWithoutTextShowsNoOtherConversationsText() {
		User me = signIn("13800000061", "secret1");
		User a = account("13800000062", "secret2"), b = account("13800000063", "secret3");
		OwnApplication.getInstance().setRongIMToken(me.getTalk_token());
		RongIM.getInstance().onMessage(new RongIMClient.Message(a.getUser_id(), "在吗"));
		RongIM.getInstance().onMessage(new RongIMClient.Message(b.getUser_id(), null)); // no text, as a picture has none

		ListView list = start(ChatListActivity.class).findViewById(R.id.conversation_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Index 1 is a's conversation because the list runs newest first, and b's textless message
		// arrived after a's.
		View row = row(list, 1); // a's conversation, the older
		list.getAdapter().getView(0, row, list); // the same row shows b's
		// Passing row as the convertView makes the adapter rebind it to b, so "在吗" would remain
		// only if the old text were left in place.
		assertFalse(texts(row).contains("在吗"));
	}
}
