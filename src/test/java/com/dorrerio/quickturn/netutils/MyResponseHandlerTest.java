/*
 * Hands raw bodies and failures to MyResponseHandler and records each callback the subclass
 * receives, in order, in calls. A stateCode of 200 must reach onSuccess with data and message. Any
 * other code must reach onErrorResponse and show a toast. A body that is not a JSON object, or no
 * body, must reach onFailure with 0. An HTTP failure must pass its status on and show one toast.
 */
package com.dorrerio.quickturn.netutils;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The server's answer as AsyncHttpClient hands it to the app's handler. */
@RunWith(RobolectricTestRunner.class)
public class MyResponseHandlerTest {
	/**
	 * JUnit creates a new test instance for each test, so every test starts with an empty calls
	 * list.
	 */
	private final List<String> calls = new ArrayList<>();

	private final MyResponseHandler handler = new MyResponseHandler() {
		@Override
		public void onSuccess(JsonElement element, String message) {
			calls.add("success " + element + " " + message);
		}

		@Override
		public void onFailure(int statusCode) {
			calls.add("failure " + statusCode);
		}

		@Override
		public void onErrorResponse(int stateCode, String errorString) {
			calls.add("error " + stateCode + " " + errorString);
		}
	};

	@Test
	public void successHandsOverTheDataAndMessage() {
		handler.onSuccess(200, null, "{\"stateCode\":200,\"stateMessage\":\"登录成功\",\"data\":{\"user_id\":\"7\"}}");
		handler.onSuccess(200, null, "{\"stateCode\":200,\"stateMessage\":\"成功\"}");
		// The second body has no data field, yet it must still reach onSuccess, with null as the
		// element.
		assertEquals(List.of("success {\"user_id\":\"7\"} 登录成功", "success null "), calls);
	}

	@Test
	public void anotherStateCodeIsARefusalShownToTheUser() {
		handler.onSuccess(200, null, "{\"stateCode\":403,\"stateMessage\":\"密码错误\",\"data\":{}}");
		assertEquals(List.of("error 403 密码错误"), calls);
		// The refusal's message must go both to onErrorResponse and to the latest toast.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBodyThatIsNoJsonObjectOrNoBodyIsAFailure() {
		handler.onSuccess(200, null, "<html>502 Bad Gateway</html>");
		handler.onSuccess(200, null, (String) null);
		// Both bodies arrive with HTTP 200, but both are reported with status 0.
		assertEquals(List.of("failure 0", "failure 0"), calls);
	}

	@Test
	public void anHttpFailurePassesItsStatusOn() {
		handler.onFailure(500, null, "oops", new RuntimeException());
		assertEquals(List.of("failure 500"), calls);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
