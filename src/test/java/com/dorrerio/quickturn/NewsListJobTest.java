/*
 * Tests the paged news lists through their real fragments. Posts are created on the server through
 * the API, a fragment is shown in a bare activity, and the test waits for rows to appear. It then
 * drags the list with synthetic touches and checks both the screen and the server's records. The
 * static helpers are shared with other test classes and assume a PullToRefreshListView whose
 * adapter holds a refresh header at position 0. Pages hold 20 items, newest first, and the paging
 * tests pin down when the list asks for another page and when it answers with a no-more toast
 * instead.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.CommentActivity;
import com.dorrerio.quickturn.fragments.KlFragment;
import com.dorrerio.quickturn.fragments.KpFragment;
import com.dorrerio.quickturn.fragments.KxFragment;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.HttpUpload;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news lists (KxFragment category 1, KlFragment 2), their pages and row actions. */
public class NewsListJobTest extends AppTest {

	/** Shows the fragment in a plain FragmentActivity, as MainActivity shows its tabs. */
	static <F extends Fragment> F host(F fragment) {
		// setup() takes the activity through create, start and resume, so the fragment attaches to
		// a live activity.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the pending transaction now creates the fragment's view before returning, so
		// callers can use getView() at once.
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Posts count text items into the category as this user; the last posted is newest. */
	static void post(User user, String category, int count) {
		// Texts are numbered from 1 on every call, so two calls repeat texts; the API's
		// newest-first order decides which one a row shows.
		for (int i = 1; i <= count; i++) {
			api("news/news_post", "access_token", user.getAccess_token(), "category_id", category, "news_content", "段子" + i);
		}
	}

	static PullToRefreshListView pull(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	/** Rows shown, less the refresh header. */
	static int rows(Fragment f) {
		// The adapter counts the header as one item, so 20 news give a count of 21 and a result of
		// 20.
		return pull(f).getRefreshableView().getAdapter().getCount() - 1;
	}

	static String rowText(Fragment f, int row) {
		ListView list = pull(f).getRefreshableView();
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.content)).getText().toString();
	}

	/** The user's drag on the list: at its end upwards (pull up) or at its start downwards (pull down). */
	static void drag(Fragment f, boolean up) {
		PullToRefreshListView view = pull(f);
		ListView list = view.getRefreshableView();
		settle();
		// Forty scrolls of 300 pixels, 12000 in all, bring the list to its end or its start, so
		// the pull gesture acts at the edge.
		for (int i = 0; i < 40; i++) {
			list.scrollListBy(up ? 300 : -300);
		}
		settle();
		// A refresh still running from an earlier call would swallow the gesture, so the drag
		// waits for idle first.
		waitFor(() -> !view.isRefreshing());
		long t = SystemClock.uptimeMillis();
		// Pulling up moves the finger from y 400 to y 50, and pulling down does the reverse; both
		// cover 350 pixels, sent as down, move and up 50 ms apart.
		float from = up ? 400 : 50, to = up ? 50 : 400;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void listShowsFirstPagePullUpAddsNextPullDownReloads() {
		User author = account("13800000001", "secret1");
		post(author, "1", 21);
		post(author, "2", 1); // another category stays out
		KxFragment f = host(new KxFragment());
		// Category 1 holds 21 posts. The first page shows the newest 20, so row 0 holds the last
		// one posted.
		waitFor(() -> rows(f) == 20);
		assertEquals("段子21", rowText(f, 0));
		drag(f, true);
		waitFor(() -> rows(f) == 21);
		// Page 2 brings only the oldest post, appended as row 20.
		assertEquals("段子1", rowText(f, 20));
		post(author, "1", 1);
		drag(f, false);
		waitFor(() -> rows(f) == 20 && !pull(f).isRefreshing());
		// The fresh post, again numbered 1, is now the newest. Pulling down replaces the list with
		// page 1 of the 22 posts: 20 rows led by the new item.
		assertEquals("段子1", rowText(f, 0));
	}

	@Test
	public void rowUpFollowAndCommentsReachTheServer() {
		User author = account("13800000001", "secret1");
		post(author, "1", 1);
		User me = signIn("13800000002", "secret2");
		KxFragment f = host(new KxFragment());
		waitFor(() -> rows(f) == 1);
		settle();
		ListView list = pull(f).getRefreshableView();
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		TextView up = (TextView) row.findViewById(R.id.up_btn);
		up.performClick();
		// The button turns disabled once the server has answered, so this wait marks the end of
		// the request.
		waitFor(() -> !up.isEnabled());
		assertEquals("1", up.getText().toString());
		assertEquals(1, server.newsIn("1").get(0).getAsJsonObject().get("up_count").getAsInt());
		// A view built anew for position 1 must still show one up and a disabled button, not only
		// the view that was clicked.
		TextView again = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.up_btn); // the row bound again
		assertEquals("1", again.getText().toString());
		assertFalse(again.isEnabled());
		View follow = row.findViewById(R.id.add_friends);
		follow.performClick();
		waitFor(() -> !follow.isEnabled());
		assertTrue(server.follows(me.getUser_id(), author.getUser_id()));
		row.findViewById(R.id.comment_btn).performClick();
		Intent next = nextStarted();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		// The comment screen receives the post's server id under news_id.
		assertEquals(server.newsIn("1").get(0).getAsJsonObject().get("sys_id").getAsString(), next.getStringExtra("news_id"));
	}

