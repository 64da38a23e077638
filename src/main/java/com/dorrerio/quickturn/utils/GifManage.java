/*
 * Keeps up to five decoded GifDrawables keyed by file name, with keys ordered from most to least
 * recently used. getItemDrawable moves a hit to the front, or decodes a miss and inserts it at the
 * front, and then judeClean evicts whatever has been pushed to index five. getInstance lazily
 * creates one shared instance.
 */
package com.dorrerio.quickturn.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifManage {
	private static final int			cashCount		= 5;														// 控制缓存个数

	private HashMap<String, GifDrawable>	current		= new HashMap<String, GifDrawable>();

	private List<String>		keys			= new ArrayList<String>();

	public static GifManage				gifManage;

	public static GifManage getInstance() {
		if (gifManage == null) {

			gifManage = new GifManage();
		}
		return gifManage;
	}

	/**
	 * 总是返回最新使用的gif文件
	 * 
	 * @param file
	 */
	public GifDrawable getItemDrawable(File file) {
		GifDrawable drawable = null;
		if (current.containsKey(file.getName())) {
			keys.remove(file.getName());
			keys.add(0, file.getName());
			drawable = current.get(file.getName());
		} else {
			try {
				drawable = new GifDrawable(file);
				current.put(file.getName(), drawable);
				keys.add(0, file.getName());
				judeClean();
			} catch (IOException e) {
				// A failed decode returns null and leaves the cache unchanged.
				e.printStackTrace();
			}
		}
		return drawable;
	}

	/**
	 * 清除不需要的gif
	 */
	public void judeClean() {
		// Each miss adds exactly one key, so dropping one keeps the size at five; on the sixth
		// file, index 5 holds the least recently used one, which is recycled and removed.
		if (keys.size() > cashCount) {
			GifDrawable unchecked = current.get(keys.get(cashCount));
			if (unchecked.isRecycled() == false) {
				unchecked.recycle();
			}
			current.remove(keys.get(cashCount));
			keys.remove(cashCount);
		}
	}

}
