package com.dorrerio.quickturn;

import com.brilevo.kuaifan.OwnApplication;
import com.dorrerio.quickturn.activitys.LoadingActivity;
import com.dorrerio.quickturn.activitys.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartJobTest extends AppTest {
	@Test
	public void firstRunShowsSixChannelsThenOpensMain() {
		start(LoadingActivity.class);
		waitFor(() -> OwnApplication.getInstance().getChannelItems() != null);
		assertEquals(6, OwnApplication.getInstance().getChannelItems().size());
		waitFor(() -> {
			android.content.Intent next = nextStarted();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
