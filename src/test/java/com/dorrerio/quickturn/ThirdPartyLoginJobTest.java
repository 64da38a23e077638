/*
 * For each platform, signInWith puts a fake account under the platform's name in ShareSDK.ACCOUNTS
 * and clears the current user. It then taps that platform's button on LoginActivity and waits for
 * the screen to finish. Finally it checks that the server holds the account with the platform
 * nickname and 男 as sex, and that the app signed in as it and remembered it as third-party. All
 * three platforms run in one test, one after another.
 */
package com.dorrerio.quickturn;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.LoginActivity;
import com.dorrerio.quickturn.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LoginActivity's WeChat, QQ and Weibo buttons sign in through the platform's account. */
public class ThirdPartyLoginJobTest extends AppTest {
	@After
	public void forgetAccounts() {
		// ACCOUNTS is static, so without clearing it the platform accounts would carry into later
		// tests.
		ShareSDK.ACCOUNTS.clear();
	}

	private void signInWith(String platform, int button, String userId, String nickname) {
		// The third argument is "m"; the checks below expect the server to hold 男 as the sex.
		ShareSDK.ACCOUNTS.put(platform, new PlatformDb(userId, nickname, "m", "http://app.host.example/files/icon.png"));
		// Clearing the user makes each of the three calls start signed out, even though they share
		// one test.
		OwnApplication.getInstance().setUser(null);
		LoginActivity a = start(LoginActivity.class);
		a.findViewById(button).performClick();
		waitFor(a::isFinishing);
		JsonObject held = server.account(userId);
		assertEquals(nickname, held.get("nick_name").getAsString());
		assertEquals("男", held.get("sex").getAsString());
		assertEquals(held.get("user_id").getAsString(), OwnApplication.getInstance().getCurrentUser().getUser_id());
		assertEquals(userId, Preferences.getAcount());
		assertTrue(Preferences.isThird());
	}

	@Test
	public void eachPlatformButtonSignsInItsAccount() {
		signInWith(Wechat.NAME, R.id.wx_login, "wx-openid-1", "微信用户");
		signInWith(QQ.NAME, R.id.qq_login, "qq-openid-1", "QQ用户");
		signInWith(SinaWeibo.NAME, R.id.xl_login, "wb-uid-1", "微博用户");
	}

}
