/*
 * Exercises the nearby-users screen end to end. Accounts are placed at fixed coordinates through
 * the server API, the fragment is shown, and a position fix is simulated on the location service.
 * The test then waits until the list settles. It checks the row order, that the device position
 * reached the server, the sex filter chosen in the rule dialog, and that tapping a row opens that
 * user's page. The hosting, list, row-count and drag helpers come from NewsListJobTest, so row
 * indexes here also skip the refresh header at adapter position 0.
 */
package com.dorrerio.quickturn;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.fragments.KyFragment;
import com.dorrerio.quickturn.models.User;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dorrerio.quickturn.NewsListJobTest.drag;
import static com.dorrerio.quickturn.NewsListJobTest.host;
import static com.dorrerio.quickturn.NewsListJobTest.pull;
import static com.dorrerio.quickturn.NewsListJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** KyFragment locates the device, reports the position, lists the nearby users, filters by sex, opens one. */
public class NearbyJobTest extends AppTest {

	/** An account with a nickname and sex, standing at lat/lng. */
	static User near(String phone, String name, String sex, double lat, double lng) {
		// Creates the account first, then uses its token to set the profile and the position.
		User u = account(phone, "secret");
		api("user/edit_profile", "access_token", u.getAccess_token(), "nick_name", name, "sex", sex);
		api("user/update_position", "access_token", u.getAccess_token(), "lat", lat + "", "lng", lng + "");
		return u;
	}

	static String name(ListView list, int row) {
		// Adapter position 0 is the refresh header, so row 0 is built from position 1; each call
		// inflates a fresh view.
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewById(R.id.user_name)).getText().toString();
	}

	/** The device's position fix at lat/lng, as the location service reports it. */
	static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
	}

	@Test
	public void locatesReportsListsFiltersBySexAndOpensOne() {
		User her = near("13800000011", "小红", "女", 39.9010, 116.4000);
		near("13800000012", "小明", "男", 39.9200, 116.4000);
		User me = signIn("13800000010", "secret");
		KyFragment f = host(new KyFragment());
		// The fix is simulated only after the fragment is shown, so it reaches a screen that is
		// already waiting for a position.
		locate(39.9000, 116.4000);
		ListView list = pull(f).getRefreshableView();
		// Both accounts lie due north of the device: one 0.001 degrees away, the other 0.02. The
		// nearer one must come first.
		waitFor(() -> rows(f) == 2 && !pull(f).isRefreshing());
		assertEquals("小红", name(list, 0));
		assertEquals("小明", name(list, 1));
		// The position reported: others now find me, right where the device is.
		JsonArray found = api("user/nearby_users", "lat", "39.9000", "lng", "116.4000").getAsJsonObject("data").getAsJsonArray("users");
		// The first result at the device's own coordinates is the signed-in user, so the fragment
		// must have posted its fix to the server.
		assertEquals(me.getUser_id(), found.get(0).getAsJsonObject().get("user_id").getAsString());

		f.getView().findViewById(R.id.rule_search).performClick();
		// Choosing radio2 in the filter dialog keeps only the account whose sex matches it,
		// leaving one row.
		ShadowDialog.getLatestDialog().findViewById(R.id.radio2).performClick();
		waitFor(() -> rows(f) == 1 && !pull(f).isRefreshing());
		assertEquals("小红", name(list, 0));

		settle();
		// settle() lets the list lay out its children. The child index is adapter position 1, the
		// first data row, minus the first visible position.
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
		Intent next = nextStarted();
		assertEquals(OthersCreateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(her.getUser_id(), next.getStringExtra("userid"));
	}

	@Test
	public void myselfAmongAFullPageStillPagesOn() {
		for (int i = 0; i < 20; i++) near("139000000" + (10 + i), "邻居" + i, "女", 39.9001 + i * 0.0001, 116.4000);
		signIn("13800000010", "secret");
		KyFragment f = host(new KyFragment());
		locate(39.9000, 116.4000);
		// Twenty neighbours lie 0.0001 to 0.0020 degrees north, and the signed-in user sits at
		// distance zero. A first page of 20 therefore contains the user, who is not listed, and
		// shows 19 rows.
		waitFor(() -> rows(f) == 19 && !pull(f).isRefreshing()); // page 1 held me too
		drag(f, true);
		// Page 1 came back full, so pulling up still asks for page 2 and adds the twentieth
		// neighbour.
		waitFor(() -> rows(f) == 20);
	}
}
