package com.dorrerio.quickturn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

/** Helpers of the screen tests: what a list shows, and server posts set up as a scene. */
public abstract class ScreenJobTest extends AppTest {

	/** All text a view shows, its children's included. */
	protected static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** The list inside a screen's pull-to-refresh frame. */
	protected static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The row at position of a list (the refresh header is position 0), as the list builds it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of every row of a list, the refresh header's included. */
	protected static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.append(texts(row(list, i)));
		return out.toString();
	}

	/** Posts a text item as this user (category 1); returns its id. */
	protected static String post(User author, String content) {
		return api("news/news_post", "access_token", author.getAccess_token(), "category_id", "1", "news_content", content)
				.getAsJsonObject("data").get("sys_id").getAsString();
	}

	/** Comments on a news item as this user, replying to parentId unless it is null; returns the comment id. */
	protected static String comment(User author, String newsId, String text, String parentId) {
		JsonObject reply = parentId == null
				? api("comment/comment", "access_token", author.getAccess_token(), "news_id", newsId, "comment_text", text)
				: api("comment/comment", "access_token", author.getAccess_token(), "news_id", newsId, "comment_text", text,
				"parent_comment_id", parentId);
		return reply.getAsJsonObject("data").get("id").getAsString();
	}

	/** Sets a profile field of this user on the server. */
	protected static void profile(User user, String key, String value) {
		api("user/edit_profile", "access_token", user.getAccess_token(), key, value);
	}
}
