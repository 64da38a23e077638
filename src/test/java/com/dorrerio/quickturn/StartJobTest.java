/*
 * Starts LoadingActivity and waits until it asks for MainActivity. With nothing remembered, the
 * application must first hold six channels. With a remembered phone or third-party account, that
 * user must already be signed in when MainActivity is requested. waitForMain polls the next
 * started intent instead of starting it.
 */
package com.dorrerio.quickturn;

import com.brilevo.kuaifan.OwnApplication;
import com.dorrerio.quickturn.activitys.LoadingActivity;
import com.dorrerio.quickturn.activitys.MainActivity;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.utils.Preferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartJobTest extends AppTest {
	@Test
	public void firstRunShowsSixChannelsThenOpensMain() {
		start(LoadingActivity.class);
		// Channels arrive asynchronously; polling until the list exists keeps the size check from
		// reading null.
		waitFor(() -> OwnApplication.getInstance().getChannelItems() != null);
		assertEquals(6, OwnApplication.getInstance().getChannelItems().size());
		waitForMain();
	}

	@Test
	public void rememberedPhoneAccountIsSignedInBeforeMain() {
		User user = account("13800000021", "secret21");
		Preferences.saveAcount("13800000021", "secret21", false);
		start(LoadingActivity.class);
		waitForMain();
		User signedIn = OwnApplication.getInstance().getCurrentUser();
		assertEquals(user.getUser_id(), signedIn.getUser_id());
		// The token must equal the one the server holds for the account, so a matching user id
		// alone does not pass.
		assertEquals(server.account("13800000021").get("access_token").getAsString(), signedIn.getAccess_token());
	}

	@Test
	public void rememberedThirdPartyAccountIsSignedInBeforeMain() {
		// The third-party account is created on the server first, so the remembered name maps to
		// an existing user id to compare against.
		String userId = api("user/remoteThirdPartyLogin", "username", "wx-open-21", "nickname", "阿飞").getAsJsonObject("data")
				.get("user_id").getAsString();
		Preferences.saveAcount("wx-open-21", "", true);
		start(LoadingActivity.class);
		waitForMain();
		assertEquals(userId, OwnApplication.getInstance().getCurrentUser().getUser_id());
	}

	private static void waitForMain() {
		waitFor(() -> {
			// The null check covers polls made before loading has asked for any screen.
			android.content.Intent next = nextStarted();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
