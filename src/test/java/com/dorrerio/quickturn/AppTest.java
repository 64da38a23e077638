package com.dorrerio.quickturn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brilevo.kuaifan.OwnApplication;
import com.dorrerio.quickturn.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the API stand-in on app.host.example (stubs/hosts), an empty store for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ApiServer server;
	private static NetworkInfo network;

	@Before
	public void startServer() {
		server = ApiServer.start(80);
		server.clear();
	}

	/** Runs the main looper (and its clock) until the condition holds; the server's answers arrive there. */
	protected static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/** Lets pending answers arrive when nothing visible is waited for. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the API stand-in directly (to set the scene, not as the job under test); returns its envelope. */
	protected static JsonObject api(String path, String... keyValues) {
		try {
			StringBuilder q = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				q.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://app.host.example/1/" + path + ".action?" + q).openConnection();
			try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				return new Gson().fromJson(in, JsonObject.class);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers an account on the server and returns it as the app holds a user. */
	protected static User account(String phone, String password) {
		api("user/security_code", "phone_number", phone);
		JsonObject reply = api("user/register", "phone_number", phone, "password", password, "security_code", server.lastSecurityCode(phone));
		return new Gson().fromJson(reply.get("data"), User.class);
	}

	/** Registers an account and signs the app in with it, as a finished login leaves the app. */
	protected static User signIn(String phone, String password) {
		User user = account(phone, password);
		OwnApplication.getInstance().setUser(user);
		return user;
	}

	/** Takes the device off its network (each request then fails at once), or puts it back on. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Builds and shows an activity as the system starts it. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity the app asked the system to start next, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
