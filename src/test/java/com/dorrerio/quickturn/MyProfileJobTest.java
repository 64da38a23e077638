/*
 * Checks that the profile screen, opened from the main screen, shows the fields saved through the
 * edit_profile API, links to the editor, and logs out. open clicks the entry, skips started
 * intents until one targets MyInfoActivity, and starts that screen from it. Logging out must
 * finish both screens, open login and clear the remember flag, so my info then asks for login
 * again.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.EditDataActivity;
import com.dorrerio.quickturn.activitys.LoginActivity;
import com.dorrerio.quickturn.activitys.MainActivity;
import com.dorrerio.quickturn.activitys.MyInfoActivity;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.utils.Preferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My profile, opened from the main screen: shows the profile, edits it, logs out. */
public class MyProfileJobTest extends AppTest {
	private MyInfoActivity open(MainActivity main) {
		main.findViewById(R.id.entry_my_info).performClick();
		// Intents started for other screens are skipped until the one for MyInfoActivity.
		Intent next = nextStarted();
		while (!MyInfoActivity.class.getName().equals(next.getComponent().getClassName())) next = nextStarted();
		return start(MyInfoActivity.class, next);
	}

	private static String text(MyInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileThenEditAndLogOut() {
		User me = signIn("13500000001", "secret1");
		api("user/edit_profile", "access_token", me.getAccess_token(), "nick_name", "小明", "sign", "你好",
				"birthday", "1990-01-02", "native_place", "湖南 长沙", "address", "北京 海淀", "duty", "厨师");
		Preferences.saveAcount("13500000001", "secret1", false);
		MainActivity main = start(MainActivity.class);
		MyInfoActivity a = open(main);
		// The test waits for the name, which appears once the profile has loaded, and then reads
		// the other fields at once.
		waitFor(() -> text(a, R.id.user_name).equals("小明"));
		assertEquals("你好", text(a, R.id.user_desc));
		assertEquals("1990-01-02", text(a, R.id.birthday));
		assertEquals("湖南 长沙", text(a, R.id.home_town));
		assertEquals("北京 海淀", text(a, R.id.usual_live));
		assertEquals("厨师", text(a, R.id.occupation));

		a.findViewById(R.id.edit_profile).performClick();
		assertEquals(EditDataActivity.class.getName(), nextStarted().getComponent().getClassName());

		// right_btn logs out, which must start LoginActivity and finish both this screen and the
		// main one.
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(Preferences.isRemenber());
		// A freshly started main screen must send my info to login, which shows the sign-in was
		// cleared.
		start(MainActivity.class).findViewById(R.id.entry_my_info).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