	static String upload(String url, User user, String name, Map<String, File> files) throws Exception {
		// Sends the files as a multipart upload carrying only the user's token, then reads back
		// the id the server gave the first file.
		String feed = HttpUpload.postParams(url, Collections.singletonMap("access_token", user.getAccess_token()), null, files);
		JsonObject data = new Gson().fromJson(feed, JsonObject.class).getAsJsonObject("data");
		// Images report image_id and anything else reports video_id.
		return data.getAsJsonArray(name).get(0).getAsJsonObject().get(name.equals("images") ? "image_id" : "video_id").getAsString();
	}

	static File picture(String name, String format) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A blank 40 by 30 RGB image is enough for an upload; the format string selects PNG or GIF
		// encoding.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	@Test
	public void mediaRowsOpenTheViewerShowTheGifAndPlayTheVideo() throws Exception {
		User author = account("13800000001", "secret1");
		File png = picture("p.png", "png"), video = new File(png.getParent(), "v.mp4");
		Files.write(video.toPath(), "video bytes".getBytes());
		String token = author.getAccess_token();
		// Each upload returns an id that goes straight into a post in category 3: a PNG, then a
		// GIF, then a video with a PNG thumbnail.
		api("news/news_post", "access_token", token, "category_id", "3", "images",
				upload(InterfaceUtils.imageUploadUrl, author, "images", Collections.singletonMap("image", png)));
		api("news/news_post", "access_token", token, "category_id", "3", "images",
				upload(InterfaceUtils.imageUploadUrl, author, "images", Collections.singletonMap("image", picture("g.gif", "gif"))));
		Map<String, File> files = new HashMap<>();
		files.put("video", video);
		files.put("thumb", png);
		api("news/news_post", "access_token", token, "category_id", "3", "videos", upload(InterfaceUtils.videoUploadUrl, author, "videos", files));
		KpFragment f = host(new KpFragment());
		waitFor(() -> rows(f) == 3);
		ListView list = pull(f).getRefreshableView();
		// newest first: the video, the GIF, the picture
		list.getAdapter().getView(3, null, list).findViewById(R.id.content_image).performClick();
		// Position 3, the oldest post, is the PNG, and tapping its image must open the picture
		// viewer dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AtlasDialog);
		// The GIF loads asynchronously, so position 2 is rebuilt until the last image in its
		// content layout holds a GifDrawable.
		waitFor(() -> {
			ViewGroup content = (ViewGroup) list.getAdapter().getView(2, null, list).findViewById(R.id.content_layout);
			return ((ImageView) content.getChildAt(content.getChildCount() - 1)).getDrawable() instanceof GifDrawable;
		});
		View row = list.getAdapter().getView(1, null, list);
		TextureView screen = (TextureView) row.findViewById(R.id.preview_video);
		// A TextureView has no surface until one is set, and the row's player needs one to play
		// into.
		screen.setSurfaceTexture(new SurfaceTexture(false));
		String url = server.newsIn("3").get(0).getAsJsonObject().getAsJsonArray("videos").get(0).getAsJsonObject().get("video_url").getAsString();
		File saved = new File(FileUtils.getSavePath(url, f.getActivity()));
		// ShadowMediaPlayer only prepares data sources registered with it. The local download path
		// is registered with a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		screen.performClick();
		TextView time = (TextView) row.findViewById(R.id.video_time);
		// Right after the tap the clock still reads zero; it advances only once the download ends
		// and playback starts.
		assertEquals("00:00", time.getText().toString());
		waitFor(() -> !"00:00".equals(time.getText().toString())); // the running position of the playing video
		assertEquals("video bytes", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void aDownloadEndingAfterAnotherRowIsTappedLeavesThatRowPlaying() throws Exception {
		User author = account("13800000001", "secret1");
		File png = picture("p.png", "png");
		Map<String, File> files = new HashMap<>();
		files.put("thumb", png);
		for (int i = 1; i <= 2; i++) {
			files.put("video", new File(png.getParent(), "v" + i + ".mp4"));
			Files.write(files.get("video").toPath(), ("video " + i).getBytes());
			// Each pass keeps the thumb and swaps in v1.mp4, then v2.mp4, so two video posts land
			// in category 3.
			api("news/news_post", "access_token", author.getAccess_token(), "category_id", "3", "videos",
					upload(InterfaceUtils.videoUploadUrl, author, "videos", files));
		}
		KpFragment f = host(new KpFragment());
		waitFor(() -> rows(f) == 2);
		ListView list = pull(f).getRefreshableView();
		View[] row = {list.getAdapter().getView(1, null, list), list.getAdapter().getView(2, null, list)};
		for (int i = 0; i < 2; i++) {
			((TextureView) row[i].findViewById(R.id.preview_video)).setSurfaceTexture(new SurfaceTexture(false));
			// Server item i is paired with row i, which relies on the server listing items newest
			// first, as the screen does.
			String url = server.newsIn("3").get(i).getAsJsonObject().getAsJsonArray("videos").get(0).getAsJsonObject().get("video_url").getAsString();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getSavePath(url, f.getActivity())), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
		row[1].findViewById(R.id.preview_video).performClick(); // its download runs while the first row is tapped
		// Row 0 is tapped while row 1's download is still running.
		row[0].findViewById(R.id.preview_video).performClick();
		waitFor(() -> row[0].findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE
				&& row[1].findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE); // both downloaded
		settle();
		// Row 1's download ended after the other tap, yet that row shows its play button again
		// instead of starting.
		assertEquals(View.VISIBLE, row[1].findViewById(R.id.play_video).getVisibility());
		TextView time = (TextView) row[0].findViewById(R.id.video_time);
		waitFor(() -> !"00:00".equals(time.getText().toString())); // the first row plays
	}

	// ---- paging rules ----

	@Test
	public void fullLastPageAsksOnceMoreThenSaysNoMore() {
		User author = account("13800000001", "secret1");
		// Exactly 20 posts fill page 1, so the list cannot yet tell that it is the last page.
		post(author, "2", 20);
		KlFragment f = host(new KlFragment());
		waitFor(() -> rows(f) == 20);
		drag(f, true); // page 2 is empty: nothing added
		waitFor(() -> !pull(f).isRefreshing());
		assertEquals(20, rows(f));
		post(author, "2", 21);
		drag(f, true); // 20 shown, but two pages asked: no third request
		// The toast is read straight after the drag, so the no-more answer comes without a
		// request.
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !pull(f).isRefreshing());
		// The 21 newer posts stay off screen until a pull down reloads the list.
		assertEquals(20, rows(f));
	}

	@Test
	public void failedPullsKeepThePageCount() {
		User author = account("13800000001", "secret1");
		post(author, "1", 40);
		KxFragment f = host(new KxFragment());
		waitFor(() -> rows(f) == 20);
		// While offline, both the next-page pull and the reload fail.
		online(false);
		drag(f, true); // the next page fails
		drag(f, false); // so does the reload
		online(true);
		drag(f, true);
		// Back online, one pull up still fetches page 2. The failed pulls left the page counter
		// unchanged, giving 40 rows.
		waitFor(() -> rows(f) == 40);
	}

	@Test
	public void shortPageSaysNoMoreWithoutAsking() {
		User author = account("13800000001", "secret1");
		post(author, "1", 3);
		KxFragment f = host(new KxFragment());
		waitFor(() -> rows(f) == 3);
		post(author, "1", 30);
		// Thirty more posts now exist, yet the short first page means the pull asks nothing and
		// shows the no-more toast at once.
		drag(f, true);
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !pull(f).isRefreshing());
		assertEquals(3, rows(f));
	}
}
