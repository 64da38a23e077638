/*
 * Exercises the comment screen of a news item and the list of users who upped it, checked against
 * the comments the test server stores. The first test seeds 21 comments to cross a page boundary.
 * It then ups one comment, replies to another through a popup and a dialog, and sends a comment
 * with an emoji, checking each change on the server and in the list. The second test has two users
 * up a post and follows the up-user strip into UpUsersActivity.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.CommentActivity;
import com.dorrerio.quickturn.activitys.UpUsersActivity;
import com.dorrerio.quickturn.models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments of a news item (CommentActivity) and who upped it (UpUsersActivity). */
public class CommentsJobTest extends ScreenJobTest {

	/**
	 * Builds the intent both screens read, carrying the news item's id in the "news_id" extra.
	 */
	private static Intent about(Class<?> screen, String newsId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("news_id", newsId);
	}

	/**
	 * Depth-first search that returns the first GridView at or under view, or null when there is
	 * none. A view that is not a ViewGroup ends the recursion because the loop condition fails at
	 * once.
	 */
	private static GridView firstGrid(View view) {
		if (view instanceof GridView) return (GridView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
			if (grid != null) return grid;
		}
		return null;
	}

	@Test
	public void pagesUpReplyAndPostWithEmoji() {
		User author = account("13800000021", "secret1"), fan = account("13800000022", "secret2");
		String news = post(author, "一个笑话");
		for (int i = 1; i <= 21; i++) comment(fan, news, "评论" + i, null);
		signIn("13800000023", "secret3");
		CommentActivity activity = start(CommentActivity.class, about(CommentActivity.class, news));
		ListView list = list(activity);
		// The list holds one row besides the comments, so the first page of 20 of the 21 comments
		// gives a count of 1 + 20.
		waitFor(() -> list.getAdapter().getCount() == 1 + 20);
		activity.onPullUpToRefresh(null); // the list pulled up at its end
		waitFor(() -> list.getAdapter().getCount() == 1 + 21);
		// Comments run newest first, so after paging, the oldest comment, "评论1", lands in the last
		// row, index 21.
		assertTrue(texts(row(list, 21)).contains("评论1"));

		row(list, 1).findViewById(R.id.up_count).performClick();
		// Row 1 shows the newest comment, which the server also returns first, so its up count
		// reaching 1 confirms the up hit the right comment.
		waitFor(() -> "1".equals(server.commentsOn(news).get(0).getAsJsonObject().get("comment_up_count").getAsString()));

		// Row 2 holds the second newest comment, "评论20", which the reply below must name as its
		// parent.
		list.performItemClick(row(list, 2), 2, 2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reply_comment).performClick();
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.default_value).setText("说得好");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		// 21 seeded comments plus the reply make 22.
		waitFor(() -> server.commentsOn(news).size() == 22);
		JsonObject reply = server.commentsOn(news).get(0).getAsJsonObject();
		assertEquals("说得好", reply.get("comment_text").getAsString());
		assertEquals("评论20", reply.getAsJsonObject("parent_comment").get("comment_text").getAsString());

		EditText input = activity.findViewById(R.id.comment_value);
		input.setText("哈哈");
		activity.findViewById(R.id.face_btn).performClick();
		settle();
		// firstGrid finds the grid whether R.id.emojicons is the grid itself or contains it.
		GridView emojis = firstGrid(activity.findViewById(R.id.emojicons));
		emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
		String typed = input.getText().toString();
		// The emoji is added to the typed text, so the input must still hold "哈哈" and grow past
		// its two characters.
		assertTrue(typed.contains("哈哈") && typed.length() > 2);
		activity.findViewById(R.id.btn_send).performClick();
		// 21 seeded comments, plus the reply, plus this comment make 23.
		waitFor(() -> server.commentsOn(news).size() == 23);
		assertEquals(typed, server.commentsOn(news).get(0).getAsJsonObject().get("comment_text").getAsString());
		// The sent comment is the newest, so it should appear in row 1 once the list reloads.
		waitFor(() -> texts(row(list, 1)).contains(typed));
	}

	@Test
	public void upUsersAreListed() {
		User author = account("13800000024", "secret1");
		String news = post(author, "一张图");
		User a = account("13800000025", "secret2"), b = account("13800000026", "secret3");
		profile(a, "nick_name", "甲");
		profile(b, "nick_name", "乙");
		for (User u : new User[]{a, b}) api("social/up", "access_token", u.getAccess_token(), "news_id", news);
		signIn("13800000027", "secret4");
		CommentActivity comments = start(CommentActivity.class, about(CommentActivity.class, news));
		View ups = comments.findViewById(R.id.up_layout);
		// The strip is clicked only once it is visible and has more than two children, which the
		// test takes as the sign that it has been filled.
		waitFor(() -> ups.getVisibility() == View.VISIBLE && ((ViewGroup) ups).getChildCount() > 2);
		ups.performClick();
		// The click must start UpUsersActivity, and that same intent, with its extras, is then
		// used to start the screen.
		Intent next = nextStarted();
		assertEquals(UpUsersActivity.class.getName(), next.getComponent().getClassName());
		ListView list = list(start(UpUsersActivity.class, next));
		waitFor(() -> rows(list).contains("甲") && rows(list).contains("乙"));
	}
}
