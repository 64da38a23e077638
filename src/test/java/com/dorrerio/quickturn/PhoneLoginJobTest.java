/*
 * Drives the phone login screen with accounts created through the server API. The tests cover a
 * wrong then a right password, the forgotten-password link, and two inputs refused on the spot
 * with a field error and no sign-in.
 */
package com.dorrerio.quickturn;

import android.widget.EditText;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.FindPasswordActivity;
import com.dorrerio.quickturn.activitys.PhoneLoginActivity;
import com.dorrerio.quickturn.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Phone login, and its input checks. */
public class PhoneLoginJobTest extends AppTest {
	private PhoneLoginActivity login(String phone, String password) {
		// Each call starts a new screen, fills both fields and taps login.
		PhoneLoginActivity a = start(PhoneLoginActivity.class);
		((EditText) a.findViewById(R.id.phone_no)).setText(phone);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void wrongPasswordIsRefusedThenRightOneSignsIn() {
		account("13800000001", "secret1");
		login("13800000001", "wrong12");
		// The refusal arrives as a toast after the server answers, so the test waits for it.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(OwnApplication.getInstance().getCurrentUser());

		PhoneLoginActivity a = login("13800000001", "secret1");
		waitFor(a::isFinishing);
		// Success finishes the screen and stores the server's token on the current user. It also
		// saves the number as the account and sets the remember flag.
		assertEquals(server.account("13800000001").get("access_token").getAsString(),
				OwnApplication.getInstance().getCurrentUser().getAccess_token());
		assertEquals("13800000001", Preferences.getAcount());
		assertTrue(Preferences.isRemenber());
	}

	@Test
	public void forgottenPasswordLinkOpensFindPassword() {
		start(PhoneLoginActivity.class).findViewById(R.id.forget_password).performClick();
		assertEquals(FindPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aNumberThatIsNoMobileIsRefusedOnTheField() {
		account("1380000000", "secret1");
		PhoneLoginActivity a = login("1380000000", "secret1");
		// Ten digits are not a mobile number, and the error is already on the phone field right
		// after the tap.
		assertEquals("请输入正确的手机号", ((EditText) a.findViewById(R.id.phone_no)).getError().toString());
		// settle() lets pending work run, so a null user afterwards means no sign-in took place.
		settle();
		assertNull(OwnApplication.getInstance().getCurrentUser());
	}

	@Test
	public void aPasswordShorterThanSixIsRefusedOnTheField() {
		account("13800000002", "12345");
		PhoneLoginActivity a = login("13800000002", "12345");
		// Five characters fall below the six-character minimum and are refused on the password
		// field.
		assertEquals("密码不正确", ((EditText) a.findViewById(R.id.password)).getError().toString());
		settle();
		assertNull(OwnApplication.getInstance().getCurrentUser());
	}
}
