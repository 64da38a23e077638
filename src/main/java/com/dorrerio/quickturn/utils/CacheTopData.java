/*
 * Enum singleton that keeps NewInfo lists in memory for the life of the process; cacheData stores
 * or replaces a list by key, and getMap returns it, or null when the key is absent.
 */
package com.dorrerio.quickturn.utils;

import com.dorrerio.quickturn.models.NewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CacheTopData {
	INSTANCE;
	private Map<String, List<NewInfo>> map = new HashMap<String, List<NewInfo>>();

	public List<NewInfo> getMap(String key) {
		if (map.containsKey(key)) {
			List<NewInfo> newInfos = map.get(key);
			return newInfos;
		} else {
			return null;
		}

	}

	public void cacheData(String key, List<NewInfo> value) {
		map.put(key, value);
	}
}
