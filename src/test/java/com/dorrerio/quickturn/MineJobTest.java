/*
 * Checks the four personal lists: my posts, comments on my posts, replies to my comments, and
 * notices. Each list is fed by its own data set up on the server, and each must show its own item
 * and leave out the others'. The second test checks that paging my posts still works after an
 * offline reload fails.
 */
package com.dorrerio.quickturn;

import android.widget.ListView;

import com.dorrerio.quickturn.activitys.MyCreateActivity;
import com.dorrerio.quickturn.activitys.ReplyCommentActivity;
import com.dorrerio.quickturn.activitys.ReplyMeActivity;
import com.dorrerio.quickturn.activitys.SystemMessageActivity;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** My posts, comments on them, replies to my comments and notices. */
public class MineJobTest extends ScreenJobTest {

	@Test
	public void myPostsCommentsRepliesAndNoticesAreListed() {
		User me = signIn("13800000041", "secret1");
		User other = account("13800000042", "secret2");
		String mine = post(me, "我的帖子"), theirs = post(other, "别人的帖子");
		comment(other, mine, "评论你的帖子", null);
		String myComment = comment(me, theirs, "我的评论", null);
		// Passing myComment as the parent makes this a reply to my comment rather than a comment
		// on my post.
		comment(other, theirs, "回复你的评论", myComment);
		server.addNotice(me.getUser_id(), "维护通知", "今晚停机维护");

		ListView posts = list(start(MyCreateActivity.class));
		waitFor(() -> rows(posts).contains("我的帖子"));
		assertFalse(rows(posts).contains("别人的帖子"));

		ListView comments = list(start(ReplyMeActivity.class));
		waitFor(() -> rows(comments).contains("评论你的帖子"));
		// The reply sits on another user's post, so it must not appear among comments on mine.
		assertFalse(rows(comments).contains("回复你的评论"));

		ListView replies = list(start(ReplyCommentActivity.class));
		waitFor(() -> rows(replies).contains("回复你的评论"));
		assertFalse(rows(replies).contains("评论你的帖子"));

		ListView notices = list(start(SystemMessageActivity.class));
		waitFor(() -> rows(notices).contains("维护通知") && rows(notices).contains("今晚停机维护"));
	}

	@Test
	public void myPostsPageOnAfterAFailedReload() {
		User me = signIn("13800000041", "secret1");
		for (int i = 1; i <= 21; i++) post(me, "帖子" + i);
		MyCreateActivity screen = start(MyCreateActivity.class);
		ListView posts = list(screen);
		waitFor(() -> posts.getAdapter().getCount() == 1 + 20);
		// The reload made offline fails, and the next page requested once back online must still
		// follow the 20 posts shown.
		online(false);
		screen.onPullDownToRefresh(null);
		online(true);
		screen.onPullUpToRefresh(null);
		// The trailing newline keeps "帖子10" to "帖子19" from matching, and "帖子1", the oldest of the
		// 21 posts, arrives only with the second page.
		waitFor(() -> rows(posts).contains("帖子1\n"));
	}
}
