/*
 * Hosts one page per channel in a ViewPager, taking the channel list from the application and
 * binding the page adapter to a tab strip supplied by the host. onCreate reads the channels,
 * onCreateView finds the pager and builds the adapter, and onRefresh builds it again from the same
 * channel list.
 */
package com.dorrerio.quickturn.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.adapters.OrderFragmentPageAdapter;
import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.views.SmartTabLayout;

import java.util.List;

/**
 * 类描述：首页fragment
 */
@SuppressLint("ValidFragment")
public class TopMainFragment extends BaseFragment {

    private ViewPager pager;
    private OrderFragmentPageAdapter adapter;
    private SmartTabLayout tabs;
    private List<ChannelItem> tabsAll;

    /**
     * The tab strip belongs to the host and is passed in here; initNewData binds it to this pager,
     * so it must not be null by onCreateView.
     */
    public TopMainFragment(SmartTabLayout viewPagerTab) {
        tabs = viewPagerTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation, so onRefresh rebuilds the pages from this list rather than
        // reading the channels again.
        tabsAll = OwnApplication.getInstance().getChannelItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.top_content_value, container, false);
        initHeaderView(root);
        pager = (ViewPager) root.findViewById(R.id.pager);
        initNewData();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String initTitle() {
        return "";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.GONE;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        initNewData();
    }

    public void initNewData() {
        // A new adapter on the child fragment manager replaces the old one on each call, so
        // channel pages are recreated; the limit of 4 keeps up to four pages on each side of the
        // current one alive.
        adapter = new OrderFragmentPageAdapter(getChildFragmentManager());
        pager.setOffscreenPageLimit(4);
        adapter.setClassifys(tabsAll);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }
}
