/*
 * Checks the channel store's insert, filter and cleanup rules on a database opened from the
 * Robolectric application, through the helper's ChannelItem DAO. A new service is built before
 * each test. channel builds an item from id, name, order, visibility and sync time, and ids
 * reduces results to ids so that order is compared exactly.
 */
package com.dorrerio.quickturn;

import com.dorrerio.project.sqlites.DatabaseHelper;
import com.dorrerio.project.sqlites.SystemMessageService;
import com.dorrerio.quickturn.models.ChannelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The channel store's rules on the app's own SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageServiceTest {
	private SystemMessageService service;

	@Before
	public void openStore() throws Exception {
		service = new SystemMessageService(new DatabaseHelper(RuntimeEnvironment.getApplication()).getChannelItemDao());
	}

	@Test
	public void upsertKeepsTheStoredVisibilityAndOrderAndTakesTheNewName() {
		// Both inserts use id 10. The single expected row keeps order 3 and shown from the first
		// insert, and takes name 要闻 and sync time 2 from the second.
		service.smartInsertChannel(channel("10", "头条", 3, true, 1L));
		service.smartInsertChannel(channel("10", "要闻", 0, false, 2L));
		List<ChannelItem> all = service.getAllData();
		assertEquals(1, all.size());
		assertEquals("要闻", all.get(0).getCategory_name());
		assertEquals(3, all.get(0).getOrderIndex());
		assertEquals(true, all.get(0).getIsShow());
		assertEquals(2L, all.get(0).getSync_time());
	}

	@Test
	public void onlyShownChannelsInTheirOrder() {
		service.smartInsertChannel(channel("10", "头条", 2, true, 1L));
		service.smartInsertChannel(channel("11", "娱乐", 0, false, 1L));
		service.smartInsertChannel(channel("12", "体育", 1, true, 1L));
		// The expected order of 12 then 10 follows orderIndex 1 then 2, not insertion order. The
		// hidden channel 11 appears only in the hidden list.
		assertEquals(List.of("12", "10"), ids(service.getShowChannel()));
		assertEquals(List.of("11"), ids(service.getHideChannel()));
	}

	@Test
	public void cleanUpDropsChannelsTheLastSyncDidNotStamp() {
		service.smartInsertChannel(channel("10", "头条", 0, true, 1L));
		service.smartInsertChannel(channel("11", "娱乐", 1, true, 1L));
		// Re-inserting 10 stamps it with sync time 2, so cleanup at 2 keeps it and drops 11, which
		// still carries 1.
		service.smartInsertChannel(channel("10", "头条", 0, true, 2L));
		service.clearaUpUnUseData(2L);
		assertEquals(List.of("10"), ids(service.getAllData()));
	}

	private static ChannelItem channel(String id, String name, int order, boolean show, long syncTime) {
		ChannelItem c = new ChannelItem();
		c.setCategory_id(id);
		c.setCategory_name(name);
		c.setOrderIndex(order);
		c.setIsShow(show);
		c.setSync_time(syncTime);
		return c;
	}

	private static List<String> ids(List<ChannelItem> channels) {
		List<String> ids = new ArrayList<>();
		for (ChannelItem c : channels) ids.add(c.getCategory_id());
		return ids;
	}
}
