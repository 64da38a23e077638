/*
 * Checks the request maps ParametersUtils builds. access_token is absent when signed out and
 * equals the signed-in user's token otherwise. device_id is copied from the TelephonyManager.
 * paramaterPage puts the given page and a page size of 20, both as strings.
 */
package com.dorrerio.quickturn.netutils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brilevo.kuaifan.OwnApplication;
import com.dorrerio.quickturn.AppTest;
import com.dorrerio.quickturn.models.User;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** ParametersUtils' token, device and page fields, as the server reads them. */
public class ParametersUtilsTest extends AppTest {
	@Test
	public void signedOutRequestsCarryNoToken() {
		assertFalse(ParametersUtils.paramaterNewsList("1", 1).containsKey("access_token"));
	}

	@Test
	public void signedInRequestsCarryTheUsersToken() {
		User me = signIn("13400000001", "secret1");
		assertEquals(me.getAccess_token(), ParametersUtils.paramaterNewsList("1", 1).get("access_token"));
	}

	@Test
	public void requestsCarryTheDeviceId() {
		TelephonyManager tm = (TelephonyManager) OwnApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// The id is set on Robolectric's shadow of the telephony service, so the test controls the
		// value the builder must copy.
		shadowOf(tm).setDeviceId("358240051111110");
		assertEquals("358240051111110", ParametersUtils.paramaterLogin("13400000002", "secret1", "", "").get("device_id"));
	}

	@Test
	public void pagesAreAskedTwentyAtATimeFromTheGivenPage() {
		// Page 3 must come back as "3", passed through as given, with the size fixed at "20".
		Map<String, String> p = ParametersUtils.paramaterPage(3);
		assertEquals("3", p.get("current_page"));
		assertEquals("20", p.get("page_size"));
	}
}
