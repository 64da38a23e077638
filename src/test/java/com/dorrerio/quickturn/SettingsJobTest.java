/*
 * Drives SettingActivity under Robolectric. One test signs in, remembers the account, taps quit,
 * and checks that both the session and the remembered account are gone. The other taps three
 * entries in turn and starts the HtmlActivity each one asked for. It then checks that page's title
 * and loaded URL, and that the URL answers HTTP 200.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.HtmlActivity;
import com.dorrerio.quickturn.activitys.SettingActivity;
import com.dorrerio.quickturn.utils.Preferences;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: log out, and the about, help and agreement pages. */
public class SettingsJobTest extends AppTest {
	@Test
	public void quitSignsOutAndForgetsTheAccount() {
		signIn("13600000001", "secret1");
		// The remembered account gives quit something to forget; without it the isRemenber check
		// below would pass trivially.
		Preferences.saveAcount("13600000001", "secret1", false);
		SettingActivity a = start(SettingActivity.class);
		a.findViewById(R.id.quit).performClick();
		assertNull(OwnApplication.getInstance().getCurrentUser());
		assertFalse(Preferences.isRemenber());
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachEntryShowsItsPageFromTheServer() throws Exception {
		SettingActivity a = start(SettingActivity.class);
		// entries and titles are parallel arrays: the entry at index i must open a page titled
		// titles[i], so reordering one array alone breaks the test.
		int[] entries = {R.id.setting_about_layout, R.id.setting_help_layout, R.id.setting_delegate_layout};
		String[] titles = {"快翻", "投稿", "条款约定"};
		for (int i = 0; i < entries.length; i++) {
			a.findViewById(entries[i]).performClick();
			// Robolectric does not launch the next activity on a click, so the test takes the
			// intent the click asked for and starts HtmlActivity with it.
			Intent next = nextStarted();
			HtmlActivity page = start(HtmlActivity.class, next);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.current_title)).getText().toString());
			String url = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl();
			// Matching the url extra ties the WebView load to what SettingActivity sent. The real
			// connection then needs that address to be reachable while the test runs.
			assertEquals(next.getStringExtra("url"), url);
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		}
	}
}
