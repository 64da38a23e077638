/*
 * Drives registration through the real screens against the test server. The main test asks for a
 * security code, enters it, registers, and lands on profile editing signed in.
 * PhoneRegisterActivity is started directly with the number under pass_string. The other tests
 * check refusals: a number that is not a mobile gets a field error and no code, too-short code or
 * password inputs get field errors, and an unticked agreement gets a toast and no account.
 */
package com.dorrerio.quickturn;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.EditDataActivity;
import com.dorrerio.quickturn.activitys.InputRegisterPhoneActivity;
import com.dorrerio.quickturn.activitys.PhoneRegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register with a phone number, and the register screen's input checks. */
public class RegisterJobTest extends AppTest {
	private InputRegisterPhoneActivity fill(String phone, String code, String password, boolean agree) {
		// Each call starts a new screen and fills all four inputs; the caller taps the buttons.
		InputRegisterPhoneActivity a = start(InputRegisterPhoneActivity.class);
		((EditText) a.findViewById(R.id.phone_no)).setText(phone);
		((EditText) a.findViewById(R.id.check_code)).setText(code);
		((EditText) a.findViewById(R.id.password)).setText(password);
		((CheckBox) a.findViewById(R.id.agree_rule)).setChecked(agree);
		return a;
	}

	@Test
	public void securityCodeAgreementAndRegisterThenEditProfile() {
		InputRegisterPhoneActivity a = fill("13900000001", "", "secret1", true);
		a.findViewById(R.id.get_code).performClick();
		// The server records each code it sends, so this wait ends once the request has arrived.
		waitFor(() -> server.lastSecurityCode("13900000001") != null);
		((EditText) a.findViewById(R.id.check_code)).setText(server.lastSecurityCode("13900000001"));
		a.findViewById(R.id.next_step).performClick();
		// Registering finishes this screen, starts profile editing and signs in with the new
		// account's token.
		waitFor(a::isFinishing);
		assertEquals(EditDataActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(server.account("13900000001").get("access_token").getAsString(),
				OwnApplication.getInstance().getCurrentUser().getAccess_token());
	}

	@Test
	public void phoneRegisterShowsTheNumberAndRegistersWithTheCode() {
		// The code is requested through the API, so the screen opens with one already sent.
		api("user/security_code", "phone_number", "13900000002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneRegisterActivity.class).putExtra("pass_string", "13900000002");
		PhoneRegisterActivity a = start(PhoneRegisterActivity.class, intent);
		// The sent notice must name the number passed in.
		assertTrue(((TextView) a.findViewById(R.id.send_desc)).getText().toString().contains("13900000002"));
		((EditText) a.findViewById(R.id.input_code)).setText(server.lastSecurityCode("13900000002"));
		a.findViewById(R.id.register).performClick();
		// Success shows a toast and leaves a new account on the server.
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.account("13900000002"));
	}

	@Test
	public void aNumberThatIsNoMobileGetsNoCode() {
		InputRegisterPhoneActivity a = fill("23900000003", "", "", false);
		a.findViewById(R.id.get_code).performClick();
		// The number 23900000003 is refused on the phone field with the please_input_phone text.
		assertEquals(a.getString(R.string.please_input_phone), ((EditText) a.findViewById(R.id.phone_no)).getError().toString());
		settle();
		// After settle() the server still holds no code for it, so no request was sent.
		assertNull(server.lastSecurityCode("23900000003"));
	}

	@Test
	public void aMissingCodeIsRefusedOnTheField() {
		InputRegisterPhoneActivity a = fill("13900000004", "1", "secret1", true);
		// A one-character code is refused at once, with the error on the code field.
		a.findViewById(R.id.next_step).performClick();
		assertEquals("请输入验证码", ((EditText) a.findViewById(R.id.check_code)).getError().toString());
	}

	@Test
	public void aMissingPasswordIsRefusedOnTheField() {
		InputRegisterPhoneActivity a = fill("13900000005", "123456", "1", true);
		// A one-character password is refused at once, with the error on the password field.
		a.findViewById(R.id.next_step).performClick();
		assertEquals("请输入密码", ((EditText) a.findViewById(R.id.password)).getError().toString());
	}

	@Test
	public void registerWithoutAgreeingIsRefused() {
		api("user/security_code", "phone_number", "13900000006");
		InputRegisterPhoneActivity a = fill("13900000006", server.lastSecurityCode("13900000006"), "secret1", false);
		a.findViewById(R.id.next_step).performClick();
		// Without the agreement ticked, a toast refuses, and no account exists even after pending
		// work runs.
		assertEquals("请同意《快翻用户协议》", ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(server.account("13900000006"));
	}
}
