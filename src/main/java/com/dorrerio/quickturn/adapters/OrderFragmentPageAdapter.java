/*
 * Feeds a pager with one PageDetailedFragment per ChannelItem, titled by the item's category name.
 * Until setClassifys gives a list, the pager has no pages and titles are empty. getItemPosition
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild every page.
 */
package com.dorrerio.quickturn.adapters;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorrerio.quickturn.fragments.BaseFragment;
import com.dorrerio.quickturn.fragments.PageDetailedFragment;
import com.dorrerio.quickturn.models.ChannelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class OrderFragmentPageAdapter extends FragmentStatePagerAdapter {

	private List<ChannelItem> classifys;
	private Map<ChannelItem, PageDetailedFragment> cacheFragment = new HashMap<ChannelItem, PageDetailedFragment>();

	public OrderFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Replaces the page list; callers then call notifyDataSetChanged so the pager sees the new
	 * count and rebuilds its pages.
	 */
	public void setClassifys(List<ChannelItem> classifys) {
		this.classifys = classifys;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return classifys != null ? classifys.get(position)
				.getCategory_name() : "";
	}

	@Override
	public int getCount() {
		return classifys != null ? classifys.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public BaseFragment getItem(int position) {

		// classifys is not null-checked here; the pager asks for items only when getCount is above
		// zero, which needs a list.
		ChannelItem current = classifys.get(position);
		if(!cacheFragment.containsKey(current)){
			cacheFragment.put(current, PageDetailedFragment.newInstance(current));
		}
		// FragmentStatePagerAdapter calls getItem only when it has no fragment for the position,
		// so each call returns a fresh fragment for that channel.
		BaseFragment page = PageDetailedFragment.newInstance(current);
		return page;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
