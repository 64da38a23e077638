/*
 * HorizontalScrollView holding one horizontal LinearLayout strip of TextView tabs. setViewPager
 * builds one tab per adapter page, each with a click that calls setCurrentItem. It also registers
 * this view as the pager's page change listener, so onPageSelected calls select, which recolours
 * the tabs and scrolls the chosen one towards the middle. The tabs only reflect the adapter's
 * count and titles at the time of the setViewPager call.
 */
package com.dorrerio.quickturn.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of a ViewPager. A tap on a tab shows its page, and
 * the tab of the shown page is highlighted and scrolled into view.
 */
public class SmartTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private LinearLayout strip;
    private ViewPager viewPager;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        // The strip wraps its content width, so it can grow wider than this view and then scrolls.
        addView(strip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the tabs again from the pager's current adapter; call it after every setAdapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        // The pager needs its adapter before this call, since getCount is read from it without a
        // null check.
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            // The final copy lets each click listener keep its own tab's index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // setOnPageChangeListener replaces any listener set the same way on the pager earlier.
        pager.setOnPageChangeListener(this);
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == position);
            // The selected tab is red and all others dark grey.
            tab.setTextColor(i == position ? Color.RED : Color.DKGRAY);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // The scroll x centres the tab: a tab at left 500, 100 wide, in a 400 wide view gives
            // 500 - 150 = 350. Positions come from the last layout.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    /**
     * Only page selection moves the highlight; drag offsets and scroll states are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
