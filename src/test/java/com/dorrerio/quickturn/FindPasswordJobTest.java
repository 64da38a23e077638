/*
 * Tests the find-password screen. A code sent by the server must match before the new password is
 * set, and empty or malformed fields are refused. fill starts a fresh activity and types the three
 * fields, while login asks the server directly whether a password now works by returning its
 * stateCode.
 */
package com.dorrerio.quickturn;

import android.widget.EditText;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.FindPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Find password with a security code, and the screen's input checks. */
public class FindPasswordJobTest extends AppTest {
	/**
	 * Each call starts a new FindPasswordActivity, so no field text carries over from an earlier
	 * call.
	 */
	private FindPasswordActivity fill(String phone, String code, String password) {
		FindPasswordActivity a = start(FindPasswordActivity.class);
		((EditText) a.findViewById(R.id.phone_no)).setText(phone);
		((EditText) a.findViewById(R.id.check_code)).setText(code);
		((EditText) a.findViewById(R.id.password)).setText(password);
		return a;
	}

	private static int login(String phone, String password) {
		// The asserts below read a stateCode of 200 as the password being accepted.
		return api("user/login", "login_name", phone, "password", password).get("stateCode").getAsInt();
	}

	@Test
	public void wrongCodeIsRefusedRightCodeChangesThePassword() {
		account("13700000001", "oldpass");
		FindPasswordActivity a = fill("13700000001", "", "newpass");
		a.findViewById(R.id.get_code).performClick();
		waitFor(() -> server.lastSecurityCode("13700000001") != null);
		// The real code is read from the server so that a wrong code can be chosen: 111111 if the
		// real one is 000000, otherwise 000000.
		String code = server.lastSecurityCode("13700000001");

		((EditText) a.findViewById(R.id.check_code)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.next_step).performClick();
		waitFor(() -> "修改密码失败~".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code keeps the screen open and leaves the old password working.
		assertFalse(a.isFinishing());
		assertEquals(200, login("13700000001", "oldpass"));

		((EditText) a.findViewById(R.id.check_code)).setText(code);
		a.findViewById(R.id.next_step).performClick();
		// On success the screen finishes, and only then are the toast and the new password
		// checked.
		waitFor(a::isFinishing);
		assertEquals("修改密码成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(200, login("13700000001", "newpass"));
	}

	@Test
	public void aNumberThatIsNoMobileGetsNoCode() {
		// Ten digits, one short of the eleven-digit numbers used elsewhere, so the phone field
		// gets an error.
		FindPasswordActivity a = fill("1370000000", "", "");
		a.findViewById(R.id.get_code).performClick();
		// The error is checked straight after the click, before settle, so it must be set during
		// the click itself.
		assertEquals(a.getString(R.string.please_input_phone), ((EditText) a.findViewById(R.id.phone_no)).getError().toString());
		settle();
		// settle lets any request that was sent finish, so a null code shows that none was sent.
		assertNull(server.lastSecurityCode("1370000000"));
	}

	@Test
	public void anEmptyPhoneIsRefused() {
		fill("", "123456", "newpass").findViewById(R.id.next_step).performClick();
		assertEquals("手机号不能为空~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyCodeIsRefused() {
		fill("13700000002", "", "newpass").findViewById(R.id.next_step).performClick();
		assertEquals("验证码不能为空~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyPasswordIsRefused() {
		fill("13700000003", "123456", "").findViewById(R.id.next_step).performClick();
		assertEquals("密码不能为空~", ShadowToast.getTextOfLatestToast());
	}
}
