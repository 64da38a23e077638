/*
 * Job tests that drive MainActivity's channel pages against the test API server set up by AppTest.
 * The first test posts 21 news items to channel 10 and one to channel 11, then waits for
 * LoadingActivity to load the channel list and clears the cached first pages. It then flips
 * through the first channel's FlipView with synthetic swipes to check reloads and next pages both
 * offline and online, and switches tabs. The second test posts one item with four GIFs, opens the
 * picture viewer and checks that the GIF drawables of pages it left have been recycled. flipOf,
 * shown and swipe are the helpers both tests share.
 */
package com.dorrerio.quickturn;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.LoadingActivity;
import com.dorrerio.quickturn.activitys.MainActivity;
import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.utils.CacheTopData;
import com.dorrerio.quickturn.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;

import se.emilsjolander.flipview.FlipView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChannelReadingJobTest extends AppTest {
	@Test
	public void eachChannelPageFlipsThroughItsNewsReloadsAndPages() {
		User author = account("13800000023", "secret23");
		// Newest first, 头条 21 down to 头条 2 make up the first full page of 20 items, and 头条 1 only
		// comes with the next page.
		for (int i = 1; i <= 21; i++) post(author, "10", "头条 " + i);
		post(author, "11", "娱乐 1");
		start(LoadingActivity.class);
		waitFor(() -> OwnApplication.getInstance().getChannelItems() != null);
		// a new process has no first pages cached yet
		for (ChannelItem c : OwnApplication.getInstance().getChannelItems()) CacheTopData.INSTANCE.cacheData(c.getCategory_id(), null);

		MainActivity main = start(MainActivity.class);
		ViewPager pager = main.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_strip)).getChildAt(0);
		// The tab count and the second tab's title come from the channel list the server returns.
		assertEquals(6, tabs.getChildCount());
		assertEquals("娱乐", ((TextView) tabs.getChildAt(1)).getText().toString());

		FlipView first = flipOf(pager, 0);
		waitFor(() -> "头条 21".equals(shown(first)));
		online(false); // a reload and a next page that fail keep the page count
		// A down swipe at the first item asks for a reload. The 19 up swipes then reach 头条 2, the
		// last item of the first page.
		swipe(first, 300);
		for (int i = 0; i < 19; i++) swipe(first, -300);
		assertEquals("头条 2", shown(first));
		online(true);
		// Moving off 头条 2 and back reaches the last item again, this time while online.
		swipe(first, 300);
		swipe(first, -300);
		// the last of a full page asks for the next page
		waitFor(() -> {
			// The swipe sits inside the condition, so each pass flips up again until the next page
			// has arrived and 头条 1 is shown.
			swipe(first, -300);
			return "头条 1".equals(shown(first));
		});

		post(author, "10", "头条 22");
		// Twenty down swipes from 头条 1 return to 头条 21 at the top. One more down swipe reloads,
		// and the newest item, 头条 22, then comes first.
		for (int i = 0; i < 20; i++) swipe(first, 300);
		assertEquals("头条 21", shown(first));
		swipe(first, 300);
		waitFor(() -> "头条 22".equals(shown(first)));

		// Tapping the second tab moves the pager to page 1, whose FlipView lists channel 11.
		tabs.getChildAt(1).performClick();
		FlipView second = flipOf(pager, 1);
		waitFor(() -> "娱乐 1".equals(shown(second)));
	}

	@Test
	public void pictureViewerReleasesTheGifsOfThePagesItLeaves() throws Exception {
		User author = account("13800000023", "secret23");
		String[] ids = new String[4];
		for (int i = 0; i < 4; i++) {
			// Four GIF pictures are uploaded first, and their ids are joined with commas as the
			// post's images value.
			ids[i] = NewsListJobTest.upload(InterfaceUtils.imageUploadUrl, author, "images",
					Collections.singletonMap("image", NewsListJobTest.picture(i + ".gif", "gif")));
		}
		api("news/news_post", "category_id", "10", "news_content", "动图", "images", String.join(",", ids), "access_token", author.getAccess_token());
		start(LoadingActivity.class);
		waitFor(() -> OwnApplication.getInstance().getChannelItems() != null);
		for (ChannelItem c : OwnApplication.getInstance().getChannelItems()) CacheTopData.INSTANCE.cacheData(c.getCategory_id(), null);
		FlipView first = flipOf(start(MainActivity.class).findViewById(R.id.pager), 0);
		waitFor(() -> "动图".equals(shown(first)));
		// Tapping the item's picture opens the viewer dialog, taken here as the latest shown
		// dialog.
		first.findViewById(R.id.img_pic).performClick();
		ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
		// the pages first built download their GIFs; pages built after that decode them
		settle();
		viewer.setCurrentItem(3, false);
		// Each image's file must be on disk before the pages that decode the GIFs are built.
		for (ImageInfo image : OwnApplication.getInstance().getImageInfos()) waitFor(() -> FileUtils.isDown(image.getImage_url(), viewer.getContext()));
		Set<Object> decoded = new HashSet<>();
		// Drawables are collected while the viewer stands at each of the two pages. Those still on
		// the current pages, and null, are then removed, which leaves only drawables of pages that
		// have been torn down.
		for (int page : new int[] {0, 3}) {
			viewer.setCurrentItem(page, false);
			settle();
			for (int i = 0; i < viewer.getChildCount(); i++) decoded.add(((ImageView) viewer.getChildAt(i)).getDrawable());
		}
		for (int i = 0; i < viewer.getChildCount(); i++) decoded.remove(((ImageView) viewer.getChildAt(i)).getDrawable());
		decoded.remove(null);
		assertEquals(2, decoded.size()); // those of the pages 1 and 2
		// The cast also checks that each released drawable is a GifDrawable.
		for (Object gif : decoded) assertTrue(((GifDrawable) gif).isRecycled());
	}

	private static void post(User author, String category, String content) {
		// The author's access token authorises the post.
		api("news/news_post", "category_id", category, "news_content", content, "access_token", author.getAccess_token());
	}

	private static FlipView flipOf(ViewPager pager, int position) {
		// instantiateItem returns the fragment the adapter keeps for that position, once the
		// adapter has enough pages.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
		android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position);
		waitFor(() -> page.getView() != null);
		View v = page.getView();
		while (!(v instanceof FlipView)) v = ((ViewGroup) v).getChildAt(0); // the support library wraps the page's view
		return (FlipView) v;
	}

	/** The news text on the page the flip view shows. */
	private static String shown(FlipView flip) {
		TextView content = flip.findViewById(R.id.turn_content);
		// Null when the page shows no content view, so waitFor conditions simply stay false.
		return content == null ? null : content.getText().toString();
	}

	/** A vertical swipe: up (negative) to the next page, down to the previous one. */
	private static void swipe(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Up swipes start at 600 and down swipes at 100, so a 300 px move stays between 100 and
		// 600: -300 runs 600, 450, 300 in 10 ms steps.
		float y = dy < 0 ? 600 : 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
